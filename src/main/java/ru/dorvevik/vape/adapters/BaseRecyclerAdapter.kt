/*
 * Shows a list of AppBase values as RecyclerView rows with a name, an icon and a description, both
 * chosen from nic and the pg, vg and ad values. Tapping a row passes its AppBase to
 * OnClickBasesList.onClickEdit. The list is kept as given and never copied, so whoever changes it
 * must notify the adapter. ViewHolder exposes the whole row layout to RecyclerItemTouchHelper
 * through ViewHolderForSwipe.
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

import ru.dorvevik.vape.OnClickBasesList
import ru.dorvevik.vape.R
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.helpers.RecyclerItemTouchHelper

class BaseRecyclerAdapter(
    private val bases: List<AppBase>,
    private val pushListener: OnClickBasesList,
) : RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder>() {

    /**
     * Set in onCreateViewHolder. RecyclerView only binds holders it has created, so the value is
     * ready before setDescriptionBase reads it.
     */
    private lateinit var context: Context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_fragment_bases,parent,false)
        val holder = ViewHolder(v)
        // Attached once per holder rather than on each bind, which is why the position is looked
        // up at tap time.
        holder.allItemField.setOnClickListener {
            // The position is read when the click happens, not when the row was bound, so it
            // follows later moves. A row with no position (removed, or before the next layout)
            // ignores the tap.
            if (holder.adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            pushListener.onClickEdit(bases[holder.adapterPosition])
        }
        return holder
    }

    private fun setImageBase(view: ImageView, base: AppBase) {
        // The nicotine check comes first, so nic > 0 wins even when pg is 100. After that, pg, vg
        // and ad are tried in order: pg = 100 gives the pg icon, and pg = 50 with vg = 50 falls
        // through to the simple grey icon.
        if (base.nic > 0) {
            view.setImageResource(R.drawable.ic_base_icon_nicotine_grey)
        } else {
            if (base.pg == 100) {
                view.setImageResource(R.drawable.ic_base_icon_pg)
            } else if (base.vg == 100) {
                view.setImageResource(R.drawable.ic_base_icon_vg)
            } else if (base.ad == 100) {
                view.setImageResource(R.drawable.ic_base_icon_ad)
            } else {
                view.setImageResource(R.drawable.ic_base_icon_simple_grey)
            }
        }
    }

    private fun setDescriptionBase(view: TextView, base: AppBase) {
        when {
            base.nic > 0 -> {
                // The resource string is formatted with nic; the ratio string below gets pg, vg
                // and ad in that order.
                view.text = String.format(context.resources.getString(R.string.content_nic_in_the_base), base.nic)
            }
            // Single-component bases get no text; their icon already identifies them.
            base.pg == 100 || base.vg == 100 || base.ad == 100 -> view.text = ""
            else -> {
                view.text = String.format(
                    context.resources.getString(R.string.ratio_in_the_base), base.pg, base.vg, base.ad)
            }
        }
    }

    override fun getItemCount(): Int = bases.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val base = bases[position]
        holder.name.text = base.name
        setImageBase(holder.picBase, base)
        setDescriptionBase(holder.descBase, base)
    }

    class ViewHolder(view: View): RecyclerView.ViewHolder(view), RecyclerItemTouchHelper.ViewHolderForSwipe {
        val name: TextView = view.findViewById(R.id.name)
        val picBase: ImageView = view.findViewById(R.id.pic_base)
        val descBase: TextView = view.findViewById(R.id.desc_base)
        val allItemField: RelativeLayout =  view.findViewById(R.id.allItemField)

        /**
         * Satisfies ViewHolderForSwipe by handing over the same row layout that carries the click
         * listener.
         */
        override val viewForeground: RelativeLayout
            get() = allItemField
    }
}
