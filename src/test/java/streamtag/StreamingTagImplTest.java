/*
 * Checks that resetting a freshly built StreamingTagImpl, before any playback event, leaves the
 * main looper able to run 20 s of queued messages without throwing.
 */
package streamtag;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import player.api.StreamingTag;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamingTagImplTest {

    @Test
    public void aTagResetBeforeAnyPlaybackEventKeepsTheMainThreadRunning() {
        // Only the two strings and the REPLAY stream type are given. Every other argument is 0 or
        // null.
        StreamingTagImpl tag = new StreamingTagImpl("serial", "media", 0, null, 0,
                StreamingTag.StreamType.REPLAY, null, null, null, null);

        tag.reset();

        // The first polling message comes after 10 s, with no playback state to report.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
    }
}
