/*
 * Shows a list of flavors in a RecyclerView and gathers the ones the user picks. The adapter
 * reports each pick or unpick through onAddFlavor and onRemoveFlavor, which edit a set. OK hands
 * that set to the listener before dismissing; cancel dismisses without a call. Any dismissal drops
 * the listener.
 */
package ru.dorvevik.vape.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import ru.dorvevik.vape.R
import ru.dorvevik.vape.adapters.SelectFlavorsAdapter
import ru.dorvevik.vape.datas.AppBase

class DialogFlavorSelect : DialogFragment(), SelectFlavorsAdapter.SelectFlavorListener {

    private var listener: OnSelectFlavor? = null
    private val flavors = ArrayList<AppBase>()
    /**
     * A set, so picking the same flavor twice keeps one entry, as decided by AppBase equality.
     */
    private val selectFlavors = HashSet<AppBase>()
    private val recyclerAdapter = SelectFlavorsAdapter(flavors, this)

    companion object {
        fun newInstance(): DialogFlavorSelect {
            return DialogFlavorSelect()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // request a window without the title
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_flavors_select, null)
        view.findViewById<TextView>(R.id.title).text = resources.getString(R.string.flavor_select)
        view.findViewById<RecyclerView>(R.id.list_of_flavors).layoutManager = LinearLayoutManager(view.context)
        view.findViewById<RecyclerView>(R.id.list_of_flavors).adapter = recyclerAdapter

        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { closeDialog() }
        view.findViewById<TextView>(R.id.btn_ok).setOnClickListener { onClickOk() }

        return view
    }

    fun setFragmentListener(l: OnSelectFlavor) {
        listener = l
    }

    /**
     * Refills the list handed to the adapter instead of replacing it.
     */
    fun setFlavorsList(flavorList: List<AppBase>) {
        flavors.apply {
            clear()
            addAll(flavorList)
        }
    }

    interface OnSelectFlavor {
        fun onAddFlavors(selectFlavors: Set<AppBase>)
    }

    override fun onAddFlavor(flavor: AppBase) {
        selectFlavors.add(flavor)
    }

    override fun onRemoveFlavor(flavor: AppBase) {
        selectFlavors.remove(flavor)
    }

    private fun onClickOk() {
        // The set itself is passed, not a copy.
        listener?.let { it.onAddFlavors(selectFlavors) }
        dismiss()
    }

    private fun closeDialog() {
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // After any dismissal, a reused dialog needs setFragmentListener again before OK reports
        // anything.
        listener = null
    }
}
