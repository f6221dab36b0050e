/*
 * Round-trips EasySmartArgs holding an explicit SASAdPlacement through a Parcel. It then checks
 * that toSASAdPlacement rebuilds the same site, page, format, keyword targeting and master flag.
 */
package com.gardenor.core.ads.smart.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.Parcel;

import com.smartadserver.android.library.model.SASAdPlacement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasySmartArgsTest {

    @Test
    public void anExplicitPlacementSurvivesParcelling() {
        SASAdPlacement placement = new SASAdPlacement(104808, "1160279", 85867, "kw=1", false);
        // The values given to with and siteId(1) differ from the placement's, so reading back site
        // 104808 shows the explicit placement takes precedence.
        EasySmartArgs args = EasySmartArgs.Builder.with("987", 12).siteId(1).adPlacement(placement).build();

        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        // Rewinding to position 0 is required; otherwise CREATOR would start reading at the end of
        // what was just written.
        parcel.setDataPosition(0);
        SASAdPlacement read = EasySmartArgs.CREATOR.createFromParcel(parcel).toSASAdPlacement();
        parcel.recycle();

        assertEquals(104808, read.getSiteId());
        assertEquals("1160279", read.getPageName());
        assertEquals(85867, read.getFormatId());
        assertEquals("kw=1", read.getKeywordTargeting());
        assertFalse(read.isMaster());
    }
}
