/*
 * Shows a settings screen built from an XML resource and keeps each entry's summary in step with
 * its stored value. onCreatePreferences reads the stored values, resets list entries whose stored
 * value is not among their choices, writes summaries with units and registers the fragment as
 * change listener. onPreferenceChange then rewrites a summary whenever a value is edited.
 * onDisplayPreferenceDialog replaces the stock editors with custom dialogs for four text keys and
 * for every list entry, and falls back to the default dialog otherwise. Ads are hidden while the
 * screen is visible.
 */
package ru.dorvevik.vape.fragments

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.preference.EditTextPreference
import android.support.v7.preference.ListPreference
import android.support.v7.preference.Preference
import android.support.v7.preference.PreferenceFragmentCompat
import android.support.v7.preference.PreferenceManager
import ru.dorvevik.vape.MainActivity
import ru.dorvevik.vape.R
import ru.dorvevik.vape.dialogs.ListDialogPreference
import ru.dorvevik.vape.dialogs.NumbDialogPreference

class FragmentDefault : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener {

    companion object {
        fun newInstance(): FragmentDefault {
            return FragmentDefault()
        }
    }

    override fun onStart() {
        super.onStart()
        (activity as MainActivity).showADS(false)
    }

    override fun onStop() {
        super.onStop()
        (activity as MainActivity).showADS(true)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        (context as Activity).setTitle(resources.getString(R.string.default_settings))
        setPreferencesFromResource(R.xml.default_settings, rootKey)
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        val divWater = findPreference("division_value") as ListPreference
        val divNic = findPreference("division_nic_value") as ListPreference
        val maxNic = findPreference("max_nic_value") as EditTextPreference
        val vgDense = findPreference("vg_density") as EditTextPreference
        val pgDense = findPreference("pg_density") as EditTextPreference
        val drops = findPreference("drops") as EditTextPreference
        val currency = findPreference("currency") as EditTextPreference

        // If the stored value is not one of the list's values, findIndexOfValue gives -1 and the
        // fourth choice (index 3) is selected; the "10" default applies only when the key has
        // never been stored.
        if (divWater.findIndexOfValue(sharedPrefs.getString(divWater.key, "10")) == -1 || divWater.entry == null) {
            divWater.setValueIndex(3)
        }
        // This summary is built from the raw value plus a percent sign, while divNic below shows
        // the entry label instead.
        divWater.summary = divWater.value + getString(R.string.percent)
        divWater.onPreferenceChangeListener = this

        if (divNic.findIndexOfValue(sharedPrefs.getString(divNic.key, "1")) == -1 || divNic.entry == null) {
            divNic.setValueIndex(2)
        }
        divNic.summary = divNic.entry
        divNic.onPreferenceChangeListener = this

        // The fallback strings "20", "1.26", "1.04" and "30" affect only the summary text; nothing
        // is written back to storage here.
        maxNic.summary = sharedPrefs.getString(maxNic.key, "20") + " " + resources.getString(R.string.settings_nicotine_mg)
        maxNic.onPreferenceChangeListener = this

        vgDense.summary = sharedPrefs.getString(vgDense.key, "1.26") + " " + resources.getString(R.string.settings_density_gr_cm3)
        vgDense.onPreferenceChangeListener = this

        pgDense.summary = sharedPrefs.getString(pgDense.key, "1.04") + " " + resources.getString(R.string.settings_density_gr_cm3)
        pgDense.onPreferenceChangeListener = this

        drops.summary = sharedPrefs.getString(drops.key, "30")
        drops.onPreferenceChangeListener = this

        // With no stored currency, the summary ends in a single space.
        val valueCurr = sharedPrefs.getString(currency.key, " ")
        currency.summary = getString(R.string.current_currency) + " " + valueCurr
        currency.onPreferenceChangeListener = this
    }

    override fun onDisplayPreferenceDialog(preference: Preference?) {
        if (preference == null) return

        // Stays null for text keys not listed below, which sends them to the default dialog at the
        // end.
        var dialogFragment: DialogFragment? = null
        if (preference is EditTextPreference) {
            preference.key?.let {
                dialogFragment = when (it) {
                    "max_nic_value" -> {
                        // The four text keys differ only in the boolean, float and integer
                        // arguments: max_nic_value and drops pass true, with 3.0f/4 and 1.0f/2,
                        // and both densities pass false with 1.0f/4. Their meaning is defined by
                        // NumbDialogPreference.
                        NumbDialogPreference.newInstance(it, "0", true, 3.0f,
                                4,
                                preference.title.toString(),
                                resources.getString(R.string.enter_max_value_nicotine_scale))
                    }
                    "vg_density" -> {
                        NumbDialogPreference.newInstance(it, "0", false, 1.0f,
                                4,
                                preference.title.toString(),
                                resources.getString(R.string.enter_density_vg))
                    }
                    "pg_density" -> {
                        NumbDialogPreference.newInstance(it, "0", false, 1.0f,
                                4,
                                preference.title.toString(),
                                resources.getString(R.string.enter_density_pg))
                    }
                    "drops" -> {
                        NumbDialogPreference.newInstance(it, "0", true, 1.0f,
                                2,
                                preference.title.toString(),
                                resources.getString(R.string.enter_count_drops_in_ml))
                    }
                    else -> null
                }
            }
        }
        // Applies to any ListPreference, whatever its key.
        if (preference is ListPreference) {
            dialogFragment = ListDialogPreference.newInstance(preference.key)
        }

        dialogFragment?.apply {
            // The tag is the one PreferenceFragmentCompat uses for its own dialogs; if no dialog
            // was chosen, the elvis branch lets the superclass show its standard one.
            setTargetFragment(this@FragmentDefault, 0)
            show(this@FragmentDefault.fragmentManager,
                    "android.support.v7.preference.PreferenceFragment.DIALOG")
        } ?: super.onDisplayPreferenceDialog(preference)
    }

    /**
     * Always returns true, so every edit is saved. These summaries use literal " mg" and " g/cm3"
     * rather than the resource strings used at creation, and division_nic_value switches from the
     * entry label to the raw value.
     */
    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        when (preference?.key) {
            "division_value" -> {
                preference?.summary = newValue.toString() + getString(R.string.percent)
            }
            "currency" -> {
                preference?.summary = getString(R.string.current_currency) + " " + newValue
            }
            "drops" -> {
                preference?.summary = newValue.toString()
            }
            "max_nic_value", "division_nic_value" -> {
                preference?.summary = newValue.toString() + " mg"
            }
            "vg_density", "pg_density" -> {
                preference?.summary = newValue.toString() + " g/cm3"
            }
        }
        return true
    }
}
