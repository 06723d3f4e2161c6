/*
 * Saves three settings radio groups through PrefsHolder's shared preferences editor, with one
 * shared instance per group chosen by action. The cast format group stores a stream extension, the
 * time format group a date pattern and the decoder group a boolean. Each branch writes its key and
 * then calls apply, and does nothing when the editor is null.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.widget.RadioGroup;

import com.velbevel.super4k.R;

import app.query.PrefsHolder;

public final class SettingsRadioListener implements RadioGroup.OnCheckedChangeListener {
    public static final SettingsRadioListener castFormat;
    public static final SettingsRadioListener decoder;
    public static final SettingsRadioListener timeFormat;
    // 0 = cast format, 1 = time format, any other value = decoder
    public final int action;

    static {
        // castFormat, timeFormat and decoder are created once and shared, and hold no per-view
        // state.
        castFormat = new SettingsRadioListener(0);
        timeFormat = new SettingsRadioListener(1);
        decoder = new SettingsRadioListener(2);
    }

    public SettingsRadioListener(int action) {
        this.action = action;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (this.action) {
            case 0: {
                // An unmatched id stores an empty string rather than leaving the previous
                // extension in place.
                String extension = "";
                switch (checkedId) {
                    case R.id.radio_cast_m3u8:
                        extension = ".m3u8";
                        break;
                    case R.id.radio_cast_ts:
                        extension = ".ts";
                        break;
                    default:
                        break;
                }

                // The editor is read again for the apply call, so a null editor skips both the
                // write and the save.
                SharedPreferences.Editor editor = PrefsHolder.editor;
                if (editor != null) {
                    editor.putString("cast_live_format", extension);
                }
                SharedPreferences.Editor editor2 = PrefsHolder.editor;
                if (editor2 != null) {
                    editor2.apply();
                    return;
                }
                return;
            }
            case 1: {
                // The stored values are date-format patterns: hh:mm a is the 12-hour clock with an
                // AM/PM marker, so 14:05 shows as 02:05 PM, while HH:mm shows 14:05.
                switch (checkedId) {
                    case R.id.radio_12: {
                        SharedPreferences.Editor editor = PrefsHolder.editor;
                        if (editor != null) {
                            editor.putString("time_format", "hh:mm a");
                        }
                        SharedPreferences.Editor editor2 = PrefsHolder.editor;
                        if (editor2 != null) {
                            editor2.apply();
                            return;
                        }
                        return;
                    }
                    case R.id.radio_24: {
                        SharedPreferences.Editor editor = PrefsHolder.editor;
                        if (editor != null) {
                            editor.putString("time_format", "HH:mm");
                        }
                        SharedPreferences.Editor editor2 = PrefsHolder.editor;
                        if (editor2 != null) {
                            editor2.apply();
                            return;
                        }
                        return;
                    }
                    // Any id other than the 24-hour button, the 12-hour one included, stores the
                    // 12-hour pattern.
                    default: {
                        SharedPreferences.Editor editor = PrefsHolder.editor;
                        if (editor != null) {
                            editor.putString("time_format", "hh:mm a");
                        }
                        SharedPreferences.Editor editor2 = PrefsHolder.editor;
                        if (editor2 != null) {
                            editor2.apply();
                            return;
                        }
                        return;
                    }
                }
            }
            default: {
                // Only the hardware decode button gives true; every other id, software or
                // unmatched, stores false.
                boolean hardwareDecode = (checkedId == R.id.radio_hardware_decode);

                SharedPreferences.Editor editor = PrefsHolder.editor;
                if (editor != null) {
                    editor.putBoolean("decoder", hardwareDecode);
                }
                SharedPreferences.Editor editor2 = PrefsHolder.editor;
                if (editor2 != null) {
                    editor2.apply();
                    return;
                }
                return;
            }
        }
    }
}
