/*
 * LiveData observer for the EPG import screen; the type given at construction picks the reaction,
 * and the emitted value is ignored. Type 0 records today's date as the EPG load date, then opens
 * the dashboard and finishes the import activity. Any other type switches the screen into a saving
 * state by hiding the ad area and rewriting both status texts.
 */
package app.listeners;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppUtils;
import app.query.PrefsHolder;

import com.velbevel.devplayer.activities.DashboardActivity;
import com.velbevel.devplayer.activities.ImportEPGActivity;
import com.velbevel.super4k.R;

public final class ImportEpgObserver implements androidx.lifecycle.Observer {
    public final int type;
    public final ImportEPGActivity activity;

    public ImportEpgObserver(ImportEPGActivity importEPGActivity, int type) {
        this.type = type;
        activity = importEPGActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        ImportEPGActivity importEPGActivity = activity;
        switch (type) {
            case 0:
                // The date from AppUtils.currentDate is stored under epgdataloadeddate; if
                // PrefsHolder.editor is null nothing is saved, but navigation still happens.
                String currentDate = AppUtils.currentDate();
                SharedPreferences.Editor editor = PrefsHolder.editor;
                if (editor != null) {
                    editor.putString("epgdataloadeddate", currentDate);
                }
                SharedPreferences.Editor editor2 = PrefsHolder.editor;
                if (editor2 != null) {
                    editor2.apply();
                }
                // Finishing right after starting the dashboard removes the import screen from the
                // back stack, so Back does not return to it.
                importEPGActivity.startActivity(new Intent(importEPGActivity, DashboardActivity.class));
                importEPGActivity.finish();
                return;
            default:
                // Each view comes from findViewCached and may be null; a missing one is skipped
                // and the others are still updated.
                RelativeLayout relativeLayout = (RelativeLayout) importEPGActivity.findViewCached(R.id.rl_ads);
                if (relativeLayout != null) {
                    relativeLayout.setVisibility(View.GONE);
                }
                TextView textView = (TextView) importEPGActivity.findViewCached(R.id.tvEPGStatus);
                if (textView != null) {
                    textView.setText(importEPGActivity.getString(R.string.saving));
                }
                // Joins the now, epg and saving strings with spaces, then adds a line break before
                // the please_wait string.
                String str = importEPGActivity.getString(R.string.now) + " " + importEPGActivity.getString(R.string.epg) + " " + importEPGActivity.getString(R.string.saving) + " \n" + importEPGActivity.getString(R.string.please_wait);
                TextView textView2 = (TextView) importEPGActivity.findViewCached(R.id.tvImportingStreams);
                if (textView2 != null) {
                    textView2.setText(str);
                    return;
                }
                return;
        }
    }
}
