/*
 * Builds a context whose resources use the app's chosen locale: the one stored in
 * AppSharedPreferences if there is one, otherwise getCurrentLocale. wrap sets the JVM default
 * locale and writes the locale into the configuration with the setter that suits the API level. It
 * then either creates a new configuration context or updates the resources in place, and wraps the
 * result. The get helpers read the primary locale back using the same version split.
 */
package ru.dorvevik.vape.helpers

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import ru.dorvevik.vape.getCurrentLocale
import java.util.Locale

@Suppress("DEPRECATION")
class MyContextWrapper(base: Context) : ContextWrapper(base) {

    companion object {

        /**
         * Нужен для установки локали устройства в настройках приложения
         */
        @SuppressLint("ObsoleteSdkInt")
        fun wrap(context: Context?): ContextWrapper? {
            // A null context returns null, so callers have to handle a missing wrapper.
            if (context == null) return null
            var currentContext: Context = context

            // Берем из настроек или из текущих настроек
            val appLocaleStored = AppSharedPreferences(currentContext).localeApp
            val appLocale = appLocaleStored ?: getCurrentLocale(currentContext)

            val res = currentContext.resources
            val configuration = res.configuration
            // This changes the process-wide default locale, so formatting everywhere in the app
            // follows it, not only this context.
            Locale.setDefault(appLocale) // для даты и времени

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setSystemLocale(configuration, appLocale)
            }
            else{
                setSystemLocaleLegacy(configuration, appLocale)
            }
            // From API 17 on, the configured locale lives in a newly created context that is the
            // one wrapped; below that, the existing resources are updated in place and the
            // original context is wrapped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                currentContext = currentContext.createConfigurationContext(configuration)
            } else {
                res.updateConfiguration(configuration, currentContext.resources.displayMetrics)
            }

            return MyContextWrapper(currentContext)
        }

        @Suppress("DEPRECATION")
        @SuppressWarnings("deprecation")
        private fun getSystemLocaleLegacy(config: Configuration) : Locale {
            return config.locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun getSystemLocale(config: Configuration): Locale {
            // Index 0 is the primary locale in the configuration's locale list.
            return config.locales[0]
        }

        @Suppress("DEPRECATION")
        @SuppressWarnings("deprecation")
        private fun setSystemLocaleLegacy(config: Configuration, locale: Locale) {
            config.locale = locale
        }

        @TargetApi(Build.VERSION_CODES.N)
        fun setSystemLocale(config: Configuration, locale: Locale) {
            config.setLocale(locale)
        }

        /**
         * На всех API до 24 старый вид
         */
        fun getSystemLocaleAllVer(config: Configuration):Locale{
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                getSystemLocale(config)
            }else getSystemLocaleLegacy(config)
        }
    }
}
