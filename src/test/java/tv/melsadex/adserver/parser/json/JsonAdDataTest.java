/*
 * Parses one ad answer with JsonAdData.fromJson and checks its type, its content and three parts
 * of its settings. The value parts are bound with a plain Gson, so keys the JSON leaves out show
 * the defaults of those classes. Blank or cut-off text gives a null ad, and an answer without
 * settings gives null settings.
 */
package tv.melsadex.adserver.parser.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import tv.melsadex.adserver.adData.setting.components.EndScreen;
import tv.melsadex.adserver.adData.setting.components.SoundButton;

public class JsonAdDataTest {

    /**
     * The content field holds escaped XML, which reads <VAST version="3.0"/> once unescaped. The
     * endScreen value gives only a countdown and a button text. The soundButton value gives
     * display, type and countdown.
     */
    private static final String AD = "{\"type\":\"VastXml\",\"content\":\"<VAST version=\\\"3.0\\\"/>\","
            + "\"settings\":{\"values\":{\"endScreen\":{\"countdown\":3,\"callButton\":{\"text\":\"Voir\"}},"
            + "\"soundButton\":{\"display\":true,\"type\":\"equalizer\",\"countdown\":2}},"
            + "\"behavior\":{\"launch\":\"auto\"},\"components\":{\"label\":{\"display\":true}}}}";

    @Test
    public void adAnswerKeepsTypeContentAndSettingsParts() {
        JsonAdData ad = JsonAdData.fromJson(AD);

        assertEquals("VastXml", ad.getType());
        assertEquals("<VAST version=\"3.0\"/>", ad.getContent());
        assertEquals("auto", ad.getSettings().mBehavior.get("launch").getAsString());
        assertTrue(ad.getSettings().mComponents.has("label"));

        Gson gson = new Gson();
        // mValues keeps each value as a JSON tree, which a separate Gson call binds to
        // SoundButton.
        SoundButton sound = gson.fromJson(ad.getSettings().mValues.get("soundButton"), SoundButton.class);
        assertTrue(sound.isDisplay());
        assertEquals("equalizer", sound.getType());
        assertEquals(2, sound.getCountdown());
    }

    @Test
    public void endScreenKeysLeftOutKeepTheirDefaults() {
        JsonAdData ad = JsonAdData.fromJson(AD);
        EndScreen endScreen = new Gson().fromJson(ad.getSettings().mValues.get("endScreen"), EndScreen.class);

        assertEquals(3, endScreen.getCountdown());
        // The JSON has no autoclose, type, call type or button display. These assertions therefore
        // expect the EndScreen defaults: autoclose true, TYPE_SIMPLE, CALL_TYPE_WATCH_MORE and
        // display true.
        assertTrue(endScreen.getAutoclose());
        assertEquals(EndScreen.TYPE_SIMPLE, endScreen.getType());
        assertEquals("Voir", endScreen.getCallButton().mText);
        assertEquals(EndScreen.CALL_TYPE_WATCH_MORE, endScreen.getCallButton().mType);
        assertTrue(endScreen.getCallButton().display);
    }

    @Test
    public void blankOrMalformedAnswerGivesNoAd() {
        // An empty string and JSON cut off after a key both give null rather than throwing.
        assertNull(JsonAdData.fromJson(""));
        assertNull(JsonAdData.fromJson("{\"type\":"));
        // Well-formed JSON with only a type still yields an ad; only its settings are null.
        assertNull(JsonAdData.fromJson("{\"type\":\"DisplayXml\"}").getSettings());
    }
}
