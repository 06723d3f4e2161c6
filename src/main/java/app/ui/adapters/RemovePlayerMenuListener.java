/*
 * Handles the remove-player popup. Only the nav_remove item acts: it opens a confirmation dialog
 * whose RemovePlayerAction carries the adapter, package name and position, then dismisses the
 * popup. Other items do nothing. The method returns false in every case, so the item click is
 * reported as not consumed.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.core.DialogHelper;
import com.velbevel.super4k.R;

public final class RemovePlayerMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ExternalPlayerAdapter adapter;
    public final int position;
    public final String packageName;
    public final PopupMenu popup;

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ExternalPlayerAdapter adapter = this.adapter;
        int position = this.position;
        String packageName = this.packageName;
        PopupMenu popup = this.popup;
        if (menuItem.getItemId() == R.id.nav_remove) {
            Context context = adapter.context;
            DialogHelper.showConfirmationDialog(context, "", context.getString(R.string.remove_player_confirmation), new RemovePlayerAction(adapter, packageName, position));
            popup.dismiss();
        }
        return false;
    }

    public RemovePlayerMenuListener(ExternalPlayerAdapter externalPlayerAdapter, int i, String packageName, PopupMenu popupMenu) {
        this.adapter = externalPlayerAdapter;
        this.position = i;
        this.packageName = packageName;
        this.popup = popupMenu;
    }
}
