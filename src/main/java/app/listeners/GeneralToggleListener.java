/*
 * Saves one boolean preference per instance when a switch changes, using the shared
 * PrefsHolder.editor. Seven shared instances carry kinds 0 to 6, and onCheckedChanged chooses the
 * key by kind, writes the checked state and applies it at once. A null editor makes every branch a
 * no-op for storage. The hideAllSeriesCat branch also clears the static SeriesCache.items list, so
 * series data held there is dropped after the setting changes.
 */
package app.listeners;

import android.widget.CompoundButton;

import app.cache.SeriesCache;
import app.query.PrefsHolder;

public final class GeneralToggleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Each instance is stateless apart from its kind, so the same instance can serve any number of
     * switches on different screens.
     */
    public static final GeneralToggleListener openGlPixelFormatToggle = new GeneralToggleListener(0);
    public static final GeneralToggleListener autoDataUpdateToggle = new GeneralToggleListener(1);
    public static final GeneralToggleListener hideEpgProgressbarToggle = new GeneralToggleListener(2);
    public static final GeneralToggleListener movieTypeToggle = new GeneralToggleListener(3);
    public static final GeneralToggleListener hideAllSeriesCatToggle = new GeneralToggleListener(4);
    public static final GeneralToggleListener hideFavMovieToggle = new GeneralToggleListener(5);
    public static final GeneralToggleListener hideRecentWatchLiveToggle = new GeneralToggleListener(6);

    // Selects which preference this listener writes
    public final int kind;

    /**
     * Any kind other than 0 to 5 goes to the default branch and writes hideRecentWatchLive. So a
     * custom kind of 7 acts exactly like hideRecentWatchLiveToggle.
     */
    public GeneralToggleListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0:
                // The put and the apply are each guarded separately. With a null editor neither
                // runs and the new state is not persisted. Example: switching movieTypeToggle off
                // stores movieType = false.
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.putBoolean("openGLPixelFormat", isChecked);
                }
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.apply();
                }
                return;
            case 1:
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.putBoolean("autoDataUpdateEnable", isChecked);
                }
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.apply();
                }
                return;
            case 2:
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.putBoolean("hideEpgProgressbar", isChecked);
                }
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.apply();
                }
                return;
            case 3:
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.putBoolean("movieType", isChecked);
                }
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.apply();
                }
                return;
            case 4:
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.putBoolean("hideAllSeriesCat", isChecked);
                }
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.apply();
                }
                // Only this toggle also resets SeriesCache.items, and it does so after the
                // preference has been applied.
                SeriesCache.items = null;
                return;
            case 5:
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.putBoolean("hideFavMovie", isChecked);
                }
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.apply();
                }
                return;
            default:
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.putBoolean("hideRecentWatchLive", isChecked);
                }
                if (PrefsHolder.editor != null) {
                    PrefsHolder.editor.apply();
                }
                return;
        }
    }
}
