/*
 * Reads the stored "language" code and applies it as the default locale and to the resources of
 * both the given context and the application. It falls back to "ar" when the key or the preference
 * holder is missing.
 */
package app.core

import android.content.Context
import android.content.res.Configuration
import app.query.PrefsHolder
import java.util.Locale

object LocaleUtils {

    /**
     * A null context throws at the !! below, after the preference has been read.
     */
    fun applyLanguage(context : Context?) {

        val languageCode = PrefsHolder.prefs?.getString("language", "ar") ?: "ar"

        //set language
        val resources = context!!.resources
        val appResources = context.applicationContext.resources

        val locale = Locale(languageCode)
        Locale.setDefault(locale)

        val config = Configuration()
        config.locale = locale
        resources.updateConfiguration(config, resources.displayMetrics)
        appResources.updateConfiguration(config, resources.displayMetrics)

        val newConfig = resources.configuration
        newConfig.setLocale(locale)
        context.applicationContext.createConfigurationContext(newConfig)
        context.createConfigurationContext(newConfig)
    }
}
