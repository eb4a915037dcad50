/*
 * Shows the computed mix for one recipe and lets the user change its inputs. onCreateView reads
 * the recipe from the arguments, loads tanks and bases from the database and builds three lists.
 * onActivityCreated then wires the pure PG/VG/AD buttons, restores the saved pure-base choice and
 * runs the first calculation; calculate reads the inflated view, so it only works after both have
 * run. Each later selection updates the shared fields tank, nicBase, useBase, useBases and
 * usePureBases and then calls calculate. calculate fills the ingredients list shown by the result
 * table and animates the ratio bars. Editing a base or tank opens an edit page through the
 * activity, and its save callback writes to the database unless a duplicate exists.
 */
package ru.dorvevik.vape.fragments

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import ru.dorvevik.vape.ChangeMainPageListener
import ru.dorvevik.vape.OnClickBasesList
import ru.dorvevik.vape.OnClickTankList
import ru.dorvevik.vape.R
import ru.dorvevik.vape.myRound
import ru.dorvevik.vape.requireView
import ru.dorvevik.vape.adapters.BaseRecyclerAdapterInResult
import ru.dorvevik.vape.adapters.ResultRecyclerAdapter
import ru.dorvevik.vape.adapters.TankRecyclerAdapterInResult
import ru.dorvevik.vape.custom.ErrorView
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.datas.AppIngredient
import ru.dorvevik.vape.datas.AppRecipe
import ru.dorvevik.vape.datas.AppTank
import ru.dorvevik.vape.datas.ReadyMix
import ru.dorvevik.vape.datas.auxiliary.Calculate
import ru.dorvevik.vape.dialogs.DialogConfirm
import ru.dorvevik.vape.fragments.tabFragments.BasesEdit
import ru.dorvevik.vape.fragments.tabFragments.TankEdit
import ru.dorvevik.vape.helpers.AppSharedPreferences
import ru.dorvevik.vape.helpers.DBHelper

class FragmentResult : Fragment() {

    private lateinit var db: DBHelper
    private lateinit var pref: AppSharedPreferences
    /**
     * Adapters are created in onCreateView and used later by calculate and the click handlers, so
     * they must not be touched before the view exists.
     */
    private lateinit var rBasesAdapter: BaseRecyclerAdapterInResult
    private lateinit var rTanksAdapter: TankRecyclerAdapterInResult
    private lateinit var rResultAdapter: ResultRecyclerAdapter
    private lateinit var errorViewGroup: ViewGroup
    private lateinit var errorView: ErrorView

    /**
     * The fragment never adds to this list itself. The same instance goes to Calculate and to the
     * result adapter, so the table shows whatever Calculate leaves in it once notifyDataSetChanged
     * runs.
     */
    private val ingredients = ArrayList<AppIngredient>()
    private val tanks = ArrayList<AppTank>()
    private val bases = ArrayList<AppBase>()
    /**
     * Bases chosen in the base list. toggleBaseInSet keeps at most one nicotine-containing base
     * and at most one simple base in it. The same set is handed to the base adapter, and calculate
     * reads it for the nicotine figure.
     */
    private val useBases = HashSet<AppBase>()
    /**
     * Bases with no nicotine that report pureMaterial. They are rebuilt on each onCreateView and
     * are the only source for the PG, VG and AD buttons.
     */
    private val pureBases = ArrayList<AppBase>()
    /**
     * Pure bases switched on by the user; passed to Calculate. It is not cleared in onCreateView,
     * so choices survive a rebuilt view.
     */
    private val usePureBases = ArrayList<AppBase>()
    private lateinit var recipe: AppRecipe

    /**
     * These three are the current selection that calculate reads. nicBase and useBase are kept in
     * step with useBases by onSelectBaseInList.
     */
    private var tank: AppTank? = null
    private var nicBase: AppBase? = null
    private var useBase: AppBase? = null
    /**
     * True only until the first onActivityCreated, so the saved pure-base preference is applied
     * once per fragment instance and later view rebuilds keep usePureBases as the user left it.
     */
    private var flagResetPureBases = true

    /**
     * The end value of the previous animation for each bar, used as the start of the next one so
     * bars move from their last position instead of from 0.
     */
    private var valueStartAnimatorPG = 0f
    private var valueStartAnimatorVG = 0f
    private var valueStartAnimatorAD = 0f
    private var valueStartAnimatorEmpty = 0f


    /**
     * Set in onActivityCreated only when the host activity implements the listener; until then,
     * edit clicks do nothing because the calls use ?.
     */
    private var activityChangePage: ChangeMainPageListener? = null


    /**
     * The three lists are cleared first because fields outlive the view, and a second onCreateView
     * would otherwise append duplicates. useBases, usePureBases, tank and nicBase are not reset,
     * so earlier choices carry over.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_result, container, false)

        db = DBHelper(view.context)
        pref = AppSharedPreferences(view.context)
        errorView = ErrorView(view.context)
        errorViewGroup = view.findViewById(R.id.error_view_group)
        errorViewGroup.addView(errorView)
        tanks.clear()
        bases.clear()
        pureBases.clear()

        // Receive recipe from arguments
        recipe = arguments?.getSerializable("recipe") as AppRecipe? ?: AppRecipe(0L, "", LinkedHashMap<AppBase, Float>(), 0, 0, 0, 0f, "")

        // Fill tank array
        db.fillTankArray(tanks)

        // Fill bases array with suitable for recipe bases
        val baseAll = ArrayList<AppBase>()
        // All bases are loaded once here and then split into the pure and selectable lists below.
        db.fillBaseArray(baseAll, true)

        // Fill pure bases PG, VG and AD
        pureBases.addAll(baseAll.filter { ! it.containNic() and it.pureMaterial()})

        // With a zero-nicotine recipe only simple bases are offered. Otherwise nicotine bases are
        // offered too. For example, with nic 0 and a nicotine base N that is not simple, N is left
        // out of bases.
        if (recipe.nic == 0f){
            bases.addAll(baseAll.filter { it.isSimpleBase()})
        } else {
            bases.addAll(baseAll.filter { it.containNic() or it.isSimpleBase()})
        }

        // Setup defaults tank and base
        tank = if (tanks.size > 0 && tank == null) tanks[0] else tank
        // A default nicotine base is picked only on the first build. It is the first nicotine base
        // in bases, so with a zero-nicotine recipe it stays null unless a simple base contains
        // nicotine, even when baseAll holds one.
        if (nicBase == null){
            if (baseAll.any { it.containNic() }){
                nicBase = bases.firstOrNull { it.containNic() }
                nicBase?.let { useBases.add(it) }
            }
        }

        // Create list of using bases
        val rBasesView: RecyclerView = view.findViewById(R.id.list_bases)
        rBasesView.layoutManager = LinearLayoutManager(rBasesView.context,  RecyclerView.HORIZONTAL, false)
        // The adapter gets the same bases list and useBases set that the click handlers change.
        rBasesAdapter = BaseRecyclerAdapterInResult(bases, useBases, baseClickListener)
        // The currency comes from preferences and is read once per view build.
        rBasesAdapter.currency = pref.getCurrency()
        rBasesView.adapter = rBasesAdapter

        // Create list of using tanks
        val tanksListView: RecyclerView = view.findViewById(R.id.list_tanks)
        tanksListView.layoutManager = LinearLayoutManager(tanksListView.context, RecyclerView.HORIZONTAL, false)
        // The adapter receives the tank chosen at build time; onSelectTank later changes only this
        // fragment's tank field.
        rTanksAdapter = TankRecyclerAdapterInResult(tanks, tank, tankClickListener)
        tanksListView.adapter = rTanksAdapter

        // Create results table
        val rResultView: RecyclerView = view.findViewById(R.id.result_table)
        rResultView.layoutManager = LinearLayoutManager(rResultView.context)
        // The table columns come from preferences and are fixed for this view.
        rResultAdapter = ResultRecyclerAdapter(ingredients, pref.columnsResultsTable)
        rResultView.adapter = rResultAdapter
        // With nested scrolling off, the table does not scroll on its own inside its scrolling
        // parent.
        rResultView.isNestedScrollingEnabled = false


        // Set widths of recipe ratio bars by weight
        val recipePGTextView = view.findViewById<TextView>(R.id.recipe_pg_ratio)
        // Each recipe bar gets a layout weight equal to its percentage. For example, pg 30, vg 70
        // and ad 0 split the row 30:70, and the AD bar takes no width.
        recipePGTextView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, recipe.pg.toFloat())
        // Labels of 10% or less stay blank, so an 8% segment shows no text.
        view.findViewById<TextView>(R.id.recipe_pg_ratio).text = if (recipe.pg > 10) "${recipe.pg}%" else ""

        val recipeVGTextView = view.findViewById<TextView>(R.id.recipe_vg_ratio)
        recipeVGTextView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, recipe.vg.toFloat())
        view.findViewById<TextView>(R.id.recipe_vg_ratio).text = if (recipe.vg > 10) "${recipe.vg}%" else ""

        val recipeADTextView = view.findViewById<TextView>(R.id.recipe_ad_ratio)
        recipeADTextView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, recipe.ad.toFloat())
        view.findViewById<TextView>(R.id.recipe_ad_ratio).text = if (recipe.ad > 10) "${recipe.ad}%" else ""

        return view
    }


    /**
     * Each run starts from a new ReadyMix, so totals never carry over between runs. The four
     * Calculate steps run in this fixed order on the same mix and ingredients list.
     */
    private fun calculate() {
        // Nothing is calculated without a tank (none saved): the table stays empty.
        if (tank == null) return

        val mix = ReadyMix()
        val calculate = Calculate(recipe, ingredients, tank!!, mix, nicBase, useBase, usePureBases)
        calculate.mixAllFlavors()
        calculate.mixNicotine()
        calculate.mixSimpleBase()
        calculate.mixPureBase()

        // The table is refreshed before the bars animate, and both use the results of this run.
        rResultAdapter.notifyDataSetChanged()
        animateResult(mix)

        Math.round(ingredients.map { it.getPercent() }.sum())

        // The error shows only when the recipe asks for nicotine but no nicotine base is selected.
        // An empty text makes showTextError clear any error shown earlier.
        var textError = ""
        if (recipe.nic > 0 && nicBase == null) {
            textError += "Отсутствует никотиновая база в замесе"
        }
        showTextError(textError)

        // Filled volume is tank volume times mix.totalPercent / 100; a 30 ml tank at 90% shows 27.
        requireView().findViewById<TextView>(R.id.result_card_volume).text = String.format(requireContext().resources.getString(R.string.result_card_volume_string), myRound(tank!!.volume * mix.totalPercent / 100))
        requireView().findViewById<TextView>(R.id.result_card_ratio_pg).text = "${mix.getRoundPG()}%"
        requireView().findViewById<TextView>(R.id.result_card_ratio_vg).text = "${mix.getRoundVG()}%"
        requireView().findViewById<TextView>(R.id.result_card_ratio_ad).text = "${mix.getRoundAD()}%"
        requireView().findViewById<TextView>(R.id.result_card_flavors).text = String.format(requireContext().resources.getString(R.string.result_card_flavors_string), recipe.getAllFlavorsPercent())

        // Nicotine is shown as the recipe strength only if a nicotine base is in useBases. For
        // example, with recipe nic 6 and no such base, the card shows 0.
        val nicRatioFloat = if (recipe.nic > 0 && useBases.any{ it.containNic() }) recipe.nic else 0f
        requireView().findViewById<TextView>(R.id.result_card_nic).text = String.format(requireContext().resources.getString(R.string.result_card_nic_string), nicRatioFloat)

        // The price row is hidden when prices are off in preferences, but its text is still filled
        // below.
        if (pref.usePrices){
            requireView().findViewById<RelativeLayout>(R.id.price_wrap).visibility = View.VISIBLE
        }else{
            requireView().findViewById<RelativeLayout>(R.id.price_wrap).visibility = View.GONE
        }
        // Price is the sum of the ingredient prices and weight is the sum of their grams, both
        // rounded with myRound.
        requireView().findViewById<TextView>(R.id.result_card_price).text = String.format(requireContext().resources.getString(R.string.result_card_price_string), myRound(ingredients.map { it.price }.sum())) + " ${pref.getCurrency()}"
        requireView().findViewById<TextView>(R.id.result_card_weight).text = String.format(requireContext().resources.getString(R.string.result_card_weight_string), myRound(ingredients.map { it.grams }.sum()))
    }


    /**
     * Each bar animates over one second from where the previous result left it, then stores the
     * new end value for the next run. A label shows only above 10 so that narrow segments stay
     * blank. Updates that come after the page's view is gone change nothing.
     */
    private fun animateResult(readyMix: ReadyMix) {
        ValueAnimator.ofFloat(valueStartAnimatorPG, readyMix.getRatioPG()).apply {
            duration = 1000
            addUpdateListener {
                val valuePG = it.animatedValue as Float
                view?.findViewById<TextView>(R.id.value_result_pg)?.text = if (valuePG > 10f) "${Math.round(valuePG)}%" else ""
                view?.findViewById<TextView>(R.id.value_result_pg)?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, valuePG)
            }
            start()
        }; valueStartAnimatorPG = readyMix.getRatioPG()

        ValueAnimator.ofFloat(valueStartAnimatorVG, readyMix.getRatioVG()).apply {
            duration = 1000
            addUpdateListener {
                val valueVG = it.animatedValue as Float
                view?.findViewById<TextView>(R.id.value_result_vg)?.text = if (valueVG > 10f) "${Math.round(valueVG)}%" else ""
                view?.findViewById<TextView>(R.id.value_result_vg)?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, valueVG)
            }
            start()
        }; valueStartAnimatorVG = readyMix.getRatioVG()

        ValueAnimator.ofFloat(valueStartAnimatorAD, readyMix.getRatioAD()).apply {
            duration = 1000
            addUpdateListener {
                val valueAD = it.animatedValue as Float
                view?.findViewById<TextView>(R.id.value_result_ad)?.text = if (valueAD > 10f) "${Math.round(valueAD)}%" else ""
                view?.findViewById<TextView>(R.id.value_result_ad)?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, valueAD)
            }
            start()
        }; valueStartAnimatorAD = readyMix.getRatioAD()

        // The fourth bar animates mix.percentRemaining rather than one of the three ratios.
        ValueAnimator.ofFloat(valueStartAnimatorEmpty, readyMix.percentRemaining).apply {
            duration = 1000
            addUpdateListener {
                val valueEmpty = it.animatedValue as Float
                view?.findViewById<TextView>(R.id.value_result_empty)?.text = if (valueEmpty > 10f) "${Math.round(valueEmpty)}%" else ""
                view?.findViewById<TextView>(R.id.value_result_empty)?.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, valueEmpty)
            }
            start()
        }; valueStartAnimatorEmpty = readyMix.percentRemaining

    }


    /**
     * A non-empty text shows a lasting error with a fixed title; an empty text removes it.
     */
    private fun showTextError(textError: String) {

        if (textError.isNotEmpty())
            errorView.addInfiniteError("Ошибка в расчетах", textError)
        else
            errorView.removeInfiniteError()

    }


    /**
     * This runs after onCreateView, so the view and pureBases are ready here. The title is set by
     * casting the context to Activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (this.requireContext() as Activity).title = recipe.name

        // Clicks on pure base buttons
        val wrapPGButton = requireView().findViewById<LinearLayout>(R.id.wrap_pg_button)
        // The PG button is shown only when a pure base with pg 100 exists. A click toggles the
        // first such base. The VG and AD blocks below follow the same rule.
        if (pureBases.any { it.pg == 100 }){
            wrapPGButton.setOnClickListener {
                switchPGButton(pureBases.first { it.pg == 100 })
            }
            wrapPGButton.visibility = View.VISIBLE
        }else{
            wrapPGButton.visibility = View.GONE
        }

        val wrapVGButton = requireView().findViewById<LinearLayout>(R.id.wrap_vg_button)
        if (pureBases.any { it.vg == 100 }){
            wrapVGButton.setOnClickListener {
                switchVGButton(pureBases.first { it.vg == 100 })
            }
            wrapVGButton.visibility = View.VISIBLE
        }else{
            wrapVGButton.visibility = View.GONE
        }

        val wrapADButton = requireView().findViewById<LinearLayout>(R.id.wrap_ad_button)
        if (pureBases.any { it.ad == 100 }){
            wrapADButton.setOnClickListener {
                switchADButton(pureBases.first { it.ad == 100 })
            }
            wrapADButton.visibility = View.VISIBLE
        }else{
            wrapADButton.visibility = View.GONE
        }

        // Restore saved pure base selection (1 - PG, 2 - VG, 3 - AD)
        if (flagResetPureBases){
            // The preference holds codes, and for each code present, the first matching pure base
            // is added. A code whose base type is missing is skipped.
            flagResetPureBases = false
            val setForUse = pref.switchPureBase
            if (setForUse.contains(1)){
                if (pureBases.any { it.pg == 100 }){
                    usePureBases.add(pureBases.first { it.pg == 100 })
                }
            }
            if (setForUse.contains(2)){
                if (pureBases.any { it.vg == 100 }){
                    usePureBases.add(pureBases.first { it.vg == 100 })
                }
            }
            if (setForUse.contains(3)){
                if (pureBases.any { it.ad == 100 }){
                    usePureBases.add(pureBases.first { it.ad == 100 })
                }
            }
        }

        // Switch PG button
        if (usePureBases.any { it.pg == 100 }){
            // Switches are only turned on here, to match usePureBases; none is turned off.
            requireView().findViewById<SwitchCompat>(R.id.switch_pg).isChecked = true
        }
        // Switch VG button
        if (usePureBases.any { it.vg == 100 }){
            requireView().findViewById<SwitchCompat>(R.id.switch_vg).isChecked = true
        }
        // Switch AD button
        if (usePureBases.any { it.ad == 100 }){
            requireView().findViewById<SwitchCompat>(R.id.switch_ad).isChecked = true
        }


        // Results are calculated on open; calculate itself does nothing while no tank is set.
        calculate()

        // The listener is taken after the first calculation, so edit pages can be opened only from
        // this point on.
        if (activity is ChangeMainPageListener) {
            activityChangePage = activity as ChangeMainPageListener
        }
    }


    /**
     * The switch's checked state decides the action. If the switch is on, it is turned off and the
     * base is removed; otherwise the reverse. Then the result is recomputed. switchVGButton and
     * switchADButton below work the same way.
     */
    private fun switchPGButton(base: AppBase) {

        if (requireView().findViewById<SwitchCompat>(R.id.switch_pg).isChecked) {
            requireView().findViewById<SwitchCompat>(R.id.switch_pg).isChecked = false
            usePureBases.remove(base)
        } else {
            requireView().findViewById<SwitchCompat>(R.id.switch_pg).isChecked = true
            usePureBases.add(base)
        }

        calculate()
    }

    private fun switchVGButton(base: AppBase) {

        if (requireView().findViewById<SwitchCompat>(R.id.switch_vg).isChecked) {
            requireView().findViewById<SwitchCompat>(R.id.switch_vg).isChecked = false
            usePureBases.remove(base)
        } else {
            requireView().findViewById<SwitchCompat>(R.id.switch_vg).isChecked = true
            usePureBases.add(base)
        }

        calculate()
    }

    private fun switchADButton(base: AppBase) {

        if (requireView().findViewById<SwitchCompat>(R.id.switch_ad).isChecked) {
            requireView().findViewById<SwitchCompat>(R.id.switch_ad).isChecked = false
            usePureBases.remove(base)
        } else {
            requireView().findViewById<SwitchCompat>(R.id.switch_ad).isChecked = true
            usePureBases.add(base)
        }

        calculate()
    }


    /**
     * Membership in useBases is toggled first. Then nicBase or useBase is set depending on whether
     * the base contains nicotine, and picking the current one again clears it. For example, with
     * nicBase A, a click on A empties both; a click on nicotine base B replaces A with B in the
     * set and sets nicBase to B.
     */
    private fun onSelectBaseInList(base: AppBase) {

        toggleBaseInSet(base)

        if (base.containNic()){
            nicBase = if (base == nicBase) null else base
        }else{
            useBase = if (base == useBase) null else base
        }
    }

    /**
     * A selection updates state and recomputes at once; an edit hands control to the edit page.
     */
    private val baseClickListener = object : BaseRecyclerAdapterInResult.OnClickBaseResultAdapter {
        override fun onSelectBase(base: AppBase) {
            onSelectBaseInList(base)
            calculate()
        }

        // A null base leaves the editor without a base to edit. Saving goes to
        // callbackDialogBaseSave.
        override fun onEditBase(base: AppBase?) {
            val basesEditFragment = BasesEdit.newInstance()
            base?.let { basesEditFragment.setBaseForEdit(base) }
            basesEditFragment.setOnClickListener(callbackDialogBaseSave)
            activityChangePage?.changeMainFragment(basesEditFragment, true)
        }
    }

    val callbackDialogBaseSave = object : OnClickBasesList{
        override fun onClickEdit(base: AppBase?) {
        }

        // If the base is a copy of a stored one, a dialog is shown and nothing is written.
        // Otherwise the base is stored and selected through onSelectBaseInList, with no calculate
        // call here.
        override fun onClickSave(base: AppBase) {

            if (db.isCopyBase(base)) {
                val confirm = DialogConfirm.newInstance()
                confirm.builder(resources.getString(R.string.message_copy_base_exist), null, resources.getString(R.string.got_it_btn), resources.getString(R.string.title_copy_base_exist))
                // commitAllowingStateLoss lets the dialog be added even after the fragment state
                // is saved, at the cost of losing it on restore.
                fragmentManager?.beginTransaction()?.add(confirm, "isExistTheBase")?.commitAllowingStateLoss()
            } else {
                db.writeBase(base)
                onSelectBaseInList(base)
            }
        }
    }

    /**
     * These return an arbitrary match, since a HashSet has no order, but toggleBaseInSet keeps at
     * most one of each kind.
     */
    private fun getNicBaseFromSet(): AppBase? {
        return useBases.firstOrNull{ it.containNic() }
    }

    private fun getSimpleBaseFromSet(): AppBase? {
        return useBases.firstOrNull{ it.isSimpleBase() }
    }

    /**
     * An unselected base replaces any selected base of the same kind. For example, with nicotine
     * base A and simple base S selected, adding nicotine base B leaves {S, B}. A base that is both
     * kinds removes both A and S.
     */
    private fun toggleBaseInSet(base: AppBase) {
        if (useBases.contains(base)){
            useBases.remove(base)
        }else{
            val nicBaseFromSet = getNicBaseFromSet()
            if (base.containNic() && nicBaseFromSet != null){
                useBases.remove(nicBaseFromSet)
            }
            val simpleBaseFromSet = getSimpleBaseFromSet()
            if (base.isSimpleBase() && simpleBaseFromSet != null){
                useBases.remove(simpleBaseFromSet)
            }
            useBases.add(base)
        }
    }

    /**
     * Choosing a tank sets the field and recomputes; editing opens TankEdit with
     * callbackDialogTankSave as its save target.
     */
    private val tankClickListener = object : TankRecyclerAdapterInResult.OnClickTankResultAdapter{
        override fun onEditTank(tank: AppTank?) {
            val tankEditFragment = TankEdit.newInstance()
            tank?.let { tankEditFragment.setTankForEdit(it) }
            tankEditFragment.setOnClickListener(callbackDialogTankSave)
            activityChangePage?.changeMainFragment(tankEditFragment, true)
        }

        override fun onSelectTank(tank: AppTank) {
            this@FragmentResult.tank = tank
            calculate()
        }
    }

    val callbackDialogTankSave = object : OnClickTankList{
        // A duplicate tank shows a dialog and is not written. Otherwise the tank is stored and
        // becomes the current tank without a recalculation here.
        override fun onClickSave(tank: AppTank) {

            if (db.isCopyTank(tank)){
                val confirm = DialogConfirm.newInstance()
                confirm.builder(resources.getString(R.string.message_copy_tank_exist), null, resources.getString(R.string.got_it_btn), resources.getString(R.string.title_copy_tank_exist))
                fragmentManager?.beginTransaction()?.add(confirm, "isExistTheTank")?.commitAllowingStateLoss()
            }else{
                db.writeTank(tank)
                this@FragmentResult.tank = tank
            }

        }

        override fun onClickEdit(tank: AppTank?) {
            return
        }
    }

    companion object {
        /**
         * The recipe is stored under "recipe", the same key onCreateView reads. Without the
         * argument, onCreateView falls back to an empty recipe.
         */
        fun newInstance(recipe: AppRecipe): FragmentResult {
            val args = Bundle()
            args.putSerializable("recipe", recipe)
            val fragment = FragmentResult()
            fragment.arguments = args
            return fragment
        }
    }
}
