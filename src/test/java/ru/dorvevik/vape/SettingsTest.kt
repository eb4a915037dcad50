/*
 * A Robolectric test that opens the default-settings page from the drawer and checks that every
 * expected preference key resolves. It then edits several values through their dialogs and reads
 * back both the stored value and the summary. Each dialog is found as the only
 * PreferenceDialogFragmentCompat in the fragment manager, so it must be closed before the next one
 * opens. Last, it opens the seeded recipe to check that the editor's range bars follow the stored
 * division and maximum.
 */
package ru.dorvevik.vape

import android.support.v7.app.AlertDialog
import android.support.v7.preference.PreferenceDialogFragmentCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.dorvevik.vape.customRange.RangeBar
import ru.dorvevik.vape.dialogs.ListDialogPreference
import ru.dorvevik.vape.dialogs.NumbDialogPreference
import ru.dorvevik.vape.fragments.FragmentDefault
import ru.dorvevik.vape.helpers.AppSharedPreferences

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun settingsStoreValuesWithSummariesAndReachTheEditor() {
        val activity = launchMain()
        activity.selectDrawerItem(R.id.nav_default)
        val settings = activity.page() as FragmentDefault
        assertEquals(activity.getString(R.string.default_settings), activity.title)
        // assertNotNull uses the key as its message, so a failure names the key that did not
        // resolve.
        for (key in listOf("division_value", "division_nic_value", "max_nic_value", "use_water", "use_drops", "use_gr",
                "use_ml", "use_unit", "use_pure_pg", "use_pure_vg", "use_pure_ad", "vg_density", "pg_density", "drops",
                "use_price", "currency")) assertNotNull(key, settings.findPreference(key))
        val fm = activity.supportFragmentManager
        // Gives null when no preference dialog is open, or when more than one is.
        fun dialog() = fm.fragments.filterIsInstance<PreferenceDialogFragmentCompat>().singleOrNull()

        // A division list: pick "10%" (index 4).
        settings.findPreference("division_value").performClick()
        idleMain()
        // performItemClick with position 4 acts as picking the fifth entry of the list.
        val list = dialog() as ListDialogPreference
        (list.dialog as AlertDialog).listView.performItemClick(null, 4, 4)
        idleMain()
        assertEquals("10%", settings.findPreference("division_value").summary)

        // Max nicotine: empty and under the minimum (3) keep the dialog open with their error.
        settings.findPreference("max_nic_value").performClick()
        idleMain()
        // The number dialog writes its errors into the error view and stays open until a value
        // passes.
        val numb = dialog() as NumbDialogPreference
        val value = numb.rootView.findViewById<EditText>(R.id.value_tv)
        val error = numb.rootView.findViewById<TextView>(R.id.error)
        // An empty value shows attention_3.
        value.setText("")
        numb.rootView.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(activity.getString(R.string.attention_3), error.text.toString())
        // 2 is below the minimum of 3, so the message is attention_2 formatted with 3.0f.
        value.setText("2")
        numb.rootView.findViewById<View>(R.id.btn_ok).performClick()
        idleMain()
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(String.format(activity.getString(R.string.attention_2), 3.0f), error.text.toString())
        assertTrue(numb.dialog.isShowing)
        // 30 passes: the dialog closes, and the value is stored as the string "30" with its
        // summary updated.
        value.setText("30")
        numb.rootView.findViewById<View>(R.id.btn_ok).performClick()
        idleMain()
        assertNull(dialog())
        val pref = AppSharedPreferences(activity)
        assertEquals("30", pref.getStringParam("max_nic_value"))
        assertEquals("30 " + activity.getString(R.string.settings_nicotine_mg), settings.findPreference("max_nic_value").summary)

        // A density takes decimals; a lone decimal point is no value.
        settings.findPreference("vg_density").performClick()
        idleMain()
        val density = dialog() as NumbDialogPreference
        // A lone "." gets the same attention_3 message as an empty value.
        density.rootView.findViewById<EditText>(R.id.value_tv).setText(".")
        density.rootView.findViewById<View>(R.id.btn_ok).performClick()
        assertEquals(activity.getString(R.string.attention_3), density.rootView.findViewById<TextView>(R.id.error).text.toString())
        // Cancel closes this dialog, so the next dialog() call finds only the currency one.
        density.rootView.findViewById<View>(R.id.btn_cancel).performClick()
        idleMain()

        // The currency, through the library's text dialog.
        settings.findPreference("currency").performClick()
        idleMain()
        val text = dialog() as PreferenceDialogFragmentCompat
        // The library's text dialog keeps its field at android.R.id.edit, and its positive button
        // saves the value.
        text.dialog.findViewById<EditText>(android.R.id.edit).setText("EUR")
        (text.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        assertEquals("EUR", pref.getCurrency())
        assertEquals(activity.getString(R.string.current_currency) + " EUR", settings.findPreference("currency").summary)

        // The recipe editor's bars follow the stored step and maximum.
        activity.selectDrawerItem(R.id.nav_recipes)
        // Taps the first recipe row, which opens it in the editor.
        activity.findViewById<RecyclerView>(R.id.recycler_view).row(0).findViewById<View>(R.id.allItemField).performClick()
        idleMain()
        // A 10% division gives 100 / 10 + 1 = 11 ticks. A maximum of 30 with 31 ticks fits a
        // nicotine step of 1.
        assertEquals(100 / 10 + 1, activity.findViewById<RangeBar>(R.id.range_pg_vg).tickCount)
        assertEquals("30", activity.findViewById<TextView>(R.id.max_nic).text)
        assertEquals(30 + 1, activity.findViewById<RangeBar>(R.id.range_nicotine).tickCount)
    }
}
