/*
 * Saves a dashboard layout choice whenever a radio button in a settings group is checked. The
 * shared SERIES instance writes seriesDashboardContentView and LIVE writes liveDashboardView. Each
 * maps the checked id to 3, 2 or 1 and applies the change right away through PrefsHolder's shared
 * editor.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import app.query.PrefsHolder;

import com.velbevel.devplayer.activities.SettingActivity;
import com.velbevel.super4k.R;

public final class SettingCheckedListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * Holds no state beyond the type, so one shared instance can serve any number of groups; any
     * type other than 0 behaves like LIVE.
     */
    public static final SettingCheckedListener SERIES =
            new SettingCheckedListener(0);

    public static final SettingCheckedListener LIVE =
            new SettingCheckedListener(1);

    public final int type;

    public SettingCheckedListener(int type) {
        this.type = type;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (type == 0) {
            int selectedValue;

            // Any other id maps to 1, including -1 when the group is cleared; for example,
            // checking radioSeriesVertically stores 2.
            switch (checkedId) {
                case R.id.radioSeriesOnlyCat:
                    selectedValue = 3;
                    break;

                case R.id.radioSeriesVertically:
                    selectedValue = 2;
                    break;

                default:
                    selectedValue = 1;
                    break;
            }

            // Both the put and the apply read PrefsHolder.editor again and skip when it is null,
            // so in that case the choice is dropped without notice.
            SharedPreferences.Editor editor = PrefsHolder.editor;
            if (editor != null) {
                editor.putInt(
                        "seriesDashboardContentView",
                        selectedValue
                );
            }

            SharedPreferences.Editor applyEditor = PrefsHolder.editor;
            if (applyEditor != null) {
                applyEditor.apply();
            }

        } else {
            int selectedValue;

            // Uses the same mapping as the series branch: radioLiveOnlyCat stores 3,
            // radioLiveVertically stores 2, and anything else stores 1.
            switch (checkedId) {
                case R.id.radioLiveOnlyCat:
                    selectedValue = 3;
                    break;

                case R.id.radioLiveVertically:
                    selectedValue = 2;
                    break;

                default:
                    selectedValue = 1;
                    break;
            }

            SharedPreferences.Editor editor = PrefsHolder.editor;
            if (editor != null) {
                editor.putInt(
                        "liveDashboardView",
                        selectedValue
                );
            }

            SharedPreferences.Editor applyEditor = PrefsHolder.editor;
            if (applyEditor != null) {
                applyEditor.apply();
            }
        }
    }
}
