/*
 * Shows nicotine bases on the result screen as a selectable list, with each row giving the base's
 * nicotine value and name. The chosen base is kept in selectedBase, which starts from the
 * constructor argument and may be null, in which case no row is highlighted. A tap replaces the
 * selection, reports the new base to ResultFragmentListener, and rebinds every row so the old
 * highlight clears and the new one appears.
 */
package ru.dorvevik.vape.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import ru.dorvevik.vape.R
import ru.dorvevik.vape.ResultFragmentListener
import ru.dorvevik.vape.getColor
import ru.dorvevik.vape.getDrawable
import ru.dorvevik.vape.datas.AppBase

class NicBaseRecyclerAdapterInResult(
    private val bases: List<AppBase>,
    private var selectedBase: AppBase?,
    private val pushListener: ResultFragmentListener
) :
    RecyclerView.Adapter<NicBaseRecyclerAdapterInResult.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val value: TextView = view.findViewById(R.id.value)
        val name: TextView = view.findViewById(R.id.nic_base_name)
        val line: View = view.findViewById(R.id.line)
        val allItemField: RelativeLayout = view.findViewById(R.id.allItemField)
    }

    /**
     * Assigned when holders are created, then read by onBindViewHolder for strings, colors and
     * drawables.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_nic_bases_fragment_result, parent, false)
        ).also { viewHolder ->
            context = parent.context
            viewHolder.allItemField.setOnClickListener {
                // The selection is stored before notifying the listener and rebinding, so the
                // rebind highlights the new row. Because list elements are non-null, the following
                // !! cannot fail. A row with no position (removed, or before the next layout) ignores
                // the tap.
                if (viewHolder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                this@NicBaseRecyclerAdapterInResult.selectedBase = bases[viewHolder.adapterPosition]
                pushListener.onClickNicBase(selectedBase!!)
                // Every row is rebound, not only the old and new ones, because the previously
                // selected position is not kept anywhere.
                notifyDataSetChanged()
            }
        }
        return viewHolder
    }

    override fun getItemCount(): Int = bases.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bases[position].let { item ->
            holder.value.text = String.format(
                context.resources.getString(R.string.short_template_nicotine_volume), item.nic.toFloat()
            )
            holder.name.text = item.name
            // Both branches set every styled property because holders are recycled. Without that,
            // a holder that last showed the selected row would keep white text and the selected
            // backgrounds while showing an unselected base.
            if (item == selectedBase) {
                holder.value.setTextColor(getColor(context, R.color.color_white))
                holder.value.background = getDrawable(context, R.drawable.nic_base_item_selected_right)
                holder.name.setTextColor(getColor(context, R.color.colorPrimaryDark))
                holder.line.setBackgroundColor(getColor(context, R.color.colorPrimaryDark))
                holder.allItemField.background = getDrawable(context, R.drawable.nic_base_item_selected)
            } else {
                holder.value.setTextColor(getColor(context, R.color.color_coal))
                // Resets the value's background to a transparent color, undoing the drawable that
                // the selected branch sets.
                holder.value.setBackgroundColor(getColor(context, R.color.transparent))
                holder.name.setTextColor(getColor(context, R.color.color_coal))
                holder.line.setBackgroundColor(getColor(context, R.color.color_coal))
                holder.allItemField.background = getDrawable(context, R.drawable.nic_base_item)
            }
        }
    }
}
