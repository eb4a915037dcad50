/*
 * Describes a selectable app language by display name, language and country codes and a flag name,
 * and builds a Locale from the codes. The companion fills a shared list of ten languages the first
 * time languageList is read, and findLanguage searches that list for an exact code pair.
 */
package ru.dorvevik.vape.datas

import java.util.Locale

class Language(val name: String, val codeLang: String, val codeCountry: String, val flag: String) {
    override fun toString(): String {
        // Returns the locale's display name rendered in the current default locale, not the name
        // field.
        return locale.displayName
    }

    val locale: Locale
        get() = if (codeCountry != "" && codeLang != "") {
            Locale(codeLang, codeCountry)
        } else Locale.getDefault()

    companion object {
        // Shared cache, filled lazily by languageList.
        private val listLanguage = ArrayList<Language>()

        fun findLanguage(language: String?, country: String?): Language? {

            // Iterates languageList rather than listLanguage so the list is populated first;
            // returns null when there is no exact match, including when either argument is null.
            for (i in languageList) {
                if (i.codeLang == language && i.codeCountry == country) {
                    return i
                }
            }
            return null
        }


        val defaultLanguage: Language
            get() = Language("English (US)", "en", "US", "ic_flag_usa")

        val languageList: List<Language>
            get() {
                // Populates only when empty, so the list is built once and keeps this order.
                if (listLanguage.size == 0) {
                    listLanguage.add(Language("Русский", "ru", "RU", "ic_flag_russia"))
                    listLanguage.add(Language("Український", "uk", "UA", "ic_flag_ukraine"))
                    listLanguage.add(Language("English (US)", "en", "US", "ic_flag_usa"))
                    listLanguage.add(Language("English (GB)", "en", "GB", "ic_flag_england"))
                    listLanguage.add(Language("Ελληνικά", "el", "GR", "ic_flag_greek"))
                    listLanguage.add(Language("Deutsch", "de", "DE", "ic_flag_germany"))
                    listLanguage.add(Language("Français", "fr", "FR", "ic_flag_france"))
                    listLanguage.add(Language("Italiano", "it", "IT", "ic_flag_italy"))
                    listLanguage.add(Language("Português", "pt", "PT", "ic_flag_portugal"))
                    listLanguage.add(Language("Español", "es", "ES", "ic_flag_spain"))
                }
                return listLanguage
            }
    }
}
