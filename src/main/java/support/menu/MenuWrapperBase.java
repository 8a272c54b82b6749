package support.menu;

import android.content.Context;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.Iterator;
import java.util.Map;

import m.a_2;
import s.b_2;
import s.c_2;

/**
 * Caches one wrapper per b_2 item and c_2 submenu, so wrapping the same object twice returns the
 * same wrapper.
 */
abstract class MenuWrapperBase<T> extends ObjectWrapper<T> {
  final Context context;
  private Map<b_2, MenuItem> menuItems;
  private Map<c_2, SubMenu> subMenus;

  MenuWrapperBase(Context context, T object) {
    super(object);
    this.context = context;
  }

  final MenuItem wrapMenuItem(MenuItem item) {
    // Items of other types are returned unchanged and not cached.
    if (item instanceof b_2) {
      b_2 smItem = (b_2) item;
      if (menuItems == null) {
        // The maps are created on first use, so they can still be null.
        menuItems = new a_2<>();
      }
      item = menuItems.get(item);
      if (item == null) {
        item = MenuWrappers.createMenuItem(context, smItem);
        menuItems.put(smItem, item);
      }
    }
    return item;
  }

  final SubMenu wrapSubMenu(SubMenu subMenu) {
    if (subMenu instanceof c_2) {
      c_2 smsubMenu = (c_2) subMenu;
      if (subMenus == null) {
        subMenus = new a_2<>();
      }
      SubMenu subMenuItem = subMenus.get(smsubMenu);
      if (subMenuItem == null) {
        subMenuItem = MenuWrappers.createSubMenu(context, smsubMenu);
        subMenus.put(smsubMenu, subMenuItem);
      }
      return subMenuItem;
    }
    return subMenu;
  }

  /**
   * Wrappers requested after this are new objects.
   */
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
    Iterator<b_2> iterator = menuItems.keySet().iterator();
    while (iterator.hasNext()) {
      if (groupId == iterator.next().getGroupId()) {
        // Removing through the iterator avoids a ConcurrentModificationException.
        iterator.remove();
      }
    }
  }

  final void removeItemById(int itemId) {
    if (menuItems == null) return;
    Iterator<b_2> iterator = menuItems.keySet().iterator();
    while (iterator.hasNext()) {
      if (itemId == iterator.next().getItemId()) {
        iterator.remove();
        // Only the first entry with this id is dropped.
        break;
      }
    }
  }
}
