/*
 * Parses a preroll ad from a JSON string whose top-level "ad" object holds its fields, and keeps
 * them in read-only fields behind getters. Only the "ad" lookup is strict. Every other key is read
 * leniently, so a partial ad still builds with empty strings or -1 delays. onStartDrawing sends
 * both impression URLs through NetworkUtil.hit.
 */
package com.gardenor.slideshow.models;

import com.gardenor.util.network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PreRollAdModel {

    private static final String TAG = PreRollAdModel.class.getName();

    private String articleTitle;
    private String interTarget;
    private String sponsorMention;
    private String sponsorMentionFontColor;
    private String cellBackground;
    private String clickUrl;
    private String clickUrlCounter;
    private String pixelImpTierce;
    private String image;
    /**
     * Read from the JSON key spelled exactly "pxielImp" and returned by getPixelImp, so the key
     * and this field must keep that spelling.
     */
    private String pxielImp;
    private String skipAdButton;

    private boolean openInside;
    private int autoCloseDelay;
    private int closeAppearanceDelay;

    public PreRollAdModel(String json) throws JSONException {
        // getJSONObject throws JSONException when "ad" is missing or is not an object, so the
        // whole constructor fails; a malformed string fails in the JSONObject constructor the same
        // way.
        JSONObject jsonObject = new JSONObject(json).getJSONObject("ad");

        // optString returns an empty string for a missing key, so these fields are never null
        // after parsing.
        articleTitle = jsonObject.optString("articleTitle");
        interTarget = jsonObject.optString("interTarget");
        sponsorMention = jsonObject.optString("sponsorMention");
        sponsorMentionFontColor = jsonObject.optString("sponsorMentionFontColor");
        cellBackground = jsonObject.optString("cellBackground");
        clickUrl = jsonObject.optString("clickUrl");
        clickUrlCounter = jsonObject.optString("clickUrlCounter");
        pixelImpTierce = jsonObject.optString("pixelImpTierce");
        image = jsonObject.optString("image");
        pxielImp = jsonObject.optString("pxielImp");

        // True only when the value reads as "1": a JSON string "1" or the number 1 both qualify,
        // while true or "yes" give false.
        openInside = "1".equals(jsonObject.optString("openInside"));

        // optInt also parses numeric strings, so "5" gives 5; a missing or non-numeric value gives
        // -1.
        autoCloseDelay = jsonObject.optInt("autoCloseDelay", -1);
        closeAppearanceDelay = jsonObject.optInt("closeAppearanceDelay", -1);

        skipAdButton = jsonObject.optString("skipAdButton");
    }

    private static void Log(String msg) {
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public int getAutoCloseDelay() {
        return autoCloseDelay;
    }

    public String getCellBackground() {
        return cellBackground;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getClickUrlCounter() {
        return clickUrlCounter;
    }

    public int getCloseAppearanceDelay() {
        return closeAppearanceDelay;
    }

    public String getImage() {
        return image;
    }

    public String getInterTarget() {
        return interTarget;
    }

    public String getPixelImp() {
        return pxielImp;
    }

    public String getPixelImpTierce() {
        return pixelImpTierce;
    }

    public String getSkipAdButton() {
        return skipAdButton;
    }

    public String getSponsorMention() {
        return sponsorMention;
    }

    public String getSponsorMentionFontColor() {
        return sponsorMentionFontColor;
    }

    public boolean isOpenInside() {
        return openInside;
    }

    @Override
    public String toString() {
        // Puts each field on its own line, with strings in single quotes, so a logged ad is
        // readable.
        return "PreRollAdModel{" +
                "articleTitle='" + articleTitle + '\'' +
                ",\ninterTarget='" + interTarget + '\'' +
                ",\nsponsorMention='" + sponsorMention + '\'' +
                ",\nsponsorMentionFontColor='" + sponsorMentionFontColor + '\'' +
                ",\ncellBackground='" + cellBackground + '\'' +
                ",\nclickUrl='" + clickUrl + '\'' +
                ",\nclickUrlCounter='" + clickUrlCounter + '\'' +
                ",\npixelImpTierce='" + pixelImpTierce + '\'' +
                ",\nimage='" + image + '\'' +
                ",\npxielImp='" + pxielImp + '\'' +
                ",\nskipAdButton='" + skipAdButton + '\'' +
                ",\nopenInside=" + openInside +
                ",\nautoCloseDelay=" + autoCloseDelay +
                ",\ncloseAppearanceDelay=" + closeAppearanceDelay +
                "\n}";
    }

    /**
     * Each call sends both impression requests again, so calling it twice counts twice. A missing
     * key passes an empty string to NetworkUtil.hit.
     */
    public void onStartDrawing() {
        NetworkUtil.hit(getPixelImp());
        NetworkUtil.hit(getPixelImpTierce());
    }
}
