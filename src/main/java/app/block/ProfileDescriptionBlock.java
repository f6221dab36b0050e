/*
 * Shows a profile's rich description text: span images are loaded before the text is set, and
 * spoiler spans are refreshed when a ReviewEvent arrives. The expanded flag, set through
 * setExpanded before binding, decides whether the text may use unlimited lines. It also decides
 * whether an empty description shows an empty view with an edit button or hides the block.
 * onDestroy detaches context from the text's spans before the parent teardown runs.
 */
package app.block;

import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quabezo.R;
import com.quabezo.models.api.user.Profile;
import events.ReviewEvent;
import com.quabezo.ui.activity.ProfileEditDescActivity;
import com.quabezo.ui.helper.cells.UserTextCardHelper;
import com.quabezo.ui.widget.span.ContextDependantSpan;

import org.greenrobot.eventbus.Subscribe;

public class ProfileDescriptionBlock extends BaseBlock<Profile> implements Dismissible {
    private TextView descriptionView;
    private View emptyView;
    private boolean expanded;

    @Override
    protected void bindItem() {
        if (!TextUtils.isEmpty(item.getTextContent())) {
            descriptionView.setVisibility(View.VISIBLE);

            // When the block is not expanded, the current line limit is left as it is.
            if (expanded)
                descriptionView.setMaxLines(Integer.MAX_VALUE);

            emptyView.setVisibility(View.GONE);
            UserTextCardHelper.loadSpanImages(activity, descriptionView, item.getTextContent());
            // The spannable buffer lets the spans be read back from the text, as onDestroy does.
            descriptionView.setText(item.getTextContent(), TextView.BufferType.SPANNABLE);
            applyVisibility(View.VISIBLE);
        } else if (expanded) {
            descriptionView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            applyVisibility(View.VISIBLE);
        } else {
            // When the block is collapsed and has no description, the whole block is hidden.
            applyVisibility(View.GONE);
        }
    }

    public ProfileDescriptionBlock setExpanded(boolean expanded) {
        this.expanded = expanded;
        // Returns the block itself so the call can be chained.
        return this;
    }

    @Override
    public boolean isEmptyShown() {
        // Reports the empty state by reading the empty view's visibility rather than keeping a
        // flag.
        return rootView.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE;
    }

    @NonNull
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int type) {
        rootView = inflater.inflate(R.layout.block_profile_desc, container, false);
        descriptionView = (TextView) rootView.findViewById(R.id.description);

        emptyView = rootView.findViewById(R.id.empty_view);

        TextView text = (TextView) emptyView.findViewById(R.id.empty_text);
        // The empty view shows only its image and its button; its text is hidden.
        text.setVisibility(View.GONE);

        ImageView image = (ImageView) emptyView.findViewById(R.id.empty_image);
        image.setImageResource(R.drawable.profil_description_empty);

        TextView button = (TextView) emptyView.findViewById(R.id.empty_button);
        button.setText(R.string.empty_view_profile_desc_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens the description editor.
                ProfileEditDescActivity.start(activity, null);
            }
        });

        return rootView;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public final void refreshContent(ReviewEvent event) {
        UserTextCardHelper.refreshSpoilerState(descriptionView);
    }

    @Override
    public void onDestroy() {
        if (descriptionView.getText() != null && descriptionView.getText() instanceof Spanned) {
            // Release the context held by each span.
            Spanned spanned = (Spanned) descriptionView.getText();
            ContextDependantSpan[] spans = spanned.getSpans(
                    0, descriptionView.getText().length(),
                    ContextDependantSpan.class
            );

            for (ContextDependantSpan span : spans) {
                span.setContext(null);
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean isEventTracked() {
        return true;
    }
}
