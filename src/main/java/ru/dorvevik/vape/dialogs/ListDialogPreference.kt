/*
 * Turns the support list-preference dialog's title into a custom view. The preference key travels
 * in the fragment arguments, and when the builder is prepared the title text is copied from the
 * matching DialogPreference on the target fragment.
 */
package ru.dorvevik.vape.dialogs

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.preference.DialogPreference
import android.support.v7.preference.ListPreferenceDialogFragmentCompat
import android.view.View
import android.widget.TextView

import ru.dorvevik.vape.R

class ListDialogPreference : ListPreferenceDialogFragmentCompat() {

    companion object {
        fun newInstance(key: String): ListDialogPreference {
            val fragment = ListDialogPreference()
            val bundle = Bundle()

            bundle.putString("key", key)

            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder?) {
        super.onPrepareDialogBuilder(builder)

        val view = View.inflate(context!!, R.layout.dialog_title, null)
        val fragment = targetFragment as DialogPreference.TargetFragment
        val key = arguments?.getString("key")

        // With no key in the arguments the builder keeps its own title. The target fragment must
        // implement DialogPreference.TargetFragment for the cast above to succeed.
        if (key != null) {
            view.findViewById<TextView>(R.id.title).text =
                (fragment.findPreference(key) as DialogPreference).dialogTitle
            builder?.setCustomTitle(view)
        }
    }
}
