/*
 * Lists up to three forum topics of a game in the fixed slots of block_forum, each with a flag, a
 * title, the author and date line, and the answer count. bindItem pairs topics with slots and
 * dividers, showTopic reveals a slot, and bindTopic fills it and wires a click. The click opens
 * the forum activity and sends a tag event, an analytics event and, for games WarnerTagManager
 * recognises, a page view. Clicks depend on the topics carrying forum details, which are read at
 * tap time.
 */
package app.block;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.cells.AdViewHolder;
import app.support.FrenchDateUtils;

import com.quabezo.R;
import com.quabezo.api.tagging.WarnerTagManager;
import com.quabezo.models.api.forum.Topic;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.user.User;
import com.quabezo.models.events.tagging.TagEvent;
import com.quabezo.models.tagging.warner.WarnerScreen;
import com.quabezo.ui.activity.ForumActivity;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.util.view.TextViewUtil;

import java.util.List;

public class ForumTopicsBlock extends BaseBlock<Game> {

    @Override
    protected void bindItem() {
        // Without a topics container nothing is bound, and the block's visibility stays as it was.
        if (item.getTopics() == null) {
            return;
        }
        List<Topic> topics = item.getTopics().getData();

        if (!topics.isEmpty()) {
            ViewGroup[] forums = new ViewGroup[3];
            forums[0] = (ViewGroup) rootView.findViewById(R.id.forum_1);
            forums[1] = (ViewGroup) rootView.findViewById(R.id.forum_2);
            forums[2] = (ViewGroup) rootView.findViewById(R.id.forum_3);

            View[] dividers = new View[3];
            dividers[0] = rootView.findViewById(R.id.forum_1_divider);
            dividers[1] = rootView.findViewById(R.id.forum_2_divider);
            dividers[2] = rootView.findViewById(R.id.forum_3_divider);

            // Slots and topics are paired by index: with five topics only the first three are
            // shown, and with two topics the third slot and divider are left as the layout has
            // them.
            for (int i = 0; i < Math.min(topics.size(), forums.length); i++) {
                Topic topic = topics.get(i);
                showTopic(forums[i], dividers[i], topic);
            }

            applyVisibility(View.VISIBLE);
        }
    }

    public void showTopic(ViewGroup topicRoot, View divider, final Topic topic) {
        // A null topic leaves its slot and divider as they were.
        if (topic != null) {
            AdViewHolder forum = new AdViewHolder(topicRoot);
            bindTopic(forum, topic);
            topicRoot.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    public void bindTopic(AdViewHolder forum, final Topic topic) {
        forum.flag.setImageResource(topic.getFlagDrawableRes());
        forum.title.setText(topic.getTitle());

        String author = User.getAlias(topic.getUser(), activity.getString(R.string.no_author_name));
        String date = FrenchDateUtils.formatOrEmpty(topic.getLastMessageDate(), FrenchDateUtils.LONG_DATE_TIME_FORMAT);
        // The line is the author alias, a spaced separator string, then the formatted last-message
        // date. The author text and the red_forum color are passed to TextViewUtil.setTextColor
        // along with the whole line.
        String authorAndDate = author + " " + activity.getString(R.string.block_title_separator) + " " + date;
        TextViewUtil.setTextColor(forum.author, authorAndDate, author, ContextCompat.getColor(activity, R.color.red_forum));
        // Concatenating with an empty string turns the int into text, so setText does not treat
        // the count as a string resource id.
        forum.nbComment.setText("" + topic.getNbAnswers());
        forum.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until the topics carry details, because the forum id comes
                // from them. Game.getTopics() types those details as ForumDetails.
                if (item.getTopics().getDetails() != null) {
                    activity.startActivity(ForumActivity.createIntent(activity, item.getTopics().getDetails().getForumID(), topic.getId()));
                    //Tagging
                    new TagEvent(getTrackingName().toLowerCase(), "clic_forum", item.getTitle()).post();
                    // Google Analytics
                    TagManager.ga()
                            .event(Category.UX, "Bounce")
                            .label("Game_Forum")
                            .customDimens(item.customDimens())
                            .tag();

                    //Warner
                    WarnerTagManager warner = WarnerTagManager.getInstance(activity);
                    if (warner.isWarnerGame(item)) {
                        // machineID stays null when machineFilter cannot be parsed as an integer,
                        // as with a non-numeric or null filter; a filter of "20" gives 20.
                        Integer machineID = null;
                        try {
                            machineID = Integer.valueOf(machineFilter);
                        } catch (NumberFormatException e) {
                            //machineFilter was not a number
                        }
                        warner.trackPageView(WarnerScreen.GAME_FORUM, item, item, machineID);
                    }
                }
            }
        });
    }

    @Override
    @NonNull
    protected View createContentView(LayoutInflater inflater, ViewGroup container, int placeInTheme) {
        return inflater.inflate(R.layout.block_forum, container, false);
    }
}
