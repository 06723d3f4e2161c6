/*
 * Handles long presses for three kinds of items; the constructor fixes the action code and
 * onLongClick casts the two stored objects back. A catch-up programme gets a popup menu of cast
 * and external players, shown only when a cast session is connected or external players are
 * stored. A stream item is gated behind the parental password before the holder's favourite
 * options appear. A folder gets a dialog with its name, path, media count, size and last-modified
 * time. Every branch returns true, so the press is consumed even when nothing is shown.
 */
package app.ui.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import kotlin.jvm.internal.Ref;
import app.core.DialogHelper;
import app.core.ExternalPlayerMenuListener;
import app.core.CastPlayer;
import app.files.FolderAdapter;
import app.listeners.DialogDismissListener;
import app.query.BackupDatabaseHelper;
import app.query.ParentalPasswordDb;
import app.utils.FileUtils;
import app.viewholder.ItemLongClickCallback;
import app.viewholder.StreamViewHolder;

import com.velbevel.devplayer.models.EpgListing;
import com.velbevel.devplayer.models.ExternalPlayerModelClass;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.ndplayer.models.FolderModel;
import com.velbevel.super4k.R;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.Session;

import java.io.File;
import java.util.ArrayList;

public final class ItemLongClickListener implements View.OnLongClickListener {
    // Selects which long-click action this listener performs; set by the constructor used
    public final int type;
    /**
     * Holds the adapter or stream model from the constructor; its runtime type depends on type.
     */
    public final Object first;
    /**
     * Holds the programme, holder or folder model; onLongClick casts it according to type.
     */
    public final Object second;

    public ItemLongClickListener(StreamDataModel streamDataModel, StreamViewHolder streamViewHolder) {
        this.type = 1;
        this.first = streamDataModel;
        this.second = streamViewHolder;
    }

    public ItemLongClickListener(CatchUpAdapter catchUpAdapter, EpgListing epgListing) {
        this.type = 0;
        this.first = catchUpAdapter;
        this.second = epgListing;
    }

    public ItemLongClickListener(FolderAdapter folderAdapter, FolderModel folderModel) {
        this.type = 2;
        this.first = folderAdapter;
        this.second = folderModel;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.type) {
            case 0: {
                CatchUpAdapter adapter = (CatchUpAdapter) this.first;
                EpgListing model = (EpgListing) this.second;
                Context context = adapter.context;
                String streamId = adapter.streamId;
                // Number of menu entries that make the popup worth showing
                int shownItems = 0;
                PopupMenu popupMenu = new PopupMenu(context, view);
                popupMenu.inflate(R.menu.menu_only_vls_mx);
                // The session is kept in a Ref so the menu listener receives the same holder
                // object; it stays null if the Cast lookup throws.
                Ref.ObjectRef sessionHolder = new Ref.ObjectRef();
                try {
                    sessionHolder.element = CastContext.getSharedInstance(context).getSessionManager().getCurrentSession();
                    // The session is fetched again and stored again; only this value decides
                    // whether the cast entry is visible.
                    Session session = CastContext.getSharedInstance(context).getSessionManager().getCurrentSession();
                    sessionHolder.element = session;
                    if (session != null && session.isConnected()) {
                        // A connected session sets the count to 1 rather than adding to it.
                        shownItems = 1;
                    }
                    // The item at index 2 is shown only with a connected session. If the Cast
                    // lookup throws, this line is skipped, the item keeps the visibility from the
                    // menu resource, and the count stays 0.
                    popupMenu.getMenu().getItem(2).setVisible(shownItems != 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("df", "" + e);
                }
                ArrayList<ExternalPlayerModelClass> playerList = new BackupDatabaseHelper(context).getExternalPlayers();
                if (!playerList.isEmpty()) {
                    // Stored external players add one to the count however many there are. No
                    // session with three players gives 1 and the popup shows; no session and no
                    // players gives 0 and nothing appears.
                    shownItems++;
                    CastPlayer.populatePlayerMenu(popupMenu, playerList);
                }
                // The listener is attached even when the popup will not be shown. It receives the
                // player list, context, programme, stream id, menu and session holder.
                popupMenu.setOnMenuItemClickListener(new ExternalPlayerMenuListener(playerList, context, model, streamId, popupMenu, sessionHolder));
                if (shownItems > 0) {
                    popupMenu.show();
                }
                return true;
            }
            case 1: {
                StreamDataModel streamDataModel = (StreamDataModel) this.first;
                StreamViewHolder holder = (StreamViewHolder) this.second;
                boolean passwordEmpty = false;
                // A null stream shows nothing but still consumes the press.
                if (streamDataModel != null) {
                    // Only a locked category with a non-empty stored password shows the password
                    // dialog; with an empty password the favourite options open directly.
                    if (ParentalPasswordDb.getInstance().isParentalLocked(streamDataModel.categoryId, streamDataModel.streamType, false)) {
                        String password = ParentalPasswordDb.getInstance().getPassword("");
                        if (password.length() == 0) {
                            passwordEmpty = true;
                        }
                        if (!passwordEmpty) {
                            // On this path showFavouriteOptions is not called; the holder and view
                            // go to ItemLongClickCallback instead.
                            DialogHelper.showParentalPasswordDialog(holder.context, password, new ItemLongClickCallback(holder, view));
                            return true;
                        }
                    }
                    holder.showFavouriteOptions(view);
                }
                return true;
            }
            default: {
                FolderAdapter adapter = (FolderAdapter) this.first;
                FolderModel model = (FolderModel) this.second;
                Context context = adapter.context;
                // Without a context no dialog is built.
                if (context != null) {
                    try {
                        Dialog dialog = new Dialog(context);
                        Window window = dialog.getWindow();
                        WindowManager.LayoutParams attributes = null;
                        if (window != null) {
                            attributes = window.getAttributes();
                        }
                        if (attributes != null) {
                            attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
                        }
                        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before
                        // setContentView or the dialog throws.
                        dialog.requestWindowFeature(1);
                        dialog.setContentView(R.layout.folder_info_alert);
                        dialog.setCanceledOnTouchOutside(false);
                        if (dialog.getWindow() != null) {
                            TextView textView = (TextView) dialog.findViewById(R.id.tv_folder_name);
                            TextView textView2 = (TextView) dialog.findViewById(R.id.tv_path);
                            TextView textView3 = (TextView) dialog.findViewById(R.id.tv_size);
                            TextView textView4 = (TextView) dialog.findViewById(R.id.tv_count);
                            TextView textView5 = (TextView) dialog.findViewById(R.id.tv_folder_time);
                            Button button = (Button) dialog.findViewById(R.id.btn_ok);
                            textView2.setText(model.folderPath);
                            textView.setText(model.folderName);
                            // For example, a mediaCount of 12 shows "12 Media files".
                            textView4.setText(model.mediaCount + " Media files");
                            // getFolderSize runs synchronously here, before the dialog appears.
                            long size = FileUtils.getFolderSize(new File(model.folderPath));
                            StringBuilder sb = new StringBuilder();
                            sb.append(FileUtils.formatSize(size));
                            sb.append(" (");
                            sb.append(size);
                            sb.append(" bytes)");
                            // The text pairs the formatted size with the raw byte count, for
                            // example the formatted value followed by " (1048576 bytes)".
                            textView3.setText(sb.toString());
                            textView5.setText(FileUtils.getLastModified(model.folderPath));
                            button.setOnClickListener(new DialogDismissListener(dialog, 18));
                            Window window2 = dialog.getWindow();
                            if (window2 != null) {
                                // Color 0 is fully transparent, so the window draws no background
                                // of its own behind the layout.
                                window2.setBackgroundDrawable(new ColorDrawable(0));
                            }
                            dialog.show();
                        }
                    } catch (Exception e) {
                        // Any failure while building or filling the dialog is only printed; the
                        // press is still consumed.
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }
    }
}
