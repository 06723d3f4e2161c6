/*
 * Forwards a click on a user row to the row's nextIcon by calling performClick on it. Both kind
 * values take the same path, so the kind passed in does not change the result.
 */
package app.ui.adapters;

import android.view.View;

public final class HolderClickListener implements View.OnClickListener {
    public final MultiUserAdapter.UserViewHolder holder;
    public final int kind;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                MultiUserAdapter.UserViewHolder holder = this.holder;
                holder.nextIcon.performClick();
                return;
            }
            default: {
                MultiUserAdapter.UserViewHolder holder = this.holder;
                holder.nextIcon.performClick();
                return;
            }
        }
    }

    public HolderClickListener(MultiUserAdapter.UserViewHolder userViewHolder, int i) {
        this.kind = i;
        this.holder = userViewHolder;
    }
}
