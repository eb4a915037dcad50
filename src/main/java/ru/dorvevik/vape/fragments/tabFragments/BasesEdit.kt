package ru.dorvevik.vape.fragments.tabFragments

import android.os.Bundle
import android.support.v4.app.FragmentManager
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
    private var onClickPositiveListener: OnClickBasesList? = null
    private var base: AppBase? = null
    // Left thumb sets the AD share, right thumb splits the rest: VG in the middle, PG to the right
    private val onRangeChangeVG: RangeBar.OnRangeBarChangeListener = object : RangeBar.OnRangeBarChangeListener {
        override fun onIndexChangeListener(rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int, isHuman: Boolean) {
            val vg: Int = rightPinIndex
            val ad: Int = leftPinIndex
            val pg: Int = 100 - vg
            val pr: Int = 100 - ad
            // dn is the gap between the thumbs: (100 - ad) - (100 - vg) = vg - ad. For example,
            // thumbs at 20 and 70 give ad 20, pg 30 and dn 50, so the three shares always add up
            // to 100.
            val dn: Int = pr - pg

            // This is a weighted mean in which AD counts with a density of 1. With ad 20, pg 30,
            // dn 50 and the default densities 1.04 and 1.26: (20 + 31.2 + 63) / 100 = 1.142 before
            // rounding.
            var density: Float = (ad + pgDensity * pg + vgDensity * dn) / 100
            density = myRound(density)

            val densityEditText: EditText = requireView().findViewById(R.id.density_base)
            densityEditText.setText(density.toString())

            setFieldsRangeBar(ad, dn, pg)
        }

        override fun onIndexStopListener(rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int) {
            val vg: Int = rightPinIndex
            val ad: Int = leftPinIndex
            val pg: Int = 100 - vg
            val pr: Int = 100 - ad
            val dn: Int = pr - pg

            setFieldsRangeBar(ad, dn, pg)

            // Only the stop callback writes the shares into base. The change callback above just
            // refreshes the labels and the density field while dragging.
            if (base != null) {
                base!!.ad = ad
                base!!.pg = pg
                base!!.vg = dn
            }
        }
    }
    private val onRangeChangeNic: RangeBar.OnRangeBarChangeListener = object : RangeBar.OnRangeBarChangeListener {
        override fun onIndexChangeListener(rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int, isHuman: Boolean) {
            val view: TextView = requireView().findViewById(R.id.count_nic)
            val f: String = resources.getString(R.string.template_nicotine_volume)
            val s: String = String.format(f, rightPinIndex.toFloat())
            view.text = s
        }

        override fun onIndexStopListener(rangeBar: RangeBar, leftPinIndex: Int, rightPinIndex: Int) {
            val view: TextView = requireView().findViewById(R.id.count_nic)
            val f: String = resources.getString(R.string.template_nicotine_volume)
            val s: String = String.format(f, rightPinIndex.toFloat())
            view.text = s
            if (base != null) {
                base!!.nic = rightPinIndex
            }
        }
    }
    private var pgDensity = 0f
    private var vgDensity = 0f

    fun setOnClickListener(listener: OnClickBasesList) {
        onClickPositiveListener = listener
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is dropped on destroy so this fragment no longer holds on to it.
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

        val context = v.context
        val appSharedPreferences = AppSharedPreferences(context)

        // These defaults apply only when the preference is absent. A stored value that is not a
        // number makes toFloat throw.
        val pg: String = appSharedPreferences.getStringParam("pg_density", "1.04")
        pgDensity = pg.toFloat()
        val vg: String = appSharedPreferences.getStringParam("vg_density", "1.26")
        vgDensity = vg.toFloat()

        val useprice = appSharedPreferences.usePrices

        if (useprice) {
            val wp: RelativeLayout = v.findViewById(R.id.price_wrap)
            wp.visibility = View.VISIBLE
        } else {
            val wp: RelativeLayout = v.findViewById(R.id.price_wrap)
            wp.visibility = View.GONE
        }

        // A new base is built only when setBaseForEdit was not called before the view was created.
        // Its density comes from the "drops" preference.
        if (base == null) {
            val densityStr = appSharedPreferences.getStringParam("drops", "30")
            val density = densityStr.toInt()
            base = AppBase(
                    0, "", 100, 0, 0, 0, density, 0,
                    pgDensity, true
            )
        }

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val rangeBar: RangeBar = requireView().findViewById(R.id.rangeBar)
        // 101 ticks give indices 0..100, so each index reads directly as a percent.
        rangeBar.setTickCount(101)
        val priceSpinner: Spinner = requireView().findViewById(R.id.price_volume)
        priceSpinner.setSelection(1)

        if (base != null) {
            val nameView: EditText = requireView().findViewById(R.id.name_base)
            nameView.setText(base!!.name)
            val priceView: EditText = requireView().findViewById(R.id.price_base)
            priceView.setText(base!!.price.toString())
            val densityView: EditText = requireView().findViewById(R.id.density_base)
            densityView.setText(base!!.density.toString())
            val dropsView: EditText = requireView().findViewById(R.id.drops_base)
            dropsView.setText(base!!.drops.toString())
            val bar: RangeBar = requireView().findViewById(R.id.rangeBar)
            bar.setOnRangeBarChangeListener(onRangeChangeVG)
            val rangeBar1: RangeBar = requireView().findViewById(R.id.rangeBar)
            val left: Int = base!!.ad
            // This is the inverse of pg = 100 - rightPinIndex, so the right thumb comes back where
            // it was saved.
            val right: Int = 100 - base!!.pg
            rangeBar1.setThumbIndices(left, right)

            val rangeBarNic: RangeBar = requireView().findViewById(R.id.range_nicotine)
            rangeBarNic.setTickCount(101)
            val nicBar: RangeBar = requireView().findViewById(R.id.range_nicotine)
            val nic: Int = base!!.nic
            // The nicotine bar uses only its right thumb, and the left index stays at 0.
            nicBar.setThumbIndices(0, nic)

            val view: TextView = requireView().findViewById(R.id.count_nic)
            val f: String = resources.getString(R.string.template_nicotine_volume)
            val nic2: Int = base!!.nic
            val s: String = String.format(f, nic2.toFloat())
            view.text = s

            val onlyRightBar: RangeBar = requireView().findViewById(R.id.range_nicotine)
            onlyRightBar.setOnlyRightThumb(true)
            val barListener: RangeBar = requireView().findViewById(R.id.range_nicotine)
            barListener.setOnRangeBarChangeListener(onRangeChangeNic)
        }

        val cancelView: TextView = requireView().findViewById(R.id.btn_cancel)
        cancelView.setOnClickListener { onCancelClick() }

        val okView: TextView = requireView().findViewById(R.id.btn_ok)
        okView.setOnClickListener { onOkClick() }
    }

    private fun setFieldsRangeBar(ad: Int, dn: Int, pg: Int) {
        val vadView: TextView = requireView().findViewById(R.id.count_ad)
        val f: String = resources.getString(R.string.template_AD_volume)
        val vadS: String = String.format(f, ad)
        vadView.text = vadS

        val vgView: TextView = requireView().findViewById(R.id.count_vg)
        val fv: String = resources.getString(R.string.template_VG_volume)
        val vgS: String = String.format(fv, dn)
        vgView.text = vgS

        val pgView: TextView = requireView().findViewById(R.id.count_pg)
        val p: String = resources.getString(R.string.template_PG_volume)
        val pgS: String = String.format(p, pg)
        pgView.text = pgS
    }

    private fun onCancelClick() {
        val fragMan: FragmentManager? = fragmentManager
        fragMan?.popBackStack()
    }

    private fun onOkClick() {
        val nameView: EditText = requireView().findViewById(R.id.name_base)
        val nameStr: String = nameView.text.toString()
        var price = 0

        val spinnerM: Spinner = requireView().findViewById(R.id.price_volume)
        val selectedItem: Int = spinnerM.selectedItemPosition

        // Any other spinner position leaves price at 0.
        when (selectedItem) {
            0 -> {
                val priceView: EditText = requireView().findViewById(R.id.price_base)
                price = convertEmptyEditTextToInt(priceView)
                // Position 0 scales a price given per 10 up to per 100, so 50 becomes 500. Integer
                // division truncates: in position 2, 333 * 100 / 500 gives 66.
                price = price * 100 / 10
            }
            // Position 1, the one preselected in onActivityCreated, stores the entered price
            // unchanged.
            1 -> {
                val priceView: EditText = requireView().findViewById(R.id.price_base)
                price = convertEmptyEditTextToInt(priceView)
            }
            2 -> {
                val priceView: EditText = requireView().findViewById(R.id.price_base)
                price = convertEmptyEditTextToInt(priceView)
                price = price * 100 / 500
            }
            3 -> {
                val priceView: EditText = requireView().findViewById(R.id.price_base)
                price = convertEmptyEditTextToInt(priceView)
                price = price * 100 / 1000
            }
        }

        val densityView: EditText = requireView().findViewById(R.id.density_base)
        val density: Float = convertEmptyEditTextToFloat(densityView, 1.0f)
        val dropsView: EditText = requireView().findViewById(R.id.drops_base)
        val drops: Int = convertEmptyEditTextToInt(dropsView, 30)

        val rangeBar: RangeBar = requireView().findViewById(R.id.rangeBar)
        val ad: Int = rangeBar.leftIndex
        var rangeBar2: RangeBar = requireView().findViewById(R.id.rangeBar)
        var getRight: Int = 100 - rangeBar2.rightIndex
        // This uses the same split as the listener: pg = 100 - rightIndex and dn = rightIndex -
        // ad.
        val dn: Int = 100 - getRight - ad
        val pg: Int = getRight

        // The values are saved and the listener is notified only when base exists. The back stack
        // is popped either way.
        if (base != null) {
            base!!.name = nameStr
            base!!.price = price
            base!!.density = density
            base!!.drops = drops
            base!!.ad = ad
            base!!.vg = dn
            base!!.pg = pg

            if (onClickPositiveListener != null) {
                onClickPositiveListener!!.onClickSave(base!!)
            }
        }

        val fragMan: FragmentManager? = fragmentManager
        fragMan?.popBackStack()
    }

    companion object {
        fun newInstance(): BasesEdit {
            val fragment = BasesEdit()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
