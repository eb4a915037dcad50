/*
 * Edits an AppBase in place, or builds a new one, through a form with two range bars: one splits
 * AD, VG and PG, the other sets nicotine. setBaseForEdit must be called before onCreateView, or a
 * fresh base is made there. onCreateView also reads the PG and VG densities that the split
 * listener needs. Releasing a thumb writes that bar's values into base at once. OK writes the rest
 * of the form into base, passes it to the listener and pops the back stack.
 */
package ru.dorvevik.vape.fragments.tabFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import ru.dorvevik.vape.OnClickBasesList
import ru.dorvevik.vape.R
import ru.dorvevik.vape.convertEmptyEditTextToFloat
import ru.dorvevik.vape.convertEmptyEditTextToInt
import ru.dorvevik.vape.myRound
import ru.dorvevik.vape.requireView
import ru.dorvevik.vape.customRange.RangeBar
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.helpers.AppSharedPreferences

class BasesEdit : AbstractCatalogueFragment() {
    /**
     * Set through setOnClickListener and cleared in onDestroy. When it is null, OK still writes
     * into base but tells no one.
     */
    private var onClickPositiveListener: OnClickBasesList? = null
    /**
     * Each stop listener and onOkClick write into this same instance, so the caller sees the
     * changes on the object it passed in.
     */
    private var base: AppBase? = null
    // Left thumb sets the AD share, right thumb splits the rest: VG in the middle, PG to the right
    private val onRangeChangeVG: RangeBar.OnRangeBarChangeListener = object : RangeBar.OnRangeBarChangeListener {
        // Runs while a thumb is dragged. It refreshes the labels and the density field but leaves
        // base alone.
        override fun onIndexChangeListener(rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int, isHuman: Boolean) {
            val ad: Int = leftPinIndex
            val pg: Int = 100 - rightPinIndex
            // vg is the gap between the thumbs: (100 - ad) - pg = rightPinIndex - ad. For example,
            // thumbs at 20 and 70 give ad 20, pg 30 and vg 50, so the three shares always add up
            // to 100.
            val vg: Int = 100 - ad - pg

            // This is a weighted mean in which AD counts with a density of 1. With ad 20, pg 30,
            // vg 50 and the default densities 1.04 and 1.26: (20 + 31.2 + 63) / 100 = 1.142 before
            // rounding.
            val density: Float = myRound((ad + pgDensity * pg + vgDensity * vg) / 100)

            requireView().findViewById<EditText>(R.id.density_base).setText(density.toString())

            setFieldsRangeBar(ad, vg, pg)
        }

        // On release, the split is written into base. The density is not stored here: it stays in
        // the text field until onOkClick reads it back.
        override fun onIndexStopListener(rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int) {
            val ad: Int = leftPinIndex
            val pg: Int = 100 - rightPinIndex
            val vg: Int = 100 - ad - pg

            setFieldsRangeBar(ad, vg, pg)

            if (base != null) {
                base!!.ad = ad
                base!!.pg = pg
                base!!.vg = vg
            }
        }
    }
    private val onRangeChangeNic: RangeBar.OnRangeBarChangeListener = object : RangeBar.OnRangeBarChangeListener {
        override fun onIndexChangeListener(rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int, isHuman: Boolean) {
            // Only the right thumb is shown on this bar, so its index alone gives the nicotine
            // value.
            requireView().findViewById<TextView>(R.id.count_nic).text = String.format(resources.getString(R.string.template_nicotine_volume), rightPinIndex.toFloat())
        }

        override fun onIndexStopListener(rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int) {
            requireView().findViewById<TextView>(R.id.count_nic).text = String.format(resources.getString(R.string.template_nicotine_volume), rightPinIndex.toFloat())
            if (base != null) {
                // Stored as the raw index, 0 to 100, because the bar has 101 ticks.
                base!!.nic = rightPinIndex
            }
        }
    }
    /**
     * Both are zero until onCreateView reads them. The split listener uses them, and it is
     * attached only later, in onActivityCreated.
     */
    private var pgDensity = 0f
    private var vgDensity = 0f

    fun setOnClickListener(listener: OnClickBasesList) {
        onClickPositiveListener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        onClickPositiveListener = null
    }

    fun setBaseForEdit(editBase: AppBase) {
        base = editBase
    }

    override fun getFragTitle(): Int {
        return R.string.edit_base_title
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.dialog_base_edit, null)

        setTitle()

        val appSharedPreferences = AppSharedPreferences(v.context)

        // toFloat throws NumberFormatException if the stored preference is not a number.
        pgDensity = appSharedPreferences.getStringParam("pg_density", "1.04").toFloat()
        vgDensity = appSharedPreferences.getStringParam("vg_density", "1.26").toFloat()

        if (appSharedPreferences.usePrices) {
            v.findViewById<RelativeLayout>(R.id.price_wrap).visibility = View.VISIBLE
        } else {
            v.findViewById<RelativeLayout>(R.id.price_wrap).visibility = View.GONE
        }

        // A new base is built only when setBaseForEdit was not called before the view was created.
        // Its drops come from the "drops" preference.
        if (base == null) {
            val drops = appSharedPreferences.getStringParam("drops", "30").toInt()
            // The density of a new base starts as pgDensity.
            base = AppBase(
                    0, "", 100, 0, 0, 0, drops, 0,
                    pgDensity, true
            )
        }

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val rangeBar: RangeBar = requireView().findViewById(R.id.rangeBar)
        // 101 ticks give indices 0 to 100, so each index reads directly as a percent.
        rangeBar.setTickCount(101)
        // Position 1 is the case that onOkClick keeps without scaling.
        requireView().findViewById<Spinner>(R.id.price_volume).setSelection(1)

        if (base != null) {
            requireView().findViewById<EditText>(R.id.name_base).setText(base!!.name)
            requireView().findViewById<EditText>(R.id.price_base).setText(base!!.price.toString())
            requireView().findViewById<EditText>(R.id.density_base).setText(base!!.density.toString())
            requireView().findViewById<EditText>(R.id.drops_base).setText(base!!.drops.toString())
            rangeBar.setOnRangeBarChangeListener(onRangeChangeVG)
            // The right thumb goes at 100 - pg, so the gap between the thumbs is vg, which matches
            // how the listener reads them back.
            rangeBar.setThumbIndices(base!!.ad, 100 - base!!.pg)

            val rangeBarNic: RangeBar = requireView().findViewById(R.id.range_nicotine)
            rangeBarNic.setTickCount(101)
            // The left thumb is pinned at 0, and the right thumb holds the nicotine value.
            rangeBarNic.setThumbIndices(0, base!!.nic)

            requireView().findViewById<TextView>(R.id.count_nic).text = String.format(resources.getString(R.string.template_nicotine_volume), base!!.nic.toFloat())

            rangeBarNic.setOnlyRightThumb(true)
            rangeBarNic.setOnRangeBarChangeListener(onRangeChangeNic)
        }

        // Both buttons are wired even when base is null. In that case OK saves nothing and just
        // pops the stack.
        requireView().findViewById<TextView>(R.id.btn_cancel).setOnClickListener { onCancelClick() }
        requireView().findViewById<TextView>(R.id.btn_ok).setOnClickListener { onOkClick() }
    }

    /**
     * Each share is formatted as an Int into its own string template.
     */
    private fun setFieldsRangeBar(ad: Int, vg: Int, pg: Int) {
        requireView().findViewById<TextView>(R.id.count_ad).text = String.format(resources.getString(R.string.template_AD_volume), ad)
        requireView().findViewById<TextView>(R.id.count_vg).text = String.format(resources.getString(R.string.template_VG_volume), vg)
        requireView().findViewById<TextView>(R.id.count_pg).text = String.format(resources.getString(R.string.template_PG_volume), pg)
    }

    private fun onCancelClick() {
        fragmentManager?.popBackStack()
    }

    private fun onOkClick() {
        val nameStr: String = requireView().findViewById<EditText>(R.id.name_base).text.toString()
        var price = 0

        // The price is scaled by 100 divided by the volume the spinner selects, using Int
        // arithmetic that truncates. For example, 250 at position 2 gives 250 * 100 / 500 = 50. At
        // position 3, an entry of 5 gives 500 / 1000 = 0. Any other position leaves the price at
        // 0.
        when (requireView().findViewById<Spinner>(R.id.price_volume).selectedItemPosition) {
            0 -> {
                price = convertEmptyEditTextToInt(requireView().findViewById(R.id.price_base))
                price = price * 100 / 10
            }
            1 -> {
                price = convertEmptyEditTextToInt(requireView().findViewById(R.id.price_base))
            }
            2 -> {
                price = convertEmptyEditTextToInt(requireView().findViewById(R.id.price_base))
                price = price * 100 / 500
            }
            3 -> {
                price = convertEmptyEditTextToInt(requireView().findViewById(R.id.price_base))
                price = price * 100 / 1000
            }
        }

        // An empty field falls back to a density of 1.0 and to 30 drops.
        val density: Float = convertEmptyEditTextToFloat(requireView().findViewById(R.id.density_base), 1.0f)
        val drops: Int = convertEmptyEditTextToInt(requireView().findViewById(R.id.drops_base), 30)

        val rangeBar: RangeBar = requireView().findViewById(R.id.rangeBar)
        // The current thumbs are read again here, so the saved split matches the bar even if no
        // stop event was delivered.
        val ad: Int = rangeBar.leftIndex
        val pg: Int = 100 - rangeBar.rightIndex
        // This uses the same split as the listener: pg = 100 - rightIndex and vg = rightIndex -
        // ad.
        val vg: Int = 100 - pg - ad

        if (base != null) {
            base!!.name = nameStr
            base!!.price = price
            base!!.density = density
            base!!.drops = drops
            base!!.ad = ad
            base!!.vg = vg
            base!!.pg = pg

            // The listener gets the same object that was edited, not a copy.
            if (onClickPositiveListener != null) {
                onClickPositiveListener!!.onClickSave(base!!)
            }
        }

        // The stack is popped whether or not anything was saved.
        fragmentManager?.popBackStack()
    }

    companion object {
        /**
         * The arguments bundle is empty, so the base and the listener must be supplied afterwards
         * through the setters.
         */
        fun newInstance(): BasesEdit {
            val fragment = BasesEdit()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
