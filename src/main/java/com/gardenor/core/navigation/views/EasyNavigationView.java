package com.gardenor.core.navigation.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.navigation.NavigationView;
import com.gardenor.util.math.RandomUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * NavigationView that also keeps an ordered list of its submenus, so they can be fetched by index.
 */
public class EasyNavigationView extends NavigationView {

    /**
     * Holds submenus present at construction plus those made by createSubMenu, in that order.
     * removeMenuItem does not update it.
     */
    private List<SubMenu> mSubMenus = new ArrayList<>();

    public EasyNavigationView(Context context){
        this(context, null);
    }

    public EasyNavigationView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public EasyNavigationView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        // This runs after the superclass constructor, so it sees only items already in the menu at
        // that point.
        init();
    }

    private void init(){
        Menu menu = getMenu();
        for(int i = 0; i < menu.size(); i++){
            MenuItem menuItem = menu.getItem(i);
            if(menuItem.getSubMenu() != null){
                mSubMenus.add(menuItem.getSubMenu());
            }
        }
    }

    /**
     * Invokes {@link #createSubMenu(String, int)} with an order placing the sub menu at the end
     * of the menu.
     * @param title the desired title for the sub menu
     * @return the created {@link SubMenu}, ready to receive {@link MenuItem}
     */
    public SubMenu createSubMenu(@NonNull String title) {
        // The order is one past the item count, so with 4 items the submenu gets order 5 and sorts
        // last.
        return createSubMenu(title, getMenu().size() + 1);
    }

    /**
     * Find a {@link MenuItem} with given id
     * @param id the desired id of MenuItem
     * @return the found {@link MenuItem} or null if not found
     */
    public MenuItem findMenuItem(int id) {
        return getMenu().findItem(id);
    }

    /**
     * Get the wanted sub menu, given its order in the main list
     * @param order the desired order
     * @return the found {@link SubMenu} or null if index out of bounds.
     */
    public @Nullable SubMenu getSubMenu(int order) {
        // The index counts submenus in the list, not positions in the main menu.
        if (order >= 0 && order < mSubMenus.size()) {
            return mSubMenus.get(order);
        }
        return null;
    }

    /**
     * Get all submenus, in order of appending (order in main menu)
     * @return the found submenus
     */
    public List<SubMenu> getSubMenus() {
        // This is the live list, so changes made by callers alter what getSubMenu returns.
        return mSubMenus;
    }

    /**
     * Remove a given {@link MenuItem} by its reference
     * @param target the {@link MenuItem} to remove
     */
    public void removeMenuItem(@NonNull MenuItem target) {
        removeMenuItem(target.getItemId());
    }

    /**
     * Create a sub menu to hold targeted {@link MenuItem}
     * @param title the desired title for the sub menu
     * @param order the desired order
     * @return the created {@link SubMenu}, ready to receive {@link MenuItem}
     */
    public SubMenu createSubMenu(@NonNull String title, int order) {
        Menu menu = getMenu();
        // The group and item ids are random and not returned. Reach the header through the SubMenu
        // itself.
        SubMenu subMenu = menu.addSubMenu(RandomUtil.getRandomId(), RandomUtil.getRandomId(), order, title);
        mSubMenus.add(subMenu);
        return subMenu;
    }

    public void removeMenuItem(int id) {
        getMenu().removeItem(id);
    }

}
