/*
 * Callback that receives the IdLabel of a selected menu entry.
 */
package app.menu;

import app.navigation.IdLabel;

public interface MenuItemListener {
    void onMenuItemSelected(IdLabel item);
}
