/*
 * Hosts the app's main screen: a navigation drawer that swaps pages into one fragment container,
 * an ad area, and a what's-new panel shown when preferences ask for it. Three main pages are built
 * once and picked by index through changeMainFragmentNumber, which clears the back stack. Other
 * pages go through changeMainFragment and may be pushed onto the back stack, which turns the
 * drawer toggle into an up arrow. The banner is requested only when pref says the app is not the
 * full version, and a placeholder image replaces it on network or internal load errors. Back
 * presses close the drawer, pop the stack, or ask before finishing.
 */
package ru.dorvevik.vape

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import kotlinx.android.synthetic.main.activity_main.*

import ru.dorvevik.vape.dialogs.DialogConfirm
import ru.dorvevik.vape.fragments.FragmentCatalogue
import ru.dorvevik.vape.fragments.FragmentDefault
import ru.dorvevik.vape.fragments.FragmentInfo
import ru.dorvevik.vape.fragments.FragmentLanguages
import ru.dorvevik.vape.fragments.FragmentNoAds
import ru.dorvevik.vape.fragments.FragmentRecipes
import ru.dorvevik.vape.helpers.AppSharedPreferences
import ru.dorvevik.vape.helpers.MyContextWrapper

class MainActivity : AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener,
    ChangeMainPageListener,
    DialogConfirm.ResultConfirmDialogListener {

    /**
     * Request code passed to the exit dialog; onClickPositive finishes the activity only when the
     * answer comes back with this code.
     */
    private val CALLBACK_EXIT_CODE = 1
    private lateinit var pref: AppSharedPreferences
    private lateinit var toggle: ActionBarDrawerToggle
    private lateinit var adView: AdView
    private lateinit var plugBannerImageView: ImageView
    private val fm = supportFragmentManager
    /**
     * Main pages, filled once in init. Their positions 0, 1 and 2 are the numbers
     * changeMainFragmentNumber and checkItemNavigation rely on, so the same instances are shown
     * again on every switch.
     */
    private val listMainFragments = arrayListOf<Fragment>()
    /**
     * Index of the last main page chosen. Starting at 0 makes onCreate open the recipes page, and
     * the share and old-school menu actions reopen this page.
     */
    private var currentFrag = 0
    /**
     * Tracks whether the toolbar up-arrow click listener is set, so enableBackPressed assigns it
     * once per back mode and clears it on leaving.
     */
    private var mToolBarNavigationListenerIsRegistered = false

    /**
     * Runs at construction, before onCreate, so the list is complete when onCreate first shows
     * page currentFrag.
     */
    init {
        // Занесу в класс все нужные основные фрагменты
        listMainFragments.add(FragmentRecipes.newInstance())            // 0
        listMainFragments.add(FragmentCatalogue.newInstance())          // 1
        listMainFragments.add(FragmentDefault.newInstance())            // 2
    }

    /**
     * Every resource lookup of this activity goes through the context returned by
     * MyContextWrapper.wrap, because it becomes the base before onCreate runs.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase))
    }

    /**
     * Order matters here: adView and the placeholder must exist and pref must be loaded before
     * initADS, because showADS reads pref.fullVersion and may start a banner load at once.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installEdit(this)
        // Orientation is fixed: portrait when isTablet returns false, landscape otherwise.
        requestedOrientation = if (!isTablet(this)) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        // Получаем view и строим там баннер
        adView = AdView(this)
        initPlugView()

        // Установим настройки
        pref = AppSharedPreferences(this)

        initADS()

        toggle = ActionBarDrawerToggle(
            this,
            drawer_layout,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        nav_view.setNavigationItemSelectedListener(this)

        // Ставлю овтоматом на главной фрагмент
        nav_view.menu.findItem(R.id.nav_remove_ads).isEnabled = !pref.fullVersion
        changeMainFragmentNumber(currentFrag)
    }

    /**
     * Runs on every onStart. While pref.showWhatNew() is true, the panel covers the screen with
     * navigation hidden and the drawer locked, until the OK button calls closeWhatNew.
     */
    private fun showWhatNew() {
        if (pref.showWhatNew()) {
            nav_view.visibility = View.GONE
            toolbar.visibility = View.GONE
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            what_new_container.visibility = View.VISIBLE
            button_ok.setOnClickListener { closeWhatNew() }
        } else {
            what_new_container.visibility = View.GONE
        }
    }

    /**
     * Undoes each change showWhatNew made, then calls pref.setLastWhatNew(), the only place in
     * this class that updates the stored what's-new state.
     */
    private fun closeWhatNew() {
        nav_view.visibility = View.VISIBLE
        toolbar.visibility = View.VISIBLE
        drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        what_new_container.visibility = View.GONE
        pref.setLastWhatNew()
    }

    // Замена изначальной вьюхи (размещаем прокладу для баннера)
    private fun initPlugView() {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        plugBannerImageView = ImageView(this)
        plugBannerImageView.adjustViewBounds = true
        plugBannerImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        plugBannerImageView.setImageDrawable(getDrawable(this, R.drawable.plug_banner))
        plugBannerImageView.layoutParams = params
    }

    // Загружаем баннер
    private fun reloadBanner() {
        // Builds a fresh request on each call. Calls come only from showADS, which skips this
        // while adView.isLoading is true.
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    private fun initADS() {
        // Initializes the ads SDK before the ad unit and listener are set; isDebug() picks which
        // unit id is used.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
        adView.adSize = AdSize.SMART_BANNER
        if (isDebug()) {
            adView.adUnitId = "ca-app-pub-3940256099942544/6300978111"
        } else {
            adView.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        }
        // The listener must be attached before showADS, or the first load result would not swap
        // adView into wrap_ads.
        adView.adListener = bannerListener
        showADS()
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so keyboard changes reach the activity only
        // while it is started.
        KeyboardUtils.addKeyboardToggleListener(this, softKeyboardToggleListener)
        showWhatNew()
    }

    override fun onStop() {
        super.onStop()
        KeyboardUtils.removeKeyboardToggleListener(softKeyboardToggleListener)
    }

    override fun onDestroy() {
        // The banner is released with the activity that holds it.
        adView.destroy()
        super.onDestroy()
    }

    /**
     * With true, locks the drawer closed and shows an up arrow whose click runs onBackPressed.
     * With false, unlocks the drawer and restores the drawer indicator. Called from
     * inflateFragment with the back-stack flag and from onBackPressed after a pop.
     */
    private fun enableBackPressed(enable: Boolean) {
        if (enable) {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            toggle.isDrawerIndicatorEnabled = false
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // The guard keeps a single listener assignment per back mode; the else branch resets
            // it.
            if (!mToolBarNavigationListenerIsRegistered) {
                toggle.toolbarNavigationClickListener = View.OnClickListener { onBackPressed() }
                mToolBarNavigationListenerIsRegistered = true
            }
        } else {
            drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            toggle.isDrawerIndicatorEnabled = true
            toggle.toolbarNavigationClickListener = null
            mToolBarNavigationListenerIsRegistered = false
        }
    }

    //СЛУШАТЕЛЬ КОГДА БАННЕР ЗАГРУЗИЛСЯ ИЛИ НЕТ
    private val bannerListener = object : AdListener() {
        // Only network and internal errors swap in the placeholder. Other error codes leave
        // wrap_ads as it was, such as an earlier banner.
        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            if (AdRequest.ERROR_CODE_NETWORK_ERROR == errorCode || errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
                wrap_ads.removeAllViews()
                wrap_ads.addView(plugBannerImageView)
            }
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            // Views are cleared first, so adView replaces the placeholder or its own earlier
            // attachment instead of being added twice. Adding a view that already has a parent
            // throws.
            wrap_ads.removeAllViews()
            wrap_ads.addView(adView)
        }
    }

    /**
     * Ads show only when the app is not the full version and showAds is true. For example,
     * fullVersion=false with showAds(false) from the keyboard listener hides the area but keeps
     * adView loaded. A new load starts only if none is in progress.
     */
    fun showADS(showAds: Boolean = true) {
        if (!pref.fullVersion && showAds) {
            if (!adView.isLoading) {
                reloadBanner()
            }
            wrap_ads.visibility = View.VISIBLE
        } else {
            wrap_ads.visibility = View.GONE
        }
    }

    /**
     * A visible keyboard hides the ad area and a hidden one shows it again, subject to
     * fullVersion. The change is then forwarded to every attached fragment implementing
     * SoftKeyboardListener.
     */
    private val softKeyboardToggleListener = object : KeyboardUtils.SoftKeyboardToggleListener {
        override fun onToggleSoftKeyboard(isVisible: Boolean) {
            if (isVisible) showADS(false) else showADS(true)
            for (fragment in fm.fragments) {
                if (fragment is SoftKeyboardListener) {
                    fragment.onToggleSoftKeyboard(isVisible)
                }
            }
        }
    }

    /**
     * An open drawer closes first. Otherwise a back-stack entry is popped, and with an empty stack
     * the exit dialog is shown instead of finishing.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            if (fm.backStackEntryCount > 0) {
                // All attached fragments implementing OnBackPressedListener are notified before
                // the pop, while they are still in the manager.
                for (fragment in fm.fragments) {
                    if (fragment is OnBackPressedListener) {
                        fragment.onBackPressed()
                    }
                }
                // The count is read before popBackStack. For example, with 1 entry, count - 1 = 0
                // turns back mode off and unlocks the drawer; with 2 entries it stays on.
                val count = fm.backStackEntryCount
                fm.popBackStack()
                setBackPressedButton(count - 1 > 0)
            } else {
                showDialogConfirm()
            }
        }
    }

    /**
     * Answers come back to this activity through onClickPositive or onClickNegative with
     * CALLBACK_EXIT_CODE.
     */
    private fun showDialogConfirm() {
        val confirmDialog = DialogConfirm.newInstance()
        val message = resources.getString(R.string.message_confirm_exit)
        val btnNegative = resources.getString(R.string.no_btn)
        val btnPositive = resources.getString(R.string.yes_btn)
        val title = resources.getString(R.string.title_confirm_exit)
        confirmDialog.builder(message, btnNegative, btnPositive, title)
        confirmDialog.setResultListener(this, CALLBACK_EXIT_CODE)
        confirmDialog.show(fm, "ConfirmDialog")
    }

    override fun onClickPositive(callBackCode: Int) {
        if (callBackCode == CALLBACK_EXIT_CODE) {
            finish()
        }
    }

    /**
     * Declining the exit leaves the activity as it is.
     */
    override fun onClickNegative(callBackCode: Int) {
    }

    /**
     * Main pages are chosen by index through changeMainFragmentNumber. Other pages are placed with
     * changeMainFragment without an explicit back-stack flag. Every item closes the drawer and
     * returns true.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_about -> changeMainFragment(FragmentInfo.newInstance())
            R.id.nav_catalogues -> changeMainFragmentNumber(1)
            R.id.nav_default -> changeMainFragmentNumber(2)
            R.id.nav_language -> changeMainFragment(FragmentLanguages.newInstance())
            R.id.nav_recipes -> changeMainFragmentNumber(0)
            R.id.nav_remove_ads -> changeMainFragment(FragmentNoAds.newInstance())
            // Share and old-school start their actions, then reshow the current main page. This
            // clears the back stack and checks that page's menu item again.
            R.id.nav_share -> {
                shareToFriends(this)
                changeMainFragmentNumber(currentFrag)
            }
            R.id.nav_old_school -> {
                oldVerApp(this)
                changeMainFragmentNumber(currentFrag)
            }
        }
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    // Очищаем полностью стек возврата
    private fun clearBackStack() {
        // Guarded so the inclusive pop with a null name, which removes every entry, runs only when
        // the stack is not empty.
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }

    // Основной метод который вносит изменения в основное поле и присваевает текущий пункт меню
    override fun changeMainFragmentNumber(fragInt: Int) {
        // The back stack is emptied before the switch, so a main page is always a root. A number
        // outside 0 to 2 still clears the stack and sets currentFrag, but shows nothing new.
        clearBackStack()
        currentFrag = fragInt

        when (fragInt) {
            0 -> {
                // Отмечаем пункт меню
                nav_view.setCheckedItem(R.id.nav_recipes)
                inflateFragment(listMainFragments[fragInt])
            }
            1 -> {
                // Отмечаем пункт меню
                nav_view.setCheckedItem(R.id.nav_catalogues)
                inflateFragment(listMainFragments[fragInt])
            }
            2 -> {
                // Отмечаем пункт меню
                nav_view.setCheckedItem(R.id.nav_default)
                inflateFragment(listMainFragments[fragInt])
            }
        }
    }

    // Вносит изменения в основное поле
    override fun changeMainFragment(fragment: Fragment, isBackStage: Boolean) {
        // Passes the flag through unchanged. With true, the page joins the back stack and the
        // drawer toggle turns into an up arrow.
        inflateFragment(fragment, isBackStage)
    }

    // Устанавливаем режим назад и блокируем меню
    override fun setBackPressedButton(enabled: Boolean) {
        // Lets fragments switch back mode on or off through the listener interface.
        enableBackPressed(enabled)
    }

    // Отмечаем в меню пункт, соответствующий фрагменту
    private fun checkItemNavigation(frag: Fragment) {
        // Проверяем есть ли такой во вьюхе если да то выставляем на нужную ссылку
        for (item in listMainFragments) {
            // Matches by class, then checks the menu item at the same position as the list index,
            // so menu order must follow listMainFragments (recipes, catalogue, default). For pages
            // not in the list, this method checks nothing.
            if (item.javaClass == frag.javaClass) {
                nav_view.setCheckedItem(nav_view.menu.getItem(listMainFragments.indexOf(item)))
            }
        }
    }

    // Внедрение и установка на главное окно фрагмента и выставление фокуса стзжка назад
    private fun inflateFragment(frag: Fragment, isBackStack: Boolean = false) {
        // Back mode follows the flag: a back-stack page locks the drawer, and a root page unlocks
        // it.
        enableBackPressed(isBackStack)
        checkItemNavigation(frag)
        fm.beginTransaction().apply {
            if (isBackStack) {
                this.addToBackStack(null)
            }
            // Animations are set before replace, since they apply only to operations added after
            // them.
            this.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
            this.replace(R.id.fragment_field, frag)
            // commitAllowingStateLoss lets the switch run even after state is saved, at the cost
            // of losing the transaction if the activity is restored.
            commitAllowingStateLoss()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch down hides the soft keyboard first. The event is still dispatched normally,
        // so taps keep working.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            hideKeyboard()
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun hideKeyboard() {
        val input = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token, so the keyboard is hidden whichever view holds
        // focus; flags 0 add no extra conditions.
        input.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }
}
