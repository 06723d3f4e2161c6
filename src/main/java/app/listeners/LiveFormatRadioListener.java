/*
 * Stores the selected live stream extension in the "live_format" preference whenever the format
 * radio group changes, using one shared instance and PrefsHolder.editor.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;
import android.widget.RadioGroup;

import com.velbevel.super4k.R;

import app.query.PrefsHolder;

public final class LiveFormatRadioListener implements RadioGroup.OnCheckedChangeListener {

    public static final LiveFormatRadioListener liveFormatListener =
            new LiveFormatRadioListener();

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than radio_ts or radio_m3u8 stores an empty string, which replaces any
        // extension saved earlier.
        String extension = "";
        if (checkedId == R.id.radio_ts) {
            extension = ".ts";
        } else if (checkedId == R.id.radio_m3u8) {
            extension = ".m3u8";
        }
        String finalExtension = extension;
        Intrinsics.checkNotNullParameter(finalExtension, "value");
        if (PrefsHolder.editor != null) {
            PrefsHolder.editor.putString("live_format", finalExtension);
        }
        if (PrefsHolder.editor != null) {
            PrefsHolder.editor.apply();
        }
    }
}
