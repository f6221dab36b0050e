package com.gardenor.core.navigation.items;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;
import com.gardenor.util.math.RandomUtil;

/**
 * A builder to create {@link MenuItem}.
 * <br>Obtain an instance with {@link #on(NavigationView)} or {@link #on(Menu)}
 * <br>To build, the order is:
 * <br><code>
 * {@link #title(String) target = EasyMenuItemBuilder.on(menu).title("Le support");}
 * <br>{@link #itemId(int) target.itemId(0x0001);}
 * <br>{@link #icon(Drawable) target.icon(ContextCompat.getDrawable(this, R.drawable.ic_support));}
 * <br>{@link #groupId(int) target.groupId(0xFF);}
 * <br>{@link #position(int) target.position(5);}
 * <br>{@link #actionView(View) target.actionView(myCustomActionView);}
 * <br>target.{@link #build()};
 * </code>
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class EasyMenuItemBuilder {

    private String mTitle;
    private int mPosition = 0;
    private Integer mGroupId;
    // Each builder gets its own random id unless itemId() overrides it. Set it explicitly if the
    // item must be found or removed by id later.
    private int mItemId = RandomUtil.getRandomId();
    private Drawable mIcon;
    private Menu mMenu;
    private View mActionView;

    private EasyMenuItemBuilder(@NonNull Menu menu) {
        mMenu = menu;
        // The order defaults to the item count when on() is called. On a menu with 3 items, the
        // new item gets order 3 and goes after them.
        mPosition = menu.size();
    }

    public static EasyMenuItemBuilder on(@NonNull NavigationView navigationView){
        // Always targets the view's current menu, taken at call time.
        return on(navigationView.getMenu());
    }

    public EasyMenuItemBuilder actionView(@NonNull View actionView){
        mActionView = actionView;
        return this;
    }

    /**
     * Build your {@link MenuItem}. If no group id was set, the group of the last item of the menu
     * is reused, unless that item holds a {@link SubMenu}; otherwise a random group id is used.
     * @return the created {@link MenuItem}
     */
    public MenuItem build() {
        // The group is resolved at build time, so items added after on() are taken into account. A
        // random group is the fallback when the menu is empty or its last item opens a submenu.
        if(mGroupId == null){
            mGroupId = RandomUtil.getRandomId();
            if(mMenu.size() > 0){
                MenuItem lastItem = mMenu.getItem(mMenu.size() - 1);
                if (lastItem.getSubMenu() == null) {
                    mGroupId = lastItem.getGroupId();
                }
            }
        }
        // mTitle is passed as is, so a builder without title() adds an item with a null title.
        MenuItem item = mMenu.add(mGroupId, mItemId, mPosition, mTitle);
        if (mIcon != null) {
            // The setters return the item, and the reassignment keeps the chain on that returned
            // reference.
            item = item.setIcon(mIcon);
        }
        if(mActionView != null) {
            item = item.setActionView(mActionView);
        }
        return item;
    }

    /**
     * Set the desired group id for the new item.
     * Item with same group id are typically placed under the {@link SubMenu}, starting by the
     * "header" with this id.
     * @param groupId the desired group id like R.id.group_1
     * @return the item itself, to chain calls
     */
    public EasyMenuItemBuilder groupId(int groupId) {
        mGroupId = groupId;
        return this;
    }

    /**
     * Set the desired icon for the menu item.
     * @param icon the desired icon, like {@link ContextCompat#getDrawable(Context, int)}
     * @return the item itself, to chain calls
     */
    public EasyMenuItemBuilder icon(@NonNull Drawable icon) {
        mIcon = icon;
        return this;
    }

    /**
     * Set the desired id of the created item.
     * If no ID is set, a random one will be set.
     * @param id the desired Id of the created item
     * @return the item itself, to chain calls
     */
    public EasyMenuItemBuilder itemId(int id){
        mItemId = id;
        return this;
    }

    /**
     * Set the desired position of the created item.
     * If no position is set, order in asked Menu will be automatically appended.
     * <br>For {@link SubMenu} created on the fly, by passing a position > {@link Menu#size()}
     * will actually naturally append the SubMenu on the end.
     * <br>You can use {@link NavigationView#getMenu() navigationMenu.getMenu().add(groupId)}
     * and append objects one by one below.
     * @param position the desired position of the created item
     * @return the item itself, to chain calls
     */
    public EasyMenuItemBuilder position(int position){
        mPosition = position;
        return this;
    }

    /**
     * Set the desired title of the menu item.
     * @param title the desired title of the menu item
     * @return the item itself, to chain calls
     */
    public EasyMenuItemBuilder title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * Prepare to add a new item to a given {@link Menu}. The position choice will be made based
     * on the size of the given menu. For precise positioning, you can also directly specify
     * the position.
     * @param menu The menu where you want to add the item
     * @return a new {@link EasyMenuItemBuilder}, with given {@link Menu} reference
     */
    public static EasyMenuItemBuilder on(@NonNull Menu menu) {
        return new EasyMenuItemBuilder(menu);
    }
}
