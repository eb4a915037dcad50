/*
 * Callbacks for applying a Language locale, reacting to a language change, and the ads and info
 * actions.
 */
package ru.dorvevik.vape

import ru.dorvevik.vape.datas.Language

interface SettingActivityListener {
    fun setLocale(language: Language)
    fun onChangeLanguage()
    fun onAds()
    fun onInfo()
}
