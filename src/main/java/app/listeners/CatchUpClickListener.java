/*
 * Handles clicks on the catch-up screen. Action 0 opens a full-screen dialog listing the
 * activity's categoryNames, and any other action acts as a back press. The list is bound through
 * SeasonCategoryAdapter with the activity's selectedCategory. A TypeSelectionCallback gets both
 * the activity and the dialog, so a pick can be handled there, and the cancel icon gets a
 * DialogDismissListener on the same dialog.
 */
package app.listeners;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevel.devplayer.activities.CatchUpActivity;
import com.velbevel.super4k.R;

import java.util.Collection;

import app.ui.adapters.SeasonCategoryAdapter;

public final class CatchUpClickListener implements View.OnClickListener {
    public final int action;
    public final CatchUpActivity activity;

    public CatchUpClickListener(CatchUpActivity catchUpActivity,
            int action) {
        this.action = action;
        this.activity = catchUpActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                CatchUpActivity catchUpActivity = this.activity;
                Collection categoryList = catchUpActivity.categoryNames;
                // Show the category picker only when there is something to pick.
                if (categoryList != null && !categoryList.isEmpty()) {
                    Dialog dialog = new Dialog(catchUpActivity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The layout has to be set before the findViewById calls below, which search
                    // only the dialog's own content.
                    dialog.setContentView(R.layout.show_category_dialog);
                    if (dialog.getWindow() != null) {
                        ImageView cancelView = (ImageView) dialog.findViewById(R.id.ivCancel);
                        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
                        if (recyclerView != null) {
                            // The vertical, non-reversed LinearLayoutManager is set before the
                            // adapter so that the rows lay out from top to bottom.
                            recyclerView.setLayoutManager(new LinearLayoutManager(catchUpActivity,
                                    RecyclerView.VERTICAL, false));
                        }
                        if (recyclerView != null) {
                            recyclerView.setAdapter(new SeasonCategoryAdapter(catchUpActivity.categoryNames,
                                    catchUpActivity, catchUpActivity.selectedCategory,
                                    new TypeSelectionCallback(catchUpActivity, dialog)));
                        }
                        cancelView.setOnClickListener(new DialogDismissListener(dialog, 0));
                        Window window = dialog.getWindow();
                        if (window != null) {
                            // MATCH_PARENT in both directions makes the dialog fill the screen,
                            // and the colorOverlay background below replaces the default dialog
                            // frame.
                            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                    WindowManager.LayoutParams.MATCH_PARENT);
                        }
                        Window backgroundWindow = dialog.getWindow();
                        if (backgroundWindow != null) {
                            backgroundWindow.setBackgroundDrawable(new ColorDrawable(
                                    ContextCompat.getColor(catchUpActivity, R.color.colorOverlay)));
                        }
                        // The dialog is shown only after its window is sized and given its
                        // background, so it opens straight away as a full-screen overlay.
                        dialog.show();
                    }
                }
                break;
            }
            default:
                // Any action other than 0 goes through the back-press dispatcher, so any
                // registered back callbacks get the event first.
                this.activity.getOnBackPressedDispatcher().onBackPressed();
                break;
        }
    }
}
