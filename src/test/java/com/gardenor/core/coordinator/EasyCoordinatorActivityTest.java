/*
 * Launches a TestActivity subclass of EasyCoordinatorActivity and checks the app bar it builds.
 * The toolbar params come from a static field that start sets just before each launch. Plain
 * params put the title on the toolbar and use scroll with enter-always. Expandable params enable
 * the collapsing title, insert the expanded view, use exit-until-collapsed and set the expanded
 * height. Null params leave the app bar out of the view tree.
 */
package com.gardenor.core.coordinator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.gardenor.core.coordinator.activities.EasyCoordinatorActivity;
import com.gardenor.core.coordinator.models.EasyExpandableToolbarParams;
import com.gardenor.core.coordinator.models.EasyToolbarParams;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The coordinator screens lay out their app bar from the toolbar params they create.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyCoordinatorActivityTest {

    /**
     * Static because Robolectric constructs TestActivity itself; createToolbarParams reads
     * whatever was stored here last.
     */
    static EasyToolbarParams nextParams;

    public static class TestActivity extends EasyCoordinatorActivity {
        /**
         * Created once per activity instance so assertSame can match it against
         * getCreatedContentFragment.
         */
        final Fragment content = new Fragment();

        @Override
        public EasyToolbarParams createToolbarParams() {
            return nextParams;
        }

        @Override
        public Fragment getContentFragment() {
            return content;
        }
    }

    /**
     * The params must be stored before setup runs the activity's creation, which builds the app
     * bar from them.
     */
    private static TestActivity start(EasyToolbarParams params) {
        nextParams = params;
        return Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    @Test
    public void plainParamsPutTheTitleOnTheToolbarAndTheContentFragmentInPlace() {
        EasyToolbarParams params = new EasyToolbarParams();
        params.title = "Titre";
        TestActivity activity = start(params);

        assertEquals("Titre", activity.getEasyToolbar().getTitle().toString());
        // With plain params the collapsing layout's own title stays off, so the title appears only
        // on the toolbar.
        assertFalse(activity.getEasyCollapsingToolbarLayout().isTitleEnabled());
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) activity.getEasyCollapsingToolbarLayout().getLayoutParams();
        // Scroll plus enter-always: the bar scrolls off with the content and reappears as soon as
        // the user scrolls back up.
        assertEquals(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS, lp.getScrollFlags());
        // The activity keeps the fragment returned by getContentFragment, not a copy.
        assertSame(activity.content, activity.getCreatedContentFragment());
        // The app bar hangs directly under the coordinator layout.
        assertSame(activity.getEasyCoordinatorLayout(), activity.getEasyAppBarLayout().getParent());
    }

    @Test
    public void expandableParamsShowTheExpandedViewAndPinTheCollapsedBar() {
        EasyExpandableToolbarParams params = new EasyExpandableToolbarParams();
        params.title = "Jeu";
        params.isCollapsing = false;
        params.hasShadow = false;
        nextParams = params;
        // The expanded view needs a Context, taken from an activity that is built but never set
        // up.
        params.expandedView = new View(Robolectric.buildActivity(TestActivity.class).get());
        TestActivity activity = start(params);

        // Expandable params move the title onto the collapsing layout, the reverse of the plain
        // case.
        assertTrue(activity.getEasyCollapsingToolbarLayout().isTitleEnabled());
        assertEquals("Jeu", activity.getEasyCollapsingToolbarLayout().getTitle().toString());
        // The expanded view becomes the collapsing layout's first child.
        assertSame(params.expandedView, activity.getEasyCollapsingToolbarLayout().getChildAt(0));
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) activity.getEasyCollapsingToolbarLayout().getLayoutParams();
        // Exit-until-collapsed keeps the collapsed bar pinned while the expanded part scrolls
        // away; this is expected here with isCollapsing set to false.
        assertEquals(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED, lp.getScrollFlags());
        // The expected height is the easy_expanded_appbar_height dimension, truncated to an int by
        // the cast.
        assertEquals((int) activity.getResources().getDimension(R.dimen.easy_expanded_appbar_height), activity.getEasyAppBarLayout().getLayoutParams().height);
    }

    @Test
    public void noParamsMeansNoAppBar() {
        TestActivity activity = start(null);

        // A null parent shows the app bar was not attached, although getEasyAppBarLayout still
        // returns an object.
        assertNull(activity.getEasyAppBarLayout().getParent());
    }
}
