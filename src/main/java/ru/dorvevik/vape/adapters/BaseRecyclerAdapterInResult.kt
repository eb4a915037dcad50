/*
 * Shows a list of bases with one extra "new base" row at the end, and reports taps back through
 * OnClickBaseResultAdapter. onCreateViewHolder inflates each row, keeps the Context for later
 * binding and attaches click handlers that read the row's position when the tap happens.
 * onBindViewHolder fills either the new-base row or a base row, and marks the base row as selected
 * when useBases contains that base. After a tap on a base, every row is redrawn so the
 * highlighting follows useBases.
 */
package ru.dorvevik.vape.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ru.dorvevik.vape.R
import ru.dorvevik.vape.getColor
import ru.dorvevik.vape.getDrawable
import ru.dorvevik.vape.datas.AppBase

class BaseRecyclerAdapterInResult(private val bases: List<AppBase>, private val useBases: Set<AppBase>, private val pushListener: OnClickBaseResultAdapter) : RecyclerView.Adapter<BaseRecyclerAdapterInResult.ViewHolder>() {

    /**
     * Caches the views of one row; each lookup uses !!, so a layout missing any of these ids
     * throws when the holder is created.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        val name: TextView
        val basePG: TextView
        val baseVG: TextView
        val baseAD: TextView
        val baseNic: TextView
        val basePrice: TextView
        val baseDensity: TextView
        val picBase: ImageView
        val wrapParams: LinearLayout
        val allItemField: LinearLayout

        constructor(view: View) : super(view) {
            name = view.findViewById<TextView>(R.id.name)!!
            basePG = view.findViewById<TextView>(R.id.base_pg)!!
            baseVG = view.findViewById<TextView>(R.id.base_vg)!!
            baseAD = view.findViewById<TextView>(R.id.base_ad)!!
            baseNic = view.findViewById<TextView>(R.id.base_nic)!!
            basePrice = view.findViewById<TextView>(R.id.base_price)!!
            baseDensity = view.findViewById<TextView>(R.id.base_density)!!
            picBase = view.findViewById<ImageView>(R.id.icon_base)!!
            wrapParams = view.findViewById<LinearLayout>(R.id.wrap_params)!!
            allItemField = view.findViewById<LinearLayout>(R.id.allItemField)!!
        }
    }

    /**
     * Set in onCreateViewHolder and read in onBindViewHolder; RecyclerView always creates a holder
     * before binding it, so the read comes after the write.
     */
    private lateinit var context: Context

    /**
     * Appended to the price text at bind time, so a new value only appears in rows that are bound
     * again.
     */
    var currency = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_bases_fragment_result, parent, false)
        val viewHolder = ViewHolder(view)
        this.context = parent.context

        viewHolder.allItemField.setOnClickListener {

            // adapterPosition is read at click time, so it follows rows that have moved since the
            // holder was created. A row with no position (before the next layout) ignores the tap.
            if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // The last position is the extra row, so a tap there asks to edit a new base by
            // passing null instead of selecting a base.
            if (isNewBase(viewHolder.adapterPosition)){
                pushListener.onEditBase(null)
            }else{
                pushListener.onSelectBase(bases[viewHolder.adapterPosition])
                // Rebinds every row, not just this one, because any row's selected look depends on
                // what useBases holds after the listener runs.
                notifyDataSetChanged()
            }
        }

        viewHolder.allItemField.setOnLongClickListener {
            // isNewBase(-1) is false, so the second test is what keeps a row with no position out;
            // the extra row has nothing to edit on a long press.
            if (!isNewBase(viewHolder.adapterPosition) && viewHolder.adapterPosition != RecyclerView.NO_POSITION){
                pushListener.onEditBase(bases[viewHolder.adapterPosition])
            }
            // Returning true consumes the long press, so a click is not also delivered.
            true
        }

        return viewHolder
    }

    // One extra item at the end is used to add a new base
    override fun getItemCount(): Int {
        // Example: with 3 bases the count is 4, and position 3 is the new-base row.
        return bases.size + 1
    }

    private fun isNewBase(position: Int): Boolean {
        // True only for the extra row at index bases.size, because getItemCount is exactly one
        // larger.
        return position >= bases.size
    }

    private fun setImageBase(view: ImageView, base: AppBase) {
        // Made visible again because a recycled holder may have last shown the new-base row, which
        // hides this icon.
        view.visibility = View.VISIBLE
        if (base.nic > 0) {
            view.setImageResource(R.drawable.ic_base_icon_nicotine_grey_mini)
        } else {
            view.setImageResource(R.drawable.ic_base_icon_simple_grey_mini)
        }
    }

    /**
     * Holders are recycled between the two row kinds, so each branch sets background, colours and
     * visibility in full rather than relying on what was there before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (isNewBase(position)) {
            holder.picBase.visibility = View.GONE
            // INVISIBLE rather than GONE, so the parameter block still takes up its space and the
            // new-base row keeps the same layout as the others.
            holder.wrapParams.visibility = View.INVISIBLE
            holder.name.text = "Новая база"
            holder.name.setTextColor(getColor(context, R.color.color_coal))
            holder.allItemField.background = getDrawable(context, R.drawable.nic_base_item_newbase)

        }else{
            holder.wrapParams.visibility = View.VISIBLE
            val base = bases[position]
            setImageBase(holder.picBase, base)
            holder.name.text = base.name
            holder.basePG.text = "PG ${base.pg}%"
            holder.baseVG.text = "VG ${base.vg}%"
            holder.baseAD.text = "AD ${base.ad}%"
            holder.basePrice.text = "price ${base.price} $currency"
            holder.baseNic.text = "nic ${base.nic}%"
            holder.baseDensity.text = "density ${base.density}"

            // Membership decides the style: selected rows get the selected background and
            // colorPrimaryDark for all text, and other rows get coal text with a black name.
            if (useBases.contains(base)) {

                holder.allItemField.background = getDrawable(context, R.drawable.base_item_selected)
                holder.name.setTextColor(getColor(context, R.color.colorPrimaryDark))
                holder.basePG.setTextColor(getColor(context, R.color.colorPrimaryDark))
                holder.baseVG.setTextColor(getColor(context, R.color.colorPrimaryDark))
                holder.baseAD.setTextColor(getColor(context, R.color.colorPrimaryDark))
                holder.basePrice.setTextColor(getColor(context, R.color.colorPrimaryDark))
                holder.baseNic.setTextColor(getColor(context, R.color.colorPrimaryDark))
                holder.baseDensity.setTextColor(getColor(context, R.color.colorPrimaryDark))
            } else {
                holder.allItemField.background = getDrawable(context, R.drawable.nic_base_item)
                holder.name.setTextColor(getColor(context, R.color.color_black))
                holder.basePG.setTextColor(getColor(context, R.color.color_coal))
                holder.baseVG.setTextColor(getColor(context, R.color.color_coal))
                holder.baseAD.setTextColor(getColor(context, R.color.color_coal))
                holder.basePrice.setTextColor(getColor(context, R.color.color_coal))
                holder.baseNic.setTextColor(getColor(context, R.color.color_coal))
                holder.baseDensity.setTextColor(getColor(context, R.color.color_coal))
            }
        }

    }

    /**
     * onSelectBase is called for a tap on an existing base, and onEditBase for a long press on a
     * base, or with null from the new-base row.
     */
    interface OnClickBaseResultAdapter {
        fun onSelectBase(base: AppBase)
        fun onEditBase(base: AppBase?)
    }

}
