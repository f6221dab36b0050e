/*
 * Shows a profile section title with an optional action button, and colors the title from a
 * palette event. The title text and the click listener are fixed at construction. setButtonTextRes
 * chooses the button label before binding, and updateMoreText toggles the button afterwards.
 */
package app.block;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.quabezo.R;
import com.quabezo.models.api.user.Profile;

import events.PaletteGeneratedEvent;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

public class ProfileTitleBlock extends BaseBlock<Profile> {

    private TextView title;
    private View.OnClickListener onMoreClick;
    private TextView moreView;
    /**
     * This label is used by bindItem, and by updateMoreText when no alternate text applies.
     */
    private int buttonTextRes = R.string.profile_modify;
    private int alternateTextRes;
    private final String titleText;
    private TextView moreTextView;

    public ProfileTitleBlock(String title, View.OnClickListener onMoreClickListener) {
        this(title);
        this.onMoreClick = onMoreClickListener;
    }

    public ProfileTitleBlock(String title) {
        this.titleText = title;
    }

    @Override
    public boolean isEventTracked() {
        return true;
    }

    @Override
    protected void bindItem() {
        title.setText(titleText);
        // The button is shown and clickable only when a listener was given.
        if (onMoreClick != null) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setOnClickListener(onMoreClick);
        } else {
            moreView.setVisibility(View.GONE);
        }
        // The label is set even when the button is hidden.
        moreView.setText(buttonTextRes);
        applyVisibility(View.VISIBLE);
    }

    public ProfileTitleBlock setButtonTextRes(@StringRes int buttonTextRes) {
        this.buttonTextRes = buttonTextRes;
        return this;
    }

    /**
     * With an alternate text and a listener, the button stays visible and more_text shows the
     * alternate label while condition is true. Otherwise, a true condition or a missing listener
     * hides the button.
     */
    public void updateMoreText(boolean condition) {
        if (alternateTextRes != 0 && onMoreClick != null) {
            moreView.setVisibility(View.VISIBLE);
            moreTextView.setText(condition ? alternateTextRes : buttonTextRes);
        } else {
            moreView.setVisibility(condition || onMoreClick == null ? View.GONE :View.VISIBLE);
        }
    }

    @Override
    @NonNull
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int placeInTheme) {
        rootView = inflater.inflate(R.layout.block_profile_title, container, false);
        title = rootView.findViewById(R.id.title);
        moreView = rootView.findViewById(R.id.more);
        moreTextView = rootView.findViewById(R.id.more_text);
        return rootView;
    }

    /**
     * Runs on the main thread; when a swatch is present, the title is recolored with its RGB
     * value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPaletteGenerated(PaletteGeneratedEvent event) {
        // if no color swatch is generated, don't do anything
        if (event.swatch == null) {
            return;
        }
        title.setTextColor(event.swatch.getRgb());
    }
}
