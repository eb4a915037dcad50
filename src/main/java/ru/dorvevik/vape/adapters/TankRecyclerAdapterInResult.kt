/*
 * Lists the given tanks as rows followed by one trailing row for creating a new tank, and tracks
 * which tank is selected. A tap on a tank row stores it in selectedTank, reports it through
 * onSelectTank and rebinds every row so onBindViewHolder highlights only the matching one. A tap
 * on the trailing row calls onEditTank(null) and clears the selection, while a long press on a
 * tank row calls onEditTank with that tank. The context saved in onCreateViewHolder is what
 * onBindViewHolder uses for strings and colors.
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
import ru.dorvevik.vape.getColor
import ru.dorvevik.vape.datas.AppTank

class TankRecyclerAdapterInResult(
    private val tanks: List<AppTank>
    , private var selectedTank: AppTank?
    , private val pushListener: OnClickTankResultAdapter
) : RecyclerView.Adapter<TankRecyclerAdapterInResult.ViewHolder>() {

    /**
     * Set from the parent on each onCreateViewHolder; binding reads it, so a holder must be
     * created before any bind.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_tanks_fragment_result, parent, false)
        val holder = ViewHolder(v)
        context = parent.context
        holder.allItemField.setOnClickListener {
            // The position is read when the click happens rather than captured at bind time, so it
            // matches the row's current place. A row with no position (before the next layout)
            // ignores the tap.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            if (isNewTankPosition(holder.adapterPosition)) {
                pushListener.onEditTank(null) // NEW TANK
                selectedTank = null
            } else {
                selectedTank = tanks[holder.adapterPosition]
                pushListener.onSelectTank(selectedTank!!)
            }
            // Rebinds all rows because both the old and the new selected rows change look; picking
            // index 2 after index 0 redraws both.
            this@TankRecyclerAdapterInResult.notifyDataSetChanged()
        }
        holder.allItemField.setOnLongClickListener {
            if (!isNewTankPosition(holder.adapterPosition) && holder.adapterPosition != RecyclerView.NO_POSITION)
                pushListener.onEditTank(tanks[holder.adapterPosition])
            // Returning true consumes the long press, including on the trailing row, so no tap
            // follows it.
            true
        }

        return holder

    }

    /**
     * One more than the tank count for the trailing row: three tanks give four rows, and an empty
     * list shows only the new-tank row.
     */
    override fun getItemCount(): Int = tanks.size + 1

    private fun isNewTankPosition(position: Int) = position >= tanks.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (isNewTankPosition(position)) {
            holder.bottleImage.setImageResource(R.drawable.ic_add_tank)
            holder.value.text = context.resources.getString(R.string.new_tank)
        } else {
            val item = tanks[position]
            holder.value.text = String.format(context.resources.getString(R.string.template_tank_volume), item.volume)

            // Matching uses AppTank's equals, so selectedTank is compared by that rule rather than
            // by reference.
            if (item == selectedTank) {
                holder.bottleImage.setImageResource(R.drawable.ic_full_bottle)
                holder.value.setTextColor(getColor(context, R.color.colorPrimaryDark))
            } else {
                holder.bottleImage.setImageResource(R.drawable.ic_empty_bottle)
                holder.value.setTextColor(getColor(context, R.color.color_black))
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val value: TextView = view.findViewById(R.id.value)
        val bottleImage: ImageView = view.findViewById(R.id.bottle_image)
        val allItemField: RelativeLayout = view.findViewById(R.id.allItemField)
    }

    interface OnClickTankResultAdapter {
        fun onEditTank(tank: AppTank?)
        fun onSelectTank(tank: AppTank)
    }
}
