/*
 * Lists bases by name only, one row per base with no extra row, and sends a tap on a row to
 * OnClickBasesList.onClickEdit with that base. Each holder gives its whole row as the foreground
 * view that RecyclerItemTouchHelper works with for swipes.
 */
package ru.dorvevik.vape.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import ru.dorvevik.vape.OnClickBasesList
import ru.dorvevik.vape.R
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.helpers.RecyclerItemTouchHelper

class FlavorRecyclerAdapter(private val bases: List<AppBase>,
                            private val pushListener: OnClickBasesList) : RecyclerView.Adapter<FlavorRecyclerAdapter.ViewHolder>() {

    class ViewHolder : RecyclerView.ViewHolder, RecyclerItemTouchHelper.ViewHolderForSwipe {

        override val viewForeground: RelativeLayout

        val name: TextView

        val allItemField: RelativeLayout

        constructor(view: View) : super(view) {
            name = view.findViewById<TextView>(R.id.name)!!

            allItemField = view.findViewById<RelativeLayout>(R.id.allItemField)!!
            // The swipe foreground is the same view as the clickable row, so the whole row is the
            // view that gets swiped.
            viewForeground = allItemField
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_fragment_flavors, parent, false)
        val viewHolder = ViewHolder(view)

        viewHolder.allItemField.setOnClickListener {
            // The position is read when the click happens, so the listener set once per holder
            // stays correct after moves. A row with no position (removed, or before the next layout)
            // ignores the tap.
            if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // The base is looked up by the current position, so after items move the tap still
            // goes to the base now shown in this row.
            pushListener.onClickEdit(bases[viewHolder.adapterPosition])
        }

        return viewHolder
    }

    override fun getItemCount(): Int {
        return bases.size
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val base = bases[position]
        holder.name.text = base.name
    }
}
