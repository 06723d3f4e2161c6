/*
 * Stores display-related switch states as boolean preferences. Each static instance is built with
 * a type, and onCheckedChanged maps that type to one preference key, writes the checked state
 * through the shared PrefsHolder.editor and applies it. Nothing else changes, and with a null
 * editor the value is dropped.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.query.PrefsHolder;

public final class DisplayOptionToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Values 0 to 4 pick their own keys; 5 and any larger or negative value write
     * hideRecentWatchMovie.
     */
    public final int type;

    /**
     * These are shared stateless instances whose field names and keys differ in places, such as
     * subTitleToggle writing subTitleEnable and hideRecentMovieToggle writing
     * hideRecentWatchMovie.
     */
    public static final DisplayOptionToggleListener hideItemCountsToggle = new DisplayOptionToggleListener(0);
    public static final DisplayOptionToggleListener subTitleToggle = new DisplayOptionToggleListener(1);
    public static final DisplayOptionToggleListener seriesTypeToggle = new DisplayOptionToggleListener(2);
    public static final DisplayOptionToggleListener hideLiveTvToggle = new DisplayOptionToggleListener(3);
    public static final DisplayOptionToggleListener hideFavSeriesToggle = new DisplayOptionToggleListener(4);
    public static final DisplayOptionToggleListener hideRecentMovieToggle = new DisplayOptionToggleListener(5);

    public DisplayOptionToggleListener(int i) {
        this.type = i;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SharedPreferences.Editor editor;
        switch (this.type) {
            case 0:
                SharedPreferences.Editor editor2 = PrefsHolder.editor;
                if (editor2 != null) {
                    editor2.putBoolean("hideItemCounts", isChecked);
                }
                // Each case rereads PrefsHolder.editor before leaving the switch and returns early
                // if it is null, so the shared apply below always gets a non-null editor.
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            case 1:
                SharedPreferences.Editor editor3 = PrefsHolder.editor;
                if (editor3 != null) {
                    editor3.putBoolean("subTitleEnable", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            case 2:
                SharedPreferences.Editor editor4 = PrefsHolder.editor;
                if (editor4 != null) {
                    editor4.putBoolean("seriesType", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            case 3:
                SharedPreferences.Editor editor5 = PrefsHolder.editor;
                if (editor5 != null) {
                    editor5.putBoolean("hideLiveTv", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            case 4:
                SharedPreferences.Editor editor6 = PrefsHolder.editor;
                if (editor6 != null) {
                    editor6.putBoolean("hideFavSeries", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            default:
                SharedPreferences.Editor editor7 = PrefsHolder.editor;
                if (editor7 != null) {
                    editor7.putBoolean("hideRecentWatchMovie", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
        }
        // apply commits asynchronously and includes any other uncommitted edits already held in
        // the shared editor, not only the key just written.
        editor.apply();
    }
}
