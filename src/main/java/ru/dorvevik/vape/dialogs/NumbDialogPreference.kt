/*
 * Shows a number-entry dialog for a string preference, built from arguments that newInstance packs
 * and onCreate unpacks before onCreateDialog runs. The dialog inflates its own layout and fills
 * the field with the stored value or the default. It limits input to integers or decimals and to
 * maxLength characters, and wires its own OK and Cancel buttons. OK parses the text as a float and
 * shows an inline error for text that does not parse or falls below the minimum. Otherwise it asks
 * the preference's change listener, then writes the raw string to the default shared preferences
 * and dismisses.
 */
package ru.dorvevik.vape.dialogs

import android.app.Dialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.preference.PreferenceDialogFragmentCompat
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import ru.dorvevik.vape.R

class NumbDialogPreference : PreferenceDialogFragmentCompat() {
    /**
     * Kept so that onOkClick can read the field and fill the error view after onCreateDialog has
     * inflated the layout.
     */
    lateinit var rootView: View

    companion object {
        fun newInstance(key: String, defaultValue: String, isInt: Boolean, minValue: Float, maxLength: Int,
                        title: String, message: String): NumbDialogPreference {
            val fragment = NumbDialogPreference()
            val bundle = Bundle()

            bundle.putString("key", key)
            bundle.putString("default_value", defaultValue)
            bundle.putBoolean("type_value", isInt)
            bundle.putInt("max_length", maxLength)
            bundle.putString("dialog_title", title)
            bundle.putString("dialog_message", message)
            bundle.putFloat("min_value", minValue)

            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * These defaults hold only until onCreate copies the arguments; an absent key leaves mKey
     * empty, and setValue then writes nothing.
     */
    private var mKey: String = ""
    private var isIntType: Boolean = false
    private var maxLength = 10
    private var mDefault = ""
    private var mTitle = ""
    private var mMessage = ""
    private var mMinValue = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mKey = arguments!!.getString("key") ?: ""
        isIntType = arguments!!.getBoolean("type_value")
        maxLength = arguments!!.getInt("max_length")
        mDefault = arguments!!.getString("default_value") ?: ""
        mTitle = arguments!!.getString("dialog_title") ?: ""
        mMessage = arguments!!.getString("dialog_message") ?: ""
        mMinValue = arguments!!.getFloat("min_value")
    }

    /**
     * Left empty because saving happens in onOkClick through setValue, not through the built-in
     * positive-result path.
     */
    override fun onDialogClosed(positiveResult: Boolean) {}

    private fun setValue(value: String?) {
        if (mKey.isNotEmpty()) {
            // apply commits asynchronously, and the stored value is the entered text rather than a
            // parsed number.
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putString(mKey, value)
            editor.apply()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity!!
        val inflater = activity.layoutInflater

        rootView = inflater.inflate(R.layout.dialog_number_preference, null)

        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val value = preferences.getString(mKey, mDefault)

        rootView.findViewById<EditText>(R.id.value_tv).setText(value)

        // For the integer type only digits are accepted; otherwise a decimal point is also
        // allowed, so 2.5 can be typed.
        if (isIntType)
            rootView.findViewById<EditText>(R.id.value_tv).inputType = InputType.TYPE_CLASS_NUMBER
        else
            rootView.findViewById<EditText>(R.id.value_tv).inputType = InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER

        rootView.findViewById<EditText>(R.id.value_tv).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        rootView.findViewById<EditText>(R.id.value_tv).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            onFocusChange(v, hasFocus)
        }

        rootView.findViewById<TextView>(R.id.title).text = mTitle
        rootView.findViewById<TextView>(R.id.message).text = mMessage

        rootView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { onCancelClick() }
        rootView.findViewById<TextView>(R.id.btn_ok).setOnClickListener { onOkClick() }

        val builder = AlertDialog.Builder(activity)
        return builder.setView(rootView).create()
    }

    private fun onFocusChange(v: View, hasFocus: Boolean) {
        // Forces the soft keyboard to show once the field gains focus; losing focus changes
        // nothing.
        if (hasFocus) dialog?.window
            ?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    private fun onCancelClick() {
        dismiss()
    }

    /**
     * Called only after toFloatOrNull succeeded, so toFloat cannot throw here; with mMinValue 1,
     * input 0.5 returns true and the minimum error is shown.
     */
    private fun errorMinValue(value: String): Boolean {
        return value.toFloat() < mMinValue
    }

    private fun onOkClick() {
        val value: String = rootView.findViewById<EditText>(R.id.value_tv).text.toString()

        // Empty input, or a lone decimal point, shows an error and leaves the dialog open.
        if (value.toFloatOrNull() == null) {
            rootView.findViewById<TextView>(R.id.error).text =
                resources.getString(R.string.attention_3)
            rootView.findViewById<TextView>(R.id.error).visibility = View.VISIBLE
        } else if (errorMinValue(value)) {
            rootView.findViewById<TextView>(R.id.error).text =
                String.format(resources.getString(R.string.attention_2), mMinValue)
            rootView.findViewById<TextView>(R.id.error).visibility = View.VISIBLE
        } else {
            // If the listener rejects the value, nothing is saved, but the dialog still closes.
            if (preference.callChangeListener(value))
                setValue(value)

            dismiss()
        }
    }
}
