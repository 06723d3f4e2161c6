/*
 * Saves one on/off switch setting per instance into shared preferences through PrefsHolder.editor.
 * Each of the five shared instances carries a kind number that picks the key. onCheckedChanged
 * writes the new checked state under that key and applies it straight away. When
 * PrefsHolder.editor is null nothing is written, so the editor has to be set up before any of
 * these switches fire.
 */
package app.listeners;

import android.widget.CompoundButton;

import app.query.PrefsHolder;

public final class BootToggleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Kinds 0 to 4 match the switch cases below. These instances hold no per-view state, so a
     * single instance can be attached to any number of switches.
     */
    public static final BootToggleListener autoBootToggle = new BootToggleListener(0);
    public static final BootToggleListener autoPlayLiveToggle = new BootToggleListener(1);
    public static final BootToggleListener hideLiveNameToggle = new BootToggleListener(2);
    public static final BootToggleListener hideUncategoryLiveToggle = new BootToggleListener(3);
    public static final BootToggleListener hideRecentSeriesToggle = new BootToggleListener(4);

    // Selects which preference this listener writes
    public final int kind;

    /**
     * Any kind outside 0 to 3 falls to the default branch, so a custom instance with, say, kind 9
     * writes hideRecentWatchSeries, exactly as kind 4 does.
     */
    public BootToggleListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind) {
            case 0:
                // The editor is checked again before apply. If it is null, both the put and the
                // apply are skipped and the change is not persisted. Example: turning
                // hideLiveNameToggle on stores isHideLiveName = true. apply() updates the
                // in-memory preferences at once and writes them to disk asynchronously.
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.putBoolean("autoBootEnable", isChecked);
                }
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.apply();
                }
                return;
            case 1:
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.putBoolean("auto_play_live_channel", isChecked);
                }
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.apply();
                }
                return;
            case 2:
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.putBoolean("isHideLiveName", isChecked);
                }
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.apply();
                }
                return;
            case 3:
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.putBoolean("hideUnCategoryLiveEnable", isChecked);
                }
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.apply();
                }
                return;
            default:
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.putBoolean("hideRecentWatchSeries", isChecked);
                }
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.apply();
                }
                return;
        }
    }
}
