package app.listeners;

import android.widget.RadioGroup;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.AppLanguageActivity;
import com.velbevel.super4k.R;

import app.core.CustomToast;
import app.core.LocaleUtils;
import app.query.PrefsHolder;

/**
 * Stores the chosen language code, confirms it with a toast, then re-applies the locale to the
 * activity.
 */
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

        u.d_2.e(act, "this$0");
        u.d_2.e(codes, "$languageCodeArray");

        int selectedIndex = ((RadioGroup) act.findCachedView(R.id.rg_language)).getCheckedRadioButtonId();
        String chosenCode = codes[selectedIndex];
        u.d_2.e(chosenCode, "code");

        boolean isArabic = u.d_2.a(chosenCode, "ar");
        // Every code except "ar" is labelled English in the toast, but the code itself is saved
        // unchanged.
        String languageLabel = isArabic ? "Arabic" : "English";
        String message = languageLabel + " " + act.getString(R.string.language_selected);

        CustomToast.makeCustomToast(AppActivity.getAppContext(), message, 2000, 1).show();

        String newValue = chosenCode;
        u.d_2.e(newValue, "value");
        if (PrefsHolder.editor != null) {
            PrefsHolder.editor.putString("language", newValue);
        }
        if (PrefsHolder.editor != null) {
            PrefsHolder.editor.apply();
        }

        // Set before applyLanguage runs, so the activity already carries the flag when the locale
        // is applied.
        act.fromDashboard = true;

        LocaleUtils.applyLanguage(act);
    }
}
