/*
 * Builds an audience hit: the base request fields plus four level values under the keys c, p, l3
 * and l4. It passes noTimestamp as true, so buildUrl uses the configured endpoint and adds no ts
 * parameter.
 */
package app.analytics.request;

import streamtag.AudienceSource;

import java.util.HashMap;
import java.util.Locale;

public class AudienceRequest extends BaseRequest {

    public AudienceRequest(AudienceSource tag, String pos1, String pos2, String pos3, String pos4) {
        super(tag, false,true);
        setLevels(pos1, pos2, pos3, pos4);
    }

    private void setLevels(String pos1, String pos2, String pos3, String pos4) {

        HashMap params = getParams();

        // putParam skips null or empty levels, so toString then shows null for that level.
        putParam("c", pos1, params);
        putParam("p", pos2, params);
        putParam("l3", pos3, params);
        putParam("l4", pos4, params);
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public String toString() {
        HashMap params = getParams();
        return String.format(Locale.getDefault(),
                "AudienceRequest Serial( %s ) Levels( %s / %s / %s / %s )",
                getSerial(), params.get("c"), params.get("p"), params.get("l3"), params.get("l4"));
    }
}
