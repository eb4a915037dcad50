/*
 * Shows a confirmation dialog with a title, a message and optional cancel and OK buttons. Callers
 * set the texts through builder and the listener through setResultListener before the view is
 * built; onActivityCreated then applies them. OK can be swapped for a disabled text, and this is
 * stored so it survives until the view exists. On dismissal the listener is told positive only if
 * OK was pressed, and negative for any other way the dialog closes.
 */
package ru.dorvevik.vape.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import ru.dorvevik.vape.R
import ru.dorvevik.vape.requireView

class DialogConfirm : DialogFragment() {

    private var messageString: String = ""
    private var titleString: String = ""
    private var btnPositive: String? = null
    private var btnNegative: String? = null
    private var listener: ResultConfirmDialogListener? = null
    /**
     * onDismiss dereferences this with !!, so a listener is only useful once a code has been set
     * with it.
     */
    private var callBackCode: Int? = null
    /**
     * Stays true unless OK is pressed, so dismissing by cancel, back or an outside touch reports
     * negative.
     */
    private var cancelMode: Boolean = true
    private var isDisabledPositive = false
    private var textDisableButton = ""

    companion object {

        /**
         * Settings live in fields, not in this empty arguments bundle.
         */
        fun newInstance(): DialogConfirm {
            val fragment = DialogConfirm()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_confirm, null)
    }

    /**
     * Must be called before onActivityCreated, which is the only place the texts are shown; a null
     * label hides that button.
     */
    fun builder(message: String, btnN: String?, btnP: String?, title: String) {
        messageString = message
        btnNegative = btnN
        btnPositive = btnP
        titleString = title
    }

    /**
     * A null code sets nothing, keeping any earlier listener and code.
     */
    fun setResultListener(li: ResultConfirmDialogListener, code: Int?) {
        code?.let {
            listener = li
            callBackCode = it
        }
    }

    /**
     * The code defaults to 1.
     */
    fun setResultListener(li: ResultConfirmDialogListener) {
        listener = li
        callBackCode = 1
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.title).text = titleString
        requireView().findViewById<TextView>(R.id.message).text = messageString

        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        if (btnNegative == null) {
            requireView().findViewById<TextView>(R.id.btn_cancel).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.btn_cancel).text = btnNegative
        }

        if (btnPositive == null) {
            requireView().findViewById<TextView>(R.id.btn_ok).visibility = View.INVISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.btn_ok).text = btnPositive
        }
        // Applied after the labels so a disable requested before showing replaces the OK button.
        if (isDisabledPositive) {
            disabledPositive()
        } else {
            enabledPositive()
        }

        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener { onCancelClick() }
        requireView().findViewById<TextView>(R.id.btn_ok).setOnClickListener { onOkClick() }


    }

    /**
     * The flag and text are stored so onActivityCreated applies them; a dialog already showing is
     * updated at once.
     */
    fun setDisabledPositiveButton(text: String = "") {
        isDisabledPositive = true
        textDisableButton = text
        if (view != null) disabledPositive()
    }

    /**
     * Hides the OK button entirely and shows the stored disabled text in its place.
     */
    private fun disabledPositive() {
        if (requireView().findViewById<TextView>(R.id.btn_ok) != null) {
            requireView().findViewById<TextView>(R.id.btn_ok).visibility = View.GONE
        }
        if (requireView().findViewById<TextView>(R.id.btn_ok_disable_text) != null) {
            requireView().findViewById<TextView>(R.id.btn_ok_disable_text).apply {
                visibility = View.VISIBLE
                text = textDisableButton
            }
        }
    }

    private fun enabledPositive() {
        if (requireView().findViewById<TextView>(R.id.btn_ok) != null) {
            // A null label keeps the button hidden, as onActivityCreated set it.
            requireView().findViewById<TextView>(R.id.btn_ok).visibility = if (btnPositive == null) View.INVISIBLE else View.VISIBLE
        }
        if (requireView().findViewById<TextView>(R.id.btn_ok_disable_text) != null) {
            requireView().findViewById<TextView>(R.id.btn_ok_disable_text).apply {
                visibility = View.GONE
                // The text is also set while the view is hidden; setEnabledPositiveButton clears
                // it first.
                text = textDisableButton
            }
        }
    }

    fun setEnabledPositiveButton() {
        isDisabledPositive = false
        textDisableButton = ""
        enabledPositive()
    }

    private fun onCancelClick() {
        dismiss()
    }

    private fun onOkClick() {
        // Cleared before dismiss because onDismiss reads it to choose the callback.
        cancelMode = false
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        if (cancelMode) {
            listener?.onClickNegative(callBackCode!!)
        } else {
            listener?.onClickPositive(callBackCode!!)
        }
    }

    /**
     * Both callbacks receive the code given to setResultListener.
     */
    interface ResultConfirmDialogListener {
        fun onClickPositive(callBackCode: Int)
        fun onClickNegative(callBackCode: Int)
    }
}
