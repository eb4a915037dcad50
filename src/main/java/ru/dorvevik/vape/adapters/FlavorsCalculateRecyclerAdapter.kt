/*
 * Shows one editable amount per flavour in flavorsMap, and writes what the user types straight
 * back into the map. Each holder owns one MyCustomEditTextListener; onBindViewHolder tells it
 * which position it now stands for. The listener is attached to the EditText when the row is
 * attached to the window and removed on detach, so only rows on screen write into the map. Typed
 * text is parsed and clamped to 0..99 before it is stored.
 */
package ru.dorvevik.vape.adapters

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import ru.dorvevik.vape.R
import ru.dorvevik.vape.getElementByIndex
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.helpers.RecyclerItemTouchHelper

class FlavorsCalculateRecyclerAdapter(private val flavorsMap: LinkedHashMap<AppBase, Float>) : RecyclerView.Adapter<FlavorsCalculateRecyclerAdapter.ViewHolder>() {

    inner class MyCustomEditTextListener : TextWatcher {
        /**
         * Stays null until the first bind, and until then typed text is not written to the map.
         */
        private var position: Int? = null

        fun updatePosition(p: Int) {
            position = p
        }

        // Parses the typed amount and clamps it to 0..99
        private fun correctValue(value: CharSequence?): Float {
            if (value == null) {
                return 0F
            }
            if (value.isEmpty()) {
                return 0F
            }
            // A leading dot gets a zero in front, for example ".5" becomes "0.5" and is stored as
            // 0.5.
            var stringValue = if (value.subSequence(0, 1).toString() == ".") "0$value" else value.toString()

            // Example: "150" gives 99, and "12.5" is kept as 12.5.
            return if (stringValue.toFloat() > 99F) {
                99F
            } else if (stringValue.toFloat() < 0F) {
                0F
            } else {
                stringValue.toFloat()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            if (position != null) {
                val value = correctValue(s)
                // The key is found again from the stored position on every change, and its value
                // is replaced with the clamped number.
                val element: AppBase = flavorsMap.getElementByIndex(position!!)
                flavorsMap[element] = value

            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_flavors_in_calc, parent, false)
        // A new listener for each holder, so updatePosition on one row never redirects the writes
        // of another row.
        val listener = MyCustomEditTextListener()
        return ViewHolder(view, listener)

    }

    override fun getItemCount(): Int {
        return flavorsMap.size
    }


    class ViewHolder(view: View, val listener: MyCustomEditTextListener) : RecyclerView.ViewHolder(view), RecyclerItemTouchHelper.ViewHolderForSwipe {
        val name: TextView = view.findViewById<TextView>(R.id.name)!!

        val allItemField: RelativeLayout = view.findViewById<RelativeLayout>(R.id.allItemField)!!

        val countFlavor: EditText = view.findViewById<EditText>(R.id.value_flavor)!!

        override val viewForeground: RelativeLayout

        val viewBackground: RelativeLayout

        init {
            viewForeground = view.findViewById<RelativeLayout>(R.id.view_foreground)!!
            viewBackground = view.findViewById<RelativeLayout>(R.id.view_background)!!
        }

        fun enableTextWatcher() {
            // Called from onViewAttachedToWindow, so the watcher is only active while the row is
            // attached.
            countFlavor.addTextChangedListener(listener)
        }

        fun disableTextWatcher() {
            // Called on detach, so a holder that is off screen or waiting to be reused stops
            // writing into the map.
            countFlavor.removeTextChangedListener(listener)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val element = flavorsMap.getElementByIndex(position)

        // Updated before setText, so any change fired by setText, or by later typing, is written
        // to this position's key.
        holder.listener.updatePosition(position)
        holder.name.text = element.name
        // When the holder is bound while detached, its watcher is not attached, so this setText
        // does not write back into the map.
        holder.countFlavor.setText(flavorsMap[element]!!.toString())

        // Only the last row takes focus, and all other rows give it up when bound.
        if (position + 1 == itemCount) {
            holder.countFlavor.requestFocus()
        } else {
            holder.countFlavor.clearFocus()
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.enableTextWatcher()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.disableTextWatcher()
    }

}
