/*
 * Stores app settings in the default SharedPreferences of the given context and exposes them as
 * typed properties and methods. Every setter writes through its own editor with apply(), so the
 * next read sees the new value at once while the disk write happens in the background. The
 * rate-request check isVoteRun combines three keys: the first-request flag, the never-again flag
 * and the time of the last request, which callers record with setLastRequestVote. The set-valued
 * getters turn boolean switches into small integer codes and build a new set on each read.
 */
package ru.dorvevik.vape.helpers

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import ru.dorvevik.vape.datas.Language
import ru.dorvevik.vape.getCurrentTime
import java.util.HashSet
import java.util.Locale

class AppSharedPreferences(private val context: Context) {
    private val mainPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    fun showWhatNew(): Boolean {
        // A missing key reads as 0, so a fresh install gets true; once setLastWhatNew stores 18
        // this returns false.
        return mainPreferences.getInt("what_new_version", 0) < 18
    }

    fun setLastWhatNew() {
        mainPreferences.edit().putInt("what_new_version", 18).apply()
    }

    //Режим вывода колонки в таблице результатов
    val columnsResultsTable: Set<Int>
        get() {
            // Codes 1 to 4 follow the use_drops, use_gr, use_ml and use_unit switches in that
            // order; all default to on, so with nothing stored the set is {1, 2, 3, 4}.
            val resultColumn = HashSet<Int>()
            if (mainPreferences.getBoolean("use_drops", true)) {
                resultColumn.add(1)
            }
            if (mainPreferences.getBoolean("use_gr", true)) {
                resultColumn.add(2)
            }
            if (mainPreferences.getBoolean("use_ml", true)) {
                resultColumn.add(3)
            }
            if (mainPreferences.getBoolean("use_unit", true)) {
                resultColumn.add(4)
            }
            return resultColumn
        }

    fun isVoteRun(): Boolean {
        // && binds tighter than ||, so this reads first-request OR (not opted out AND silence
        // over); isNeverVoteBefore always runs first and clears its flag, so only the very first
        // call can be true through it.
        return isNeverVoteBefore() || !isNeverVote() && isTimeSilenceOver()
    }

    //прошло семь дней с последнего запроса
    private fun isTimeSilenceOver(): Boolean {
        // With no stored request the fallback is getCurrentTime(1); the result is true only when
        // getCurrentTime(-7) is strictly greater than the stored value.
        val lastRequestDataLong = mainPreferences.getLong("dateLastRequest", getCurrentTime(1))

        return getCurrentTime(-7) - lastRequestDataLong > 0
    }

    //пользователь отказался от повторных запросов оценки
    private fun isNeverVote(): Boolean {
        return mainPreferences.getBoolean("NeverVotingAgain", false)
    }

    //до этого приложение НЕ запускалось в принципе (нажатие кнопок НЕ ВАЖНО)
    //т.е. если запрос например был показан и пользователь нажал "Позже" (отложить на 7 дней)
    //то считается что это уже не первый запуск
    private fun isNeverVoteBefore(): Boolean {
        // The flag is read before it is cleared, so this call still returns true once and every
        // later call returns false.
        val isFirstRequest = mainPreferences.getBoolean("firstRequest", true)
        setFirstRequestVote()
        return isFirstRequest
    }



    //отмечаем время последнего запроса оценки
    fun setLastRequestVote() {
        val mEditor = mainPreferences.edit()
        mEditor.putLong("dateLastRequest", getCurrentTime())
        mEditor.apply()
    }

    fun setFirstRequestVote() {
        val mEditor = mainPreferences.edit()
        mEditor.putBoolean("firstRequest", false)
        mEditor.apply()
    }

    /**
     * Uses the same key as isNeverVote, so setting this to true leaves isVoteRun depending only on
     * the first-request flag.
     */
    var neverRateAgain: Boolean
        get() = mainPreferences.getBoolean("NeverVotingAgain", false)
        set(value) = mainPreferences.edit().putBoolean("NeverVotingAgain", value).apply()

    var firstStart: Boolean
        get() = mainPreferences.getBoolean("first_start", true)
        set(value) = mainPreferences.edit().putBoolean("first_start", value).apply()

    var fullVersion: Boolean
        get() = mainPreferences.getBoolean("full_ver", false)
        set(value) = mainPreferences.edit().putBoolean("full_ver", value).apply()

    //счетчик открытых рецептов
     var countRecipeOpenSpace: Int
        get() = mainPreferences.getInt("count_open_recipe_space", 5)
        set(value) = mainPreferences.edit().putInt("count_open_recipe_space", value).apply()

    //Использовать стоимость на продукты
     val usePrices: Boolean
        get() = mainPreferences.getBoolean("use_price", true)

    //Валюта
      fun getCurrency(): String = mainPreferences.getString("currency", " ") ?: " "

     /**
      * Pairs with getCurrency, which falls back to a single space when the key is missing or reads
      * as null.
      */
     fun setCurrency(value: String) = mainPreferences.edit().putString("currency", value).apply()

    //Страна и локаль
     var localeApp : Locale?
        get() {
            val country = mainPreferences.getString("countryLocale", "")
            val language = mainPreferences.getString("languageLocale", "")
            // When Language.findLanguage finds no match the property is null, which
            // MyContextWrapper.wrap treats as having no stored locale.
            val appLocale = Language.findLanguage(language, country)
            return appLocale?.locale
        }
        set(value) {
            // Assigning null writes nothing, so any previously stored locale stays in place;
            // country and language go into a single edit.
            value?.let {
                val edit = mainPreferences.edit()
                edit.putString("countryLocale", it.country)
                edit.putString("languageLocale", it.language)
                edit.apply()
            }
        }

    //Используемые чистые компоненты
    val switchPureBase:Set<Int>
        get() {
            // Codes 1 and 2 default to on and code 3 to off, so with nothing stored the set is {1,
            // 2}.
            val resultSwitch = HashSet<Int>()
            if (mainPreferences.getBoolean("use_pure_pg", true)){
                resultSwitch.add(1) }
            if (mainPreferences.getBoolean("use_pure_vg", true)) {
                resultSwitch.add(2) }
            if (mainPreferences.getBoolean("use_pure_ad", false)) {
                resultSwitch.add(3) }
            return resultSwitch
        }


    //SharedPrefenses
    fun getStringParam(key: String, default :String = ""): String {
        // The elvis operator applies the default again, so the result stays non-null whatever the
        // platform call returns.
        return mainPreferences.getString(key, default) ?: default
    }

    fun setStringParam(key: String, value: String) {
        val editor = mainPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getBooleanParam(key: String, defaultValue :Boolean = false): Boolean {
        return mainPreferences.getBoolean(key, defaultValue)
    }

    fun setBooleanParam(key: String, value: Boolean) {
        val editor = mainPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    //SharedPrefenses
    private fun getIntParam(key: String, defaultValue :Int = 0): Int {
        return mainPreferences.getInt(key, defaultValue)
    }

    private fun setIntParam(key: String, value: Int) {
        val editor = mainPreferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun getFloatParam(key: String, defaultValue :Float = 0f): Float {
        return mainPreferences.getFloat(key, defaultValue)
    }

    fun setFloatParam(key: String, value: Float) {
        val editor = mainPreferences.edit()
        editor.putFloat(key, value)
        editor.apply()
    }
}
