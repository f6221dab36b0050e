package com.quabezo.ui.widget.premium;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardenor.core.iab.models.SkuDetails;
import com.quabezo.R;

/**
 * One subscription of the change-subscription screen. Its product id is the view's tag in the
 * layout; setup shows the store's title and price, and the cell is checked for the current one.
 */
public class SubscriptionCell extends LinearLayout implements Checkable {
    private boolean checked;

    public SubscriptionCell(Context context) {
        super(context);
    }

    public SubscriptionCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getProductId() {
        return getTag() == null ? null : getTag().toString();
    }

    public void setup(SkuDetails details) {
        if (details == null) {
            return;
        }
        TextView title = findViewById(R.id.title);
        if (title != null) {
            title.setText(details.title);
        }
        TextView price = findViewById(R.id.price);
        if (price != null) {
            price.setText(details.price);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        RadioButton radio = findViewById(R.id.radio);
        if (radio != null) {
            radio.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
