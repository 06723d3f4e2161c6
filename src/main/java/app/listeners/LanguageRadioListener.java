/*
 * Reacts to a language radio change. It picks a code from languageCodeArray, shows a toast naming
 * the language, stores the code under "language" in shared preferences, marks the activity with
 * fromDashboard, and reapplies the locale through LocaleUtils on that activity. The activity and
 * the code array come from the constructor and are checked non-null on each change.
 */
package app.listeners;

import kotlin.jvm.internal.Intrinsics;
import android.widget.RadioGroup;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.AppLanguageActivity;
import com.velbevel.super4k.R;

import app.core.CustomToast;
import app.core.LocaleUtils;
import app.query.PrefsHolder;

public final class LanguageRadioListener implements RadioGroup.OnCheckedChangeListener {

    public final AppLanguageActivity activity;
    public final String[] languageCodeArray;

    public LanguageRadioListener(AppLanguageActivity activity, String[] languageCodeArray) {
        this.activity = activity;
        this.languageCodeArray = languageCodeArray;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        AppLanguageActivity act = this.activity;
        String[] codes = this.languageCodeArray;

        Intrinsics.checkNotNullParameter(act, "this$0");
        Intrinsics.checkNotNullParameter(codes, "$languageCodeArray");

        int selectedIndex = ((RadioGroup) act.findViewCached(R.id.rg_language)).getCheckedRadioButtonId();
        String chosenCode = codes[selectedIndex];
        Intrinsics.checkNotNullParameter(chosenCode, "code");

        // Only "ar" is labelled Arabic and every other code is announced as English. Example: the
        // code "fr" produces "English " followed by the language_selected string.
        boolean isArabic = Intrinsics.areEqual(chosenCode, "ar");
        String languageLabel = isArabic ? "Arabic" : "English";
        String message = languageLabel + " " + act.getString(R.string.language_selected);

        CustomToast.makeCustomToast(AppActivity.getAppContext(), message, 2000, 1).show();

        String newValue = chosenCode;
        Intrinsics.checkNotNullParameter(newValue, "value");
        // Without an editor the code is not saved, but the toast has already been shown and
        // applyLanguage still runs.
        if (PrefsHolder.editor != null) {
            PrefsHolder.editor.putString("language", newValue);
        }
        if (PrefsHolder.editor != null) {
            PrefsHolder.editor.apply();
        }

        // The flag is set before applyLanguage, so any code reading it during that call already
        // sees true.
        act.fromDashboard = true;

        LocaleUtils.INSTANCE.applyLanguage(act);
    }
}
