package deeplink;

import android.os.Parcelable;

import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.forum.Topic;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.games.Image;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.api.wikis.Wiki;

import app.block.TitleBlock;

/**
 * Builds the count a page's title block shows next to its title: how many items of one kind the
 * page's bean holds (its total as the server pages it), 0 when the bean has none of that kind.
 */
public class ItemFactory<T extends Parcelable> {

    public TitleBlock.CountExtractor<T> ofType(final Class<?> type) {
        return item -> {
            final Content<?> content = contentOf(item, type);
            return content == null ? 0 : content.getPagingCount();
        };
    }

    private static Content<?> contentOf(Parcelable item, Class<?> type) {
        if (type == UserComment.class && item instanceof JVContentBean) {
            return ((JVContentBean) item).getTopComments();
        }
        if (item instanceof Game) {
            final Game game = (Game) item;
            if (type == Video.class) return game.getVideos();
            if (type == News.class) return game.getNews();
            if (type == Image.class) return game.getImages();
            if (type == Wiki.class) return game.getWikis();
            if (type == Topic.class) return game.getTopics();
        }
        if (type == Wiki.class && item instanceof Wiki) {
            return ((Wiki) item).getRelatedWikis();
        }
        return null;
    }
}
