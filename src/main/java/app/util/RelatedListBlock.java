/*
 * Gives tab listeners empty handlers for unselect and reselect events, so subclasses supply only
 * the remaining listener methods.
 */
package app.util;

import com.quabezo.ui.widget.backport.tablayout.TabLayout;

public abstract class RelatedListBlock implements TabLayout.OnTabSelectedListener {

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Empty default implementation
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Empty default implementation
    }

}
