/*
 * Persists playback and live-TV switch states as boolean preferences. Each shared instance carries
 * a type, which onCheckedChanged maps to one key, writing the checked state into
 * PrefsHolder.editor and applying it. Type 3 also clears LiveCache.items. When the shared editor
 * is null, the preference is not saved.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.cache.LiveCache;
import app.query.PrefsHolder;

public final class PlaybackOptionToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Values 0 to 5 select their own keys; 6 and every other value write live_type through the
     * default branch.
     */
    public final int type;

    /**
     * These are stateless singletons, and keys do not always match field names, for example
     * autoPlayToggle writes auto_play and liveTypeToggle writes live_type.
     */
    public static final PlaybackOptionToggleListener isRedirectionCastToggle = new PlaybackOptionToggleListener(0);
    public static final PlaybackOptionToggleListener autoPlayToggle = new PlaybackOptionToggleListener(1);
    public static final PlaybackOptionToggleListener resumeToggle = new PlaybackOptionToggleListener(2);
    public static final PlaybackOptionToggleListener hideAllLiveCatToggle = new PlaybackOptionToggleListener(3);
    public static final PlaybackOptionToggleListener hideMovieNameToggle = new PlaybackOptionToggleListener(4);
    public static final PlaybackOptionToggleListener hideUnCategoryMovieToggle = new PlaybackOptionToggleListener(5);
    public static final PlaybackOptionToggleListener liveTypeToggle = new PlaybackOptionToggleListener(6);

    public PlaybackOptionToggleListener(int i) {
        this.type = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SharedPreferences.Editor editor;
        switch (this.type) {
            case 0:
                SharedPreferences.Editor editor3 = PrefsHolder.editor;
                if (editor3 != null) {
                    editor3.putBoolean("isRedirectionCastEnable", isChecked);
                }
                // PrefsHolder.editor is reread after the put; a null editor returns before apply,
                // leaving the switch state unsaved.
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            case 1:
                SharedPreferences.Editor editor4 = PrefsHolder.editor;
                if (editor4 != null) {
                    editor4.putBoolean("auto_play", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            case 2:
                SharedPreferences.Editor editor5 = PrefsHolder.editor;
                if (editor5 != null) {
                    editor5.putBoolean("resumeEnable", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            // Unlike the other cases, this one always clears LiveCache.items, even with no editor.
            // The next reader then finds no cached value after the setting changes.
            case 3:
                SharedPreferences.Editor editor6 = PrefsHolder.editor;
                if (editor6 != null) {
                    editor6.putBoolean("hideAllLiveCat", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor != null) {
                    editor.apply();
                }
                LiveCache.items = null;
                return;
            case 4:
                SharedPreferences.Editor editor7 = PrefsHolder.editor;
                if (editor7 != null) {
                    editor7.putBoolean("isHideMovieName", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            case 5:
                SharedPreferences.Editor editor8 = PrefsHolder.editor;
                if (editor8 != null) {
                    editor8.putBoolean("hideUnCategoryMovieEnable", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            default:
                SharedPreferences.Editor editor9 = PrefsHolder.editor;
                if (editor9 != null) {
                    editor9.putBoolean("live_type", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
        }
        // apply commits asynchronously, and it commits every pending edit in the shared editor,
        // not only the key written in the chosen case.
        editor.apply();
    }
}
