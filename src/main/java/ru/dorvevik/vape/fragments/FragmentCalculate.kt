/*
 * Lets the user edit one liquid recipe: its name, description, base split, nicotine strength and a
 * list of flavors, and then save it or open its calculation. onCreateView loads the recipe from
 * the arguments and the range-bar settings from preferences. onActivityCreated relies on both
 * being done, since it sets up the bars, labels and buttons from them. The range-bar listeners
 * turn thumb indices into percents and write them into the recipe only when dragging stops. Flavor
 * adds and swipes change recipe.ingredients directly and then notify the list adapter.
 */
package ru.dorvevik.vape.fragments

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import kotlin.math.max

import ru.dorvevik.vape.ChangeMainPageListener
import ru.dorvevik.vape.R
import ru.dorvevik.vape.SoftKeyboardListener
import ru.dorvevik.vape.getElementByIndex
import ru.dorvevik.vape.myRound
import ru.dorvevik.vape.adapters.FlavorsCalculateRecyclerAdapter
import ru.dorvevik.vape.customRange.RangeBar
import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.datas.AppRecipe
import ru.dorvevik.vape.dialogs.DialogFlavorSelect
import ru.dorvevik.vape.helpers.AppSharedPreferences
import ru.dorvevik.vape.helpers.DBHelper
import ru.dorvevik.vape.helpers.RecyclerItemTouchHelper

class FragmentCalculate : Fragment(), DialogFlavorSelect.OnSelectFlavor,
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, SoftKeyboardListener {

    /**
     * Defaults used until onCreateView reads the stored preferences; their string forms are the
     * fallbacks handed to those lookups.
     */
    private  var stepNicRange: Float = 1f
    private  var maxNic: Float = 20f
    private  var useWater: Boolean = true
    /**
     * Percent per tick of the base bar. It must be nonzero, because the tick count and thumb
     * positions divide by it.
     */
    private  var stepMainRange: Int = 5

    private lateinit var sharedPref: AppSharedPreferences
    private lateinit var db: DBHelper
    private lateinit var recipe: AppRecipe
    private lateinit var rAdapter: FlavorsCalculateRecyclerAdapter
    private lateinit var listOfFlavors: RecyclerView

    /**
     * The left thumb marks the AD share, and the right thumb marks where PG begins, so VG is the
     * gap between them. With step 5, left 2 and right 14, this gives ad=10, pg=100-70=30 and
     * vg=60.
     */
    private val onRangeChangeVG = object : RangeBar.OnRangeBarChangeListener {
        override fun onIndexChangeListener(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int, isDragging: Boolean) {
            if (isDragging) {
                val ad = leftThumbIndex * stepMainRange
                val pg = 100 - rightThumbIndex * stepMainRange
                val vg = 100 - ad - pg
                setFieldsRangeBar(ad, vg, pg)
            }
        }

        // While dragging, only the labels change; the recipe is updated here, once the thumb is
        // released.
        override fun onIndexStopListener(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int) {
            val ad = leftThumbIndex * stepMainRange
            val pg = 100 - rightThumbIndex * stepMainRange
            val vg = 100 - ad - pg
            setFieldsRangeBar(ad, vg, pg)
            recipe.ad = ad
            recipe.pg = pg
            recipe.vg = vg
        }
    }

    /**
     * Only the right thumb counts here: strength is index times stepNicRange, passed through
     * myRound. For example, index 6 with step 1.5 gives 9.
     */
    private val onRangeChangeNic = object : RangeBar.OnRangeBarChangeListener {
        override fun onIndexChangeListener(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int, isDragging: Boolean) {
            view!!.findViewById<TextView>(R.id.count_nic).text = String.format(resources.getString(R.string.template_nicotine_volume), myRound(rightThumbIndex * stepNicRange))
        }

        // The nicotine strength is stored in the recipe only when dragging ends.
        override fun onIndexStopListener(rangeBar: RangeBar, leftThumbIndex: Int, rightThumbIndex: Int) {
            view!!.findViewById<TextView>(R.id.count_nic).text = String.format(resources.getString(R.string.template_nicotine_volume), myRound(rightThumbIndex * stepNicRange))
            recipe.nic = myRound(rightThumbIndex * stepNicRange)
        }
    }

    companion object {
        /**
         * Without a recipe, a blank one with id 0 is stored, which onActivityCreated treats as a
         * new recipe.
         */
        fun newInstance(recipe: AppRecipe? = null): FragmentCalculate {
            val fragment = FragmentCalculate()
            val args = Bundle()
            args.putSerializable("recipe", recipe ?: AppRecipe(0L, "", LinkedHashMap(), 50, 50, 0, 0f, ""))
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_calculate, container, false)
        // The same blank recipe is used if the arguments hold none.
        recipe = arguments?.getSerializable("recipe") as AppRecipe? ?: AppRecipe(0L, "", LinkedHashMap(), 50, 50, 0, 0f, "")
        sharedPref = AppSharedPreferences(rootView!!.context)
        db = DBHelper(rootView.context)

        // Preferences are kept as strings and parsed here, so a stored value that is not numeric
        // throws NumberFormatException.
        maxNic = sharedPref.getStringParam("max_nic_value", maxNic.toString()).toFloat()
        stepMainRange = sharedPref.getStringParam("division_value", stepMainRange.toString()).toInt()
        stepNicRange = sharedPref.getStringParam("division_nic_value", stepNicRange.toString()).toFloat()
        useWater = sharedPref.getBooleanParam("use_water", useWater)

        // создание списка
        listOfFlavors = rootView.findViewById(R.id.list_of_flavors)
        listOfFlavors.layoutManager = LinearLayoutManager(listOfFlavors.context)
        // Later changes go straight to recipe.ingredients, followed only by notify calls on this
        // adapter.
        rAdapter = FlavorsCalculateRecyclerAdapter(recipe.ingredients)
        listOfFlavors.itemAnimator = DefaultItemAnimator()
        listOfFlavors.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        listOfFlavors.adapter = rAdapter

        // Two callbacks, one per direction, both report to onSwiped, so a swipe either way removes
        // the row.
        val itemTouchHelperCallbackRight = RecyclerItemTouchHelper(0, ItemTouchHelper.RIGHT, this)
        val itemTouchHelperCallbackLeft = RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this)
        ItemTouchHelper(itemTouchHelperCallbackRight).attachToRecyclerView(listOfFlavors)
        ItemTouchHelper(itemTouchHelperCallbackLeft).attachToRecyclerView(listOfFlavors)

        return rootView
    }

    /**
     * The button panel is hidden while the soft keyboard is shown and restored when it closes.
     */
    override fun onToggleSoftKeyboard(isVisible: Boolean) {
        toggleNavPanel(!isVisible)
    }

    /**
     * Первая загрузка фрагмента на экран
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // An id of 0 marks a recipe not yet saved.
        if (recipe.id == 0L) (context as Activity).title = resources.getString(R.string.new_recipe)
        else (context as Activity).title = recipe.name

        view!!.findViewById<EditText>(R.id.name_recipe).setText(recipe.name)
        view!!.findViewById<EditText>(R.id.description_recipe).setText(recipe.description)

        // инициализация RangeBar
        view!!.findViewById<RangeBar>(R.id.range_pg_vg).tickCount = 100 / stepMainRange + 1
        view!!.findViewById<RangeBar>(R.id.range_pg_vg).setOnRangeBarChangeListener(onRangeChangeVG)

        // This pg is the right thumb's distance from the left end, not the PG share. With ad 10,
        // PG 30 and step 5, it is 70.
        val pg = 100 - recipe.pg
        val ad = recipe.ad
        // Continuing that example gives thumb indices 2 and 14, the same positions the listener
        // reads back as ad 10, pg 30.
        view!!.findViewById<RangeBar>(R.id.range_pg_vg).setThumbIndices(ad / stepMainRange, pg / stepMainRange)
        // This gives vg = 70 - 10 = 60 and pg = 100 - 70 = 30.
        setFieldsRangeBar(ad, pg - ad, 100 - pg)
        // With water enabled, both thumbs are always shown. Without water, the AD thumb is dropped
        // only when the recipe has no AD, so an existing AD share can still be edited.
        view!!.findViewById<RangeBar>(R.id.range_pg_vg).isOnlyRightThumb = if (!useWater) {
            recipe.ad == 0
        } else false

        view!!.findViewById<TextView>(R.id.add_flavors_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                addNewFlavorsDialog()
            }
        })

        view!!.findViewById<ImageView>(R.id.calc_recipe_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                calculateRecipe()
            }
        })
        view!!.findViewById<ImageView>(R.id.save_recipe_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                saveCurrentRecipe()
            }
        })

        // показ информере в зависимости от настроек и кода
        if (!useWater) {
            // Without water, a recipe that still has AD gets a warning. One without AD hides the
            // AD label and shows gag_view in its place.
            if (recipe.ad != 0) {
                view!!.findViewById<TextView>(R.id.attention_rangebar_vg).text = context!!.getString(R.string.attention_1)
                view!!.findViewById<TextView>(R.id.attention_rangebar_vg).visibility = View.VISIBLE
            } else {
                view!!.findViewById<TextView>(R.id.gag_view).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.count_ad).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.count_vg).gravity = 0x800003
            }
        }
        // обновление rangebar
        maxNic = max(maxNic, recipe.nic)
        // maxNic was first raised to recipe.nic so a saved strength fits on the bar. With max 20
        // and step 1, this gives 21 ticks, indices 0 to 20.
        view!!.findViewById<RangeBar>(R.id.range_nicotine).tickCount = (maxNic / stepNicRange).toInt() + 1
        view!!.findViewById<TextView>(R.id.max_nic).text = maxNic.toInt().toString()
        view!!.findViewById<RangeBar>(R.id.range_nicotine).isOnlyRightThumb = true
        view!!.findViewById<RangeBar>(R.id.range_nicotine).setOnRangeBarChangeListener(onRangeChangeNic)
        // The index is truncated: nic 6 with step 1.5 gives index 4.
        view!!.findViewById<RangeBar>(R.id.range_nicotine).setThumbIndices(0, (recipe.nic / stepNicRange).toInt())
        view!!.findViewById<TextView>(R.id.count_nic).text = String.format(resources.getString(R.string.template_nicotine_volume), recipe.nic)
    }

    /**
     * Показ кнопочной панели в зависимости от состояния клавиатуры
     */
    private fun toggleNavPanel(isOpen: Boolean) {
        // The safe call covers a layout without the button wrapper.
        view!!.findViewById<RelativeLayout>(R.id.wrap_buttons)?.also {
            it.visibility = if (isOpen) View.VISIBLE else View.GONE
        }
    }

    /**
     * Установка полей с значения RangeBar
     */
    private fun setFieldsRangeBar(ad: Int, vg: Int, pg: Int) {
        // Parameter order is ad, vg, pg, so callers pass VG second even though it sits between the
        // two thumbs.
        view!!.findViewById<TextView>(R.id.count_ad).text = String.format(resources.getString(R.string.template_AD_volume), ad)
        view!!.findViewById<TextView>(R.id.count_vg).text = String.format(resources.getString(R.string.template_VG_volume), vg)
        view!!.findViewById<TextView>(R.id.count_pg).text = String.format(resources.getString(R.string.template_PG_volume), pg)
    }

    /**
     * Сохранение текущего рецепта
     */
    private fun saveCurrentRecipe() {
        // Name and description are read from the fields only here; the bar values and ingredients
        // are already in the recipe.
        recipe.name = view!!.findViewById<EditText>(R.id.name_recipe).text.toString()
        recipe.description = view!!.findViewById<EditText>(R.id.description_recipe).text.toString()
        // After writing, the host switches to main page 0, but only if it implements
        // ChangeMainPageListener.
        db.writeRecipe(recipe)
        (context as? ChangeMainPageListener)?.also { it.changeMainFragmentNumber(0) }
    }

    /**
     * Расчет рецепта
     */
    private fun calculateRecipe() {
        (context as? ChangeMainPageListener)?.also {
            // The recipe is passed as it stands; name and description edits not yet saved are not
            // copied into it first.
            it.changeMainFragment(FragmentResult.newInstance(recipe), true)
        }
    }

    /**
     * Добавление в список ароматов
     */
    private fun addNewFlavorsDialog() {
        val dialog = DialogFlavorSelect.newInstance()
        dialog.setFragmentListener(this)
        val base = arrayListOf<AppBase>()
        // The keys already in the recipe are passed along with the empty list the database fills
        // for the dialog.
        db.fillBaseArray(base, false, ArrayList(recipe.ingredients.keys))
        dialog.setFlavorsList(base)
        dialog.show(fragmentManager, "selectFlavors")
    }

    override fun onAddFlavors(selectFlavors: Set<AppBase>) {
        for (base in selectFlavors) {
            // Each chosen flavor starts at 0. A flavor already present is overwritten, so its
            // percent resets to 0.
            recipe.ingredients[base] = 0f
        }
        rAdapter.notifyDataSetChanged()
    }

    /**
     * Обработчик свайпа по элементу списка
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        if (viewHolder is FlavorsCalculateRecyclerAdapter.ViewHolder) {
            // The list position is mapped to a key by the iteration order of the ingredients map.
            recipe.ingredients.remove(getElementByIndex(recipe.ingredients, position))
            // The percent field of the swiped row loses focus before the row is removed.
            listOfFlavors.layoutManager?.findViewByPosition(position)?.findViewById<View>(R.id.flavor_percent)?.clearFocus()
            rAdapter.notifyItemRemoved(position)
            // The rows below move up one and must be bound again to write to their new positions.
            rAdapter.notifyItemRangeChanged(position, rAdapter.itemCount - position)
        }
    }
}
