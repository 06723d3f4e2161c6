/*
 * A long press on the listened view is turned into a long press on the holder's card view, so the
 * card's own long-click handling runs. The press is always reported as handled.
 */
package app.ui.adapters;

import android.view.View;

public final class HolderLongClickListener implements View.OnLongClickListener {
    public final CatchUpAdapter.CatchUpHolder holder;

    public HolderLongClickListener(CatchUpAdapter.CatchUpHolder catchUpHolder) {
        this.holder = catchUpHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        CatchUpAdapter.CatchUpHolder catchUpHolder = this.holder;
        // The result of performLongClick is ignored; true is returned whatever the card does.
        catchUpHolder.getCardView().performLongClick();
        return true;
    }
}
