/*
 * Handles two clicks. On a backdrop page it adds the stream to the "favourite" list or removes it,
 * and in a sort dialog it saves the chosen sort order for a content type. kind, fixed by the
 * constructor, picks the branch and the types first through fourth are cast to: 0 for the
 * favourite toggle, and 1 (any non-zero value) for the sort dialog. The favourite branch checks
 * membership through a fresh DatabaseHelper2 and hands the work to CastPlayer with a callback
 * holding the adapter, model and icon view. The sort branch writes through AppUtils and then
 * notifies its ActionCallback.
 */
package app.ui.adapters;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.super4k.R;

import app.callbacks.ActionCallback;
import app.core.AppUtils;
import app.core.CustomToast;
import app.core.CastPlayer;
import app.query.DatabaseHelper2;

public final class FavouriteSortClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                BackdropPagerAdapter adapter = (BackdropPagerAdapter) this.first;
                StreamDataModel model = (StreamDataModel) this.second;
                TextView tvSave = (TextView) this.third;
                ImageView ivStreamIcon = (ImageView) this.fourth;
                // A stream already stored under "favourite" is removed; otherwise it is added.
                // Each check opens its own DatabaseHelper2 on the adapter's activity.
                if (new DatabaseHelper2(adapter.activity).exists(model, "favourite")) {
                    if (new DatabaseHelper2(adapter.activity).exists(model, "favourite")) {
                        // StreamIconCallback gets the icon view, adapter and model, so the removal
                        // result can be applied to this page.
                        CastPlayer.removeFromFavourites(adapter.activity, model, "favourite", new StreamIconCallback(ivStreamIcon, adapter, model));
                        return;
                    }
                    return;
                } else if (new DatabaseHelper2(adapter.activity).exists(model, "favourite")) {
                    CustomToast.makeCustomToast(AppActivity.getAppContext(), adapter.activity.getString(R.string.already_fav), 3000, 3).show();
                    return;
                } else {
                    // LogoLoadCallback receives the same three references for the add path.
                    CastPlayer.addToFavourites(adapter.activity, model, new LogoLoadCallback(ivStreamIcon, adapter, model));
                    return;
                }
            }
            default: {
                RadioGroup radioGroup = (RadioGroup) this.first;
                String type = (String) this.second;
                ActionCallback callBack = (ActionCallback) this.third;
                Dialog dialog = (Dialog) this.fourth;
                // Sort codes are stored as strings per type: rb_top_added "1", rb_atoz "2",
                // rb_ztoa "3", rb_channel_asc "4", rb_channel_desc "5", and anything else "0".
                // These differ from the numbers ActionClickListener passes for the same A to Z and
                // Z to A buttons.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_atoz:
                        AppUtils.saveSortOrder(type, "2");
                        break;
                    case R.id.rb_channel_asc:
                        AppUtils.saveSortOrder(type, "4");
                        break;
                    case R.id.rb_channel_desc:
                        AppUtils.saveSortOrder(type, "5");
                        break;
                    case R.id.rb_top_added:
                        AppUtils.saveSortOrder(type, "1");
                        break;
                    case R.id.rb_ztoa:
                        AppUtils.saveSortOrder(type, "3");
                        break;
                    default:
                        AppUtils.saveSortOrder(type, "0");
                        break;
                }
                // The callback runs only after the new order has been saved, and the dialog closes
                // last.
                callBack.onAction();
                dialog.dismiss();
                return;
            }
        }
    }

    public FavouriteSortClickListener(RadioGroup radioGroup, String str, ActionCallback actionCallback, Dialog dialog) {
        this.kind = 1;
        this.first = radioGroup;
        this.second = str;
        this.third = actionCallback;
        this.fourth = dialog;
    }

    public FavouriteSortClickListener(BackdropPagerAdapter backdropPagerAdapter, StreamDataModel streamDataModel, TextView textView, ImageView imageView) {
        this.kind = 0;
        this.first = backdropPagerAdapter;
        this.second = streamDataModel;
        this.third = textView;
        this.fourth = imageView;
    }
}
