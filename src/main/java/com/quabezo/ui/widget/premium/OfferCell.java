package com.quabezo.ui.widget.premium;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabezo.R;

/**
 * One subscription offer of the premium modal. Its product id is the view's tag in the layout;
 * the price is set once the store has answered.
 */
public class OfferCell extends LinearLayout {

    public OfferCell(Context context) {
        super(context);
    }

    public OfferCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getProductId() {
        return getTag() == null ? null : getTag().toString();
    }

    public void setPrice(String price) {
        TextView priceView = findViewById(R.id.price);
        if (priceView != null) {
            priceView.setText(price);
        }
    }
}
