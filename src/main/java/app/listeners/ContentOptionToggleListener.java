/*
 * Saves boolean content-filter preferences when a switch changes. Each shared static instance
 * carries a type, and onCheckedChanged maps that type to one preference key, writes the checked
 * state into the shared PrefsHolder.editor and applies it. Type 4 also clears MovieCache.items.
 * When PrefsHolder.editor is null, the value is not stored.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import app.cache.MovieCache;
import app.query.PrefsHolder;

public final class ContentOptionToggleListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Picks the preference key; 6 and any value outside 0 to 5 fall to the default branch, which
     * writes hideUnCategorySeriesEnable.
     */
    public final int type;

    /**
     * These are stateless singletons, so one instance can be attached to many switches; a field
     * name need not match its key, for example hideSeriesNameToggle writes isHideSeriesName.
     */
    public static final ContentOptionToggleListener openSlesToggle = new ContentOptionToggleListener(0);
    public static final ContentOptionToggleListener hideParentalLockedCatToggle = new ContentOptionToggleListener(1);
    public static final ContentOptionToggleListener hideEpgToggle = new ContentOptionToggleListener(2);
    public static final ContentOptionToggleListener hideFavLiveToggle = new ContentOptionToggleListener(3);
    public static final ContentOptionToggleListener hideAllMovieCatToggle = new ContentOptionToggleListener(4);
    public static final ContentOptionToggleListener hideSeriesNameToggle = new ContentOptionToggleListener(5);
    public static final ContentOptionToggleListener hideUnCategorySeriesToggle = new ContentOptionToggleListener(6);

    public ContentOptionToggleListener(int i) {
        this.type = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SharedPreferences.Editor editor;
        switch (this.type) {
            case 0:
                // The editor is read from PrefsHolder again after the put instead of being reused,
                // so the put and the apply each skip on their own when it is null.
                SharedPreferences.Editor editor2 = PrefsHolder.editor;
                if (editor2 != null) {
                    editor2.putBoolean("OpenSLES", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            case 1:
                SharedPreferences.Editor editor3 = PrefsHolder.editor;
                if (editor3 != null) {
                    editor3.putBoolean("hideParentalLockedCat", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            case 2:
                SharedPreferences.Editor editor4 = PrefsHolder.editor;
                if (editor4 != null) {
                    editor4.putBoolean("hideEpg", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            case 3:
                SharedPreferences.Editor editor5 = PrefsHolder.editor;
                if (editor5 != null) {
                    editor5.putBoolean("hideFavLive", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            // This case always clears MovieCache.items, even with no editor. The next reader then
            // finds no cached value after the setting changes.
            case 4:
                SharedPreferences.Editor editor6 = PrefsHolder.editor;
                if (editor6 != null) {
                    editor6.putBoolean("hideAllMovieCat", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor != null) {
                    editor.apply();
                }
                MovieCache.items = null;
                return;
            case 5:
                SharedPreferences.Editor editor7 = PrefsHolder.editor;
                if (editor7 != null) {
                    editor7.putBoolean("isHideSeriesName", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
            default:
                SharedPreferences.Editor editor8 = PrefsHolder.editor;
                if (editor8 != null) {
                    editor8.putBoolean("hideUnCategorySeriesEnable", isChecked);
                }
                editor = PrefsHolder.editor;
                if (editor == null) {
                    return;
                }
                break;
        }
        // apply writes asynchronously and commits every pending change held in the shared editor,
        // including edits made elsewhere through PrefsHolder.editor that were not yet applied.
        editor.apply();
    }
}
