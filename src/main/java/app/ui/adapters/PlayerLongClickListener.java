/*
 * Long-press on an external player row opens the same remove-player popup as MultiClickListener's
 * kind 0 click, with the package name read at press time. Returning true marks the long click as
 * consumed, so no ordinary click follows it.
 */
package app.ui.adapters;

import android.view.View;
import android.widget.PopupMenu;

import com.velbevel.super4k.R;

public final class PlayerLongClickListener implements View.OnLongClickListener {
    public final int position;
    public final ExternalPlayerAdapter adapter;

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        ExternalPlayerAdapter adapter = this.adapter;
        int position = this.position;
        String packageName = adapter.appList.get(position).packageName;
        PopupMenu popup = new PopupMenu(adapter.context, view);
        popup.inflate(R.menu.menu_remove_player);
        popup.setOnMenuItemClickListener(new RemovePlayerMenuListener(adapter, position, packageName, popup));
        popup.show();
        return true;
    }

    public PlayerLongClickListener(ExternalPlayerAdapter externalPlayerAdapter, int i) {
        this.adapter = externalPlayerAdapter;
        this.position = i;
    }
}
