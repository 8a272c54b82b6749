/*
 * A base for menu wrappers that turn support-library menu items and submenus into framework
 * MenuItem and SubMenu objects through MenuWrapperFactory. Each conversion is remembered in a map
 * keyed by the support object, and each map is created on first use. Objects that are not support
 * types pass through unchanged. The remove methods drop cache entries by group or id, so a later
 * lookup builds a fresh wrapper.
 */
package support.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.Iterator;
import java.util.Map;

import androidx.appcompat.view.menu.MenuWrapperFactory;
import androidx.collection.ArrayMap;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.internal.view.SupportSubMenu;

/**
 * Caches one wrapper per SupportMenuItem and SupportSubMenu, so wrapping the same object twice
 * returns the same wrapper.
 */
abstract class MenuWrapperBase<T> extends ObjectWrapper<T> {
  final Context context;
  private Map<SupportMenuItem, MenuItem> menuItems;
  private Map<SupportSubMenu, SubMenu> subMenus;

  MenuWrapperBase(Context context, T object) {
    super(object);
    this.context = context;
  }

  final MenuItem wrapMenuItem(MenuItem item) {
    if (item instanceof SupportMenuItem) {
      SupportMenuItem smItem = (SupportMenuItem) item;
      if (menuItems == null) {
        menuItems = new ArrayMap<>();
      }
      // The lookup uses the incoming item, which is the same object as smItem.
      item = menuItems.get(item);
      if (item == null) {
        item = MenuWrapperFactory.wrapSupportMenuItem(context, smItem);
        menuItems.put(smItem, item);
      }
    }
    return item;
  }

  final SubMenu wrapSubMenu(SubMenu subMenu) {
    if (subMenu instanceof SupportSubMenu) {
      SupportSubMenu smSubMenu = (SupportSubMenu) subMenu;
      if (subMenus == null) {
        subMenus = new ArrayMap<>();
      }
      SubMenu wrappedSubMenu = subMenus.get(smSubMenu);
      if (wrappedSubMenu == null) {
        wrappedSubMenu = MenuWrapperFactory.wrapSupportSubMenu(context, smSubMenu);
        subMenus.put(smSubMenu, wrappedSubMenu);
      }
      return wrappedSubMenu;
    }
    return subMenu;
  }

  final void clearCache() {
    if (menuItems != null) {
      menuItems.clear();
    }
    if (subMenus != null) {
      subMenus.clear();
    }
  }

  final void removeItemsByGroup(int groupId) {
    if (menuItems == null) return;
    Iterator<SupportMenuItem> iterator = menuItems.keySet().iterator();
    while (iterator.hasNext()) {
      if (groupId == iterator.next().getGroupId()) {
        // Removing through the key-set iterator deletes the map entry without a
        // concurrent-modification error; every cached item in the group is dropped.
        iterator.remove();
      }
    }
  }

  final void removeItemById(int itemId) {
    if (menuItems == null) return;
    Iterator<SupportMenuItem> iterator = menuItems.keySet().iterator();
    while (iterator.hasNext()) {
      if (itemId == iterator.next().getItemId()) {
        iterator.remove();
        // The loop stops at the first match, so at most one entry with this id is removed.
        break;
      }
    }
  }
}
