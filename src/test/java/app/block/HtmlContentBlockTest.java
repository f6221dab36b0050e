/*
 * Gives HtmlContentBlock a news item whose content is one short paragraph and a banner position
 * resource. It then counts the WebView children of R.id.container after setItem. Exactly one
 * WebView must be there, so the content is not shown twice.
 */
package app.block;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.models.api.news.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HtmlContentBlockTest {

    @Test
    public void aShortNewsWithAdsIsShownOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        News news = JVGsonConverter.getGson(activity).fromJson(
                "{\"id\": 1001, \"content\": \"<p>Le constructeur a présenté sa nouvelle console ce matin.</p>\"}", News.class);
        // setPositionRes returns the block, so it chains off the constructor.
        HtmlContentBlock block = new HtmlContentBlock().setPositionRes(R.string.game_news_banner);
        View view = block.createView(activity, new FrameLayout(activity), 0);

        block.setItem(news);

        ViewGroup container = view.findViewById(R.id.container);
        int webViews = 0;
        // Only direct children of the container are counted; a WebView nested deeper would not be.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WebView) webViews++;
        }
        assertEquals(1, webViews);
    }
}
