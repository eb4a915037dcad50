/*
 * Checks the rules that AppSharedPreferences builds on the default shared preferences: which
 * result columns and pure bases are on, when the what's-new overlay and the rating request show,
 * and how the app locale is stored. The file also tests Language lookup and MyContextWrapper. The
 * tests write raw keys through stored and read the results through pref's derived properties,
 * since both use the same store.
 */
package ru.dorvevik.vape

import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.dorvevik.vape.datas.Language
import ru.dorvevik.vape.helpers.AppSharedPreferences
import ru.dorvevik.vape.helpers.MyContextWrapper
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PreferencesRulesTest {

    private val context = RuntimeEnvironment.getApplication()
    private val pref = AppSharedPreferences(context)
    private val stored = PreferenceManager.getDefaultSharedPreferences(context)

    @Test
    fun resultColumnsAndPureBasesFollowTheirSwitches() {
        // The defaults turn on columns 1 to 4 and pure bases 1 and 2.
        assertEquals(setOf(1, 2, 3, 4), pref.columnsResultsTable)
        assertEquals(setOf(1, 2), pref.switchPureBase)
        stored.edit().putBoolean("use_gr", false).putBoolean("use_unit", false)
            .putBoolean("use_pure_pg", false).putBoolean("use_pure_ad", true).apply()
        // With use_gr and use_unit off, columns 2 and 4 drop out.
        assertEquals(setOf(1, 3), pref.columnsResultsTable)
        // With use_pure_pg off, base 1 drops out; with use_pure_ad on, base 3 comes in.
        assertEquals(setOf(2, 3), pref.switchPureBase)
    }

    @Test
    fun whatNewShowsUntilThisVersionIsMarkedSeen() {
        assertTrue(pref.showWhatNew())
        stored.edit().putInt("what_new_version", 17).apply()
        // A value of 17 written by hand still shows the overlay; only the value written by
        // setLastWhatNew hides it.
        assertTrue(pref.showWhatNew())
        pref.setLastWhatNew()
        assertFalse(pref.showWhatNew())
    }

    @Test
    fun rateRequestComesBackAWeekAfterTheLastUnlessDeclined() {
        assertTrue(pref.isVoteRun())
        pref.setLastRequestVote()
        // Right after a request, no new one is due.
        assertFalse(pref.isVoteRun())
        // getCurrentTime(-8) moves the last request back far enough that another is due again.
        stored.edit().putLong("dateLastRequest", getCurrentTime(-8)).apply()
        assertTrue(pref.isVoteRun())
        pref.neverRateAgain = true
        // neverRateAgain wins over the timing.
        assertFalse(pref.isVoteRun())
    }

    @Test
    fun localeIsStoredAsOneOfTheLanguages() {
        assertNull(pref.localeApp)
        pref.localeApp = Locale("fr", "FR")
        assertEquals(Locale("fr", "FR"), pref.localeApp)
        // Setting null leaves the stored locale unchanged.
        pref.localeApp = null
        assertEquals(Locale("fr", "FR"), pref.localeApp)
        // A locale outside the list reads as none.
        pref.localeApp = Locale("fr", "CA")
        assertNull(pref.localeApp)
    }

    @Test
    fun findLanguageNeedsBothCodes() {
        assertEquals("English (GB)", Language.findLanguage("en", "GB")!!.name)
        assertEquals("Ελληνικά", Language.findLanguage("el", "GR")!!.name)
        // A code pair must match a listed language exactly; en-CA, a missing country, or empty
        // codes all give null.
        assertNull(Language.findLanguage("en", "CA"))
        assertNull(Language.findLanguage("en", null))
        assertNull(Language.findLanguage("", ""))
    }

    @Test
    fun contextWrapperAppliesTheStoredLocale() {
        // With no stored locale, the wrapper keeps the host's en-US.
        assertEquals(Locale("en", "US"), MyContextWrapper.wrap(context)!!.resources.configuration.locales[0])
        pref.localeApp = Locale("it", "IT")
        val wrapped = MyContextWrapper.wrap(context)!!
        assertEquals(Locale("it", "IT"), wrapped.resources.configuration.locales[0])
        // Wrapping with a stored locale also makes it the default locale; a null context gives
        // null.
        assertEquals(Locale("it", "IT"), Locale.getDefault())
        assertNull(MyContextWrapper.wrap(null))
    }
}
