/*
 * Shows AppBase flavors as a checkbox list and keeps the chosen ones in flavorSet, which starts
 * empty for each adapter. A tap on a row toggles that flavor. The listener hears onAddFlavor or
 * onRemoveFlavor first, then the set is updated and the row is rebound so onBindViewHolder draws
 * the matching checked or unchecked icon.
 */
package ru.dorvevik.vape.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import ru.dorvevik.vape.R
import ru.dorvevik.vape.datas.AppBase

class SelectFlavorsAdapter(private val flavors: ArrayList<AppBase>, private val listener: SelectFlavorListener) : RecyclerView.Adapter<SelectFlavorsAdapter.ViewHolder>() {

    private lateinit var ctx: Context
    /**
     * Membership uses AppBase's equals and hashCode, so two equal flavor objects count as one
     * selection.
     */
    private val flavorSet: HashSet<AppBase> = HashSet()

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameFlavor: TextView = view.findViewById(R.id.name_flavor)
        val selectFlavor: ImageView = view.findViewById(R.id.select_flavor)
        val allItemField: RelativeLayout = view.findViewById(R.id.allItemField)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_fragment_select_flavors, parent, false)
        val vh = ViewHolder(v)
        ctx = parent.context
        vh.allItemField.setOnClickListener {
            // adapterPosition is read when the tap happens, so a recycled holder toggles the row
            // it currently shows.
            toggleFlavor(vh.adapterPosition)
        }
        return vh
    }

    private fun toggleFlavor(position: Int) {
        val flavor = flavors[position]
        if (flavorSet.contains(flavor)) {
            listener.onRemoveFlavor(flavor)
            flavorSet.remove(flavor)
        } else {
            listener.onAddFlavor(flavor)
            flavorSet.add(flavor)
        }
        // Only this row is rebound, so its checkbox icon reflects the new state.
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = flavors.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = flavors[position]
        holder.nameFlavor.text = item.name

        if (flavorSet.contains(item)) {
            holder.selectFlavor.setImageDrawable(ru.dorvevik.vape.getDrawable(ctx, R.drawable.ic_checked_box))
        } else {
            holder.selectFlavor.setImageDrawable(ru.dorvevik.vape.getDrawable(ctx, R.drawable.ic_unchecked_box))
        }
    }

    /**
     * Callbacks fire once per toggle, before flavorSet changes, so during the call the set still
     * holds the previous state.
     */
    interface SelectFlavorListener {
        fun onAddFlavor(flavor: AppBase)
        fun onRemoveFlavor(flavor: AppBase)
    }
}
