/*
 * Saves the movie dashboard layout chosen in a radio group as an integer under
 * movieDashboardContentView, through PrefsHolder's shared editor.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.velbevel.super4k.R;

import app.query.PrefsHolder;

public final class MovieDashboardViewListener implements RadioGroup.OnCheckedChangeListener {
    public static final MovieDashboardViewListener instance = new MovieDashboardViewListener();

    @Override
    public final void onCheckedChanged(RadioGroup rg, int idx) {
        int contentView;
        // The only-categories option maps to 3, the vertical option to 2, and any other id,
        // including an unmatched one, to 1.
        switch (idx) {
            case R.id.radioMovieOnlyCat:
                contentView = 3;
                break;
            case R.id.radioMovieVertically:
                contentView = 2;
                break;
            default:
                contentView = 1;
                break;
        }
        // Nothing is saved when the editor is null; apply writes the value asynchronously.
        SharedPreferences.Editor editor = PrefsHolder.editor;
        if (editor != null) {
            editor.putInt("movieDashboardContentView", contentView);
        }
        SharedPreferences.Editor editor2 = PrefsHolder.editor;
        if (editor2 != null) {
            editor2.apply();
        }
    }
}
