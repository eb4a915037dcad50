/*
 * Shows the saved recipes in a list, opens the calculator fragment for a tapped or new recipe, and
 * deletes a recipe after a swipe and a confirmation. DBHelper fills the recipes list, which the
 * adapter displays and which swipe and delete index into, while currentRecipe carries the swiped
 * recipe from onSwipeDelete to the dialog result. Without the full version, once the saved count
 * reaches pref.countRecipeOpenSpace, adding a recipe needs a rewarded video. A dialog offers the
 * video, onRewarded sets rewardedVideo, and onRewardedVideoAdClosed then raises the allowance by
 * one and opens the calculator. Both dialogs answer through onClickPositive and onClickNegative,
 * told apart by callback code.
 */
package ru.dorvevik.vape.fragments

import android.app.Activity
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

import ru.dorvevik.vape.ChangeMainPageListener
import ru.dorvevik.vape.MainActivity
import ru.dorvevik.vape.OnClickRecipeList
import ru.dorvevik.vape.R
import ru.dorvevik.vape.adapters.BottomOffsetDecoration
import ru.dorvevik.vape.adapters.RecipesRecyclerAdapter
import ru.dorvevik.vape.datas.AppRecipe
import ru.dorvevik.vape.dialogs.DialogConfirm
import ru.dorvevik.vape.helpers.AppSharedPreferences
import ru.dorvevik.vape.helpers.DBHelper
import ru.dorvevik.vape.helpers.RecyclerItemTouchHelper

class FragmentRecipes : Fragment(),
    OnClickRecipeList,
    DialogConfirm.ResultConfirmDialogListener,
    RewardedVideoAdListener,
    RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    /**
     * Set in onActivityCreated only when the activity implements the interface, and cleared in
     * onDetach.
     */
    private var activityChangePage: ChangeMainPageListener? = null

    /**
     * Callback codes handed to DialogConfirm.setResultListener; they must differ so
     * onClickPositive can tell a delete answer from a video answer.
     */
    private val confirmDeleteCode = 1
    private val CODE_REWARDS_VIDEO_CONFIRM = 2

    private lateinit var db: DBHelper
    private lateinit var pref: AppSharedPreferences

    private lateinit var mRewardedVideoAd: RewardedVideoAd
    private lateinit var rAdapter: RecipesRecyclerAdapter
    private lateinit var recyclerView: RecyclerView

    /**
     * The recipe awaiting a delete answer, set on swipe and cleared after either answer.
     */
    private var currentRecipe: AppRecipe? = null

    /**
     * The adapter is given this same list, so removing an entry and notifying the adapter updates
     * the screen.
     */
    private val recipes = ArrayList<AppRecipe>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_recipes_list, container, false)

        db = DBHelper(view.context)
        // Fills the list in place before the adapter is built over it.
        db.fillRecipeArray(recipes)

        pref = AppSharedPreferences(view.context)
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(view.context)
        mRewardedVideoAd.rewardedVideoAdListener = this


        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.addItemDecoration(BottomOffsetDecoration(100, view.context))

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        rAdapter = RecipesRecyclerAdapter(recipes, this)
        recyclerView.adapter = rAdapter

        //swipe delete
        val itemTouchHelperCallbackRight = RecyclerItemTouchHelper(0, ItemTouchHelper.RIGHT, this)
        // Each direction gets its own callback and helper, and both lead to onSwiped, which treats
        // them the same.
        val itemTouchHelperCallbackLeft = RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this)
        ItemTouchHelper(itemTouchHelperCallbackRight).attachToRecyclerView(recyclerView)
        ItemTouchHelper(itemTouchHelperCallbackLeft).attachToRecyclerView(recyclerView)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        (context as Activity).title = resources.getString(R.string.recipes)

        if (activity is ChangeMainPageListener)
            activityChangePage = activity as ChangeMainPageListener

        // view!! holds here because onCreateView has already returned the view.
        val btn: FloatingActionButton = view!!.findViewById(R.id.add_btn)
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addNewRecipe()
            }
        })
    }

    private fun addNewRecipe() {
        if (isShowVideo()) loadADS() else loadCalcFragment(null)
    }

    companion object {
        fun newInstance(): FragmentRecipes {
            return FragmentRecipes()
        }
    }

    /**
     * For example, with an allowance of 3 and 3 saved recipes, 3 <= 3 asks for a video; with 2
     * saved it does not, and the calculator opens directly.
     */
    private fun isShowVideo(): Boolean {
        if (pref.fullVersion)
            return false

        return pref.countRecipeOpenSpace <= db.getCountRecipes()
    }

    /**
     * With any other host activity the add button does nothing here.
     */
    private fun loadADS() {
        if (activity is MainActivity) {
            val confirm = DialogConfirm.newInstance()
            confirm.builder(
                resources.getString(R.string.message_rewarded_video),
                resources.getString(R.string.negative_btn_rewarded_video),
                resources.getString(R.string.positive_btn_rewarded_video),
                resources.getString(R.string.title_rewarded_video)
            )

            // While the ad is still loading, the positive button is disabled and shows the loading
            // text; onRewardedVideoAdLoaded enables it again.
            if (!mRewardedVideoAd.isLoaded) {
                confirm.setDisabledPositiveButton(resources.getString(R.string.loading_rewarded_video))
                loadRewardedVideo()
            }

            confirm.setResultListener(this, CODE_REWARDS_VIDEO_CONFIRM)
            // Shown at once, so a video that reports loaded right away finds the dialog by its tag.
            confirm.showNow(fragmentManager, "ConfirmRewardedVideoDialog")
        }
    }

    private fun loadRewardedVideo() {
        mRewardedVideoAd.loadAd(
            "ca-app-pub-0000000000000000/0000000000",
            AdRequest.Builder().build()
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The rewarded video is one instance for the whole app; onCreateView sets the listener again.
        mRewardedVideoAd.rewardedVideoAdListener = null
    }

    override fun onDetach() {
        super.onDetach()
        activityChangePage = null
    }

    override fun onClickRecipe(recipe: AppRecipe?) {
        loadCalcFragment(recipe)
    }

    private fun loadCalcFragment(recipe: AppRecipe?){
        if (activity is ChangeMainPageListener)
            (activity as ChangeMainPageListener).changeMainFragment(
                FragmentCalculate.newInstance(recipe), true
            )
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {

        // The bounds check skips positions past the end of recipes.
        if (viewHolder is RecipesRecyclerAdapter.ViewHolder && position < recipes.size) {
            onSwipeDelete(recipes[position])
        }
    }

    private fun onSwipeDelete(recipe: AppRecipe) {
        // Kept because the dialog result carries only the callback code, not the recipe.
        currentRecipe = recipe
        val dialogConfirm = DialogConfirm.newInstance()
        dialogConfirm.builder(
            resources.getString(R.string.message_delete_recipe),
            resources.getString(R.string.cancel_btn),
            resources.getString(R.string.delete_btn),
            resources.getString(R.string.title_delete_recipe)
        )
        dialogConfirm.setResultListener(this, confirmDeleteCode)
        // The swiped row stays swiped out until the answer; on cancel, refreshRecipeItem redraws
        // it in place.
        dialogConfirm.show(fragmentManager, "ConfirmDialog")
    }

    //confirm dialog results
    override fun onClickPositive(callBackCode: Int) {
        // For the video dialog this only shows the ad; the allowance rises later, and only if
        // onRewarded fired before the ad closed.
        if (callBackCode == confirmDeleteCode) deleteRecipe()
        else if (callBackCode == CODE_REWARDS_VIDEO_CONFIRM) mRewardedVideoAd.show()
    }

    override fun onClickNegative(callBackCode: Int) {
        // A negative answer on the video dialog needs no action.
        if (callBackCode == confirmDeleteCode) refreshRecipeItem()
    }

    private fun refreshRecipeItem() {
        val index = recipes.indexOf(currentRecipe)
        rAdapter.notifyItemChanged(index)
        currentRecipe = null
    }

    private fun deleteRecipe() {
        val recipe = currentRecipe ?: return

        // The item leaves the list and the whole list is redrawn before the database row is
        // deleted.
        recipes.remove(recipe)
        rAdapter.notifyDataSetChanged()
        db.deleteRecipe(recipe.id)
        currentRecipe = null
    }

    //rewardedVideoAdListener
    override fun onRewardedVideoAdLeftApplication() {

    }

    override fun onRewardedVideoAdClosed() {
        // Closing the ad without a reward leaves the flag false, so neither the allowance nor the
        // navigation happens. With a reward, an allowance of 3 becomes 4, so with 3 saved recipes
        // the next add skips the video.
        if (rewardedVideo) {
            val curSpace = pref.countRecipeOpenSpace
            pref.countRecipeOpenSpace = curSpace + 1

            // Reset so a later close counts only after a new reward.
            rewardedVideo = false
            loadCalcFragment(null)
        }
    }

    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
    }

    override fun onRewardedVideoAdLoaded() {
        // Looked up by the tag used in loadADS; if that dialog is gone, there is nothing to
        // enable.
        val fragment: Fragment? = fragmentManager?.findFragmentByTag("ConfirmRewardedVideoDialog")
        if (fragment != null){
            (fragment as DialogConfirm).setEnabledPositiveButton()
        }
    }

    override fun onRewardedVideoAdOpened() {
    }

    override fun onRewardedVideoCompleted() {
    }

    /**
     * Set by onRewarded and read and reset by onRewardedVideoAdClosed, which fires after it.
     */
    private var rewardedVideo = false

    /**
     * Only the fact of a reward matters; the reward item is not read.
     */
    override fun onRewarded(rewardItem: RewardItem?) {
        rewardedVideo = true
    }

    override fun onRewardedVideoStarted() {
    }


}
