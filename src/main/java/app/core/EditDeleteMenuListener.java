/*
 * Turns the edit and delete items of a popup menu into codes 0 and 1 for a MenuActionCallback.
 * Clicks on any other item are ignored.
 */
package app.core;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.velbevel.super4k.R;

import app.callbacks.MenuActionCallback;

public final class EditDeleteMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * May be null, in which case matched items are silently dropped.
     */
    public final MenuActionCallback callback;
    public EditDeleteMenuListener(MenuActionCallback callback){
        this.callback = callback;
    }
    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        MenuActionCallback callback = this.callback;
        switch (menuItem.getItemId()) {
            case R.id.edit:
                if (callback != null) callback.onMenuAction(0);
                break;
            case R.id.delete:
                if (callback != null) callback.onMenuAction(1);
                break;
            default:
                break;
        }
        // Returns false whether an item matched or not, so PopupMenu is told the click was not
        // consumed.
        return false;
    }
}
