/*
 * Top-level helpers for rounding, converting dates between default-locale MEDIUM text and epoch
 * milliseconds, resource lookups that branch on API level, showing or hiding the soft keyboard,
 * opening store pages, and parsing EditText input. Each extension form only calls its plain
 * function. The keyboard helpers cast their Context to Activity, so callers must pass an Activity.
 * The date helpers both use the current default locale and time zone, so text saved under one
 * locale may not parse under another.
 */
package ru.dorvevik.vape

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat.startActivity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import java.text.DateFormat
import java.text.ParseException
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

import ru.dorvevik.vape.datas.AppBase
import ru.dorvevik.vape.datas.AppTank
import ru.dorvevik.vape.helpers.AppSharedPreferences

/**
 * Calls isInstallerValid only when isDebug is false, and the isDebug shown here always returns
 * false.
 */
fun installEdit(context: Context) {
    val isDebug = isDebug()
    if (!isDebug) isInstallerValid(context)
}

/**
 * Negates negative values, so -5 gives 5. Int.MIN_VALUE times -1 overflows back to itself, so it
 * comes back negative.
 */
fun abs(summary: Int): Int {
    var tmp = summary
    if (tmp < 0)
        tmp *= -1
    return tmp
}

/**
 * Keeps two decimals: 1.234f becomes 123.4, rounds to 123, and divides back to 1.23.
 */
fun myRound(numb: Float): Float = Math.round(numb * 100) / 100.0f

// Each extension form calls its plain function; @JvmName keeps their JVM signatures apart.
@JvmName("myRoundExt")
fun Float.myRound(): Float = myRound(this)

/**
 * Copies the keys into an array in insertion order on every call. An index outside 0 until size
 * throws ArrayIndexOutOfBoundsException.
 */
fun getElementByIndex(map: LinkedHashMap<AppBase, Float>, index: Int): AppBase {
    return map.keys.toTypedArray()[index]
}

@JvmName("getElementByIndexExt")
fun LinkedHashMap<AppBase, Float>.getElementByIndex(index: Int): AppBase = getElementByIndex(this, index)

/**
 *  Converts locale date to unix timestamp
 */
@SuppressLint("SimpleDateFormat")
@Throws(ParseException::class)
fun convertToUnixDate(date: String): Long {
    // The text must match the MEDIUM style of the current default locale, or ParseException is
    // thrown. The result is in milliseconds, not seconds, at midnight local time of that day.
    val formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
    return formatter.parse(date).time
}


/**
 * Converts unix timestamp to locale date
 */
@SuppressLint("SimpleDateFormat")
fun convertToHumanDate(date: Long): String {
    // 0L is treated as no date and gives an empty string.
    return if (date == 0L) "" else DateFormat.getDateInstance(
        DateFormat.MEDIUM,
        Locale.getDefault()
    ).format(Date(date))
}

fun getCurrentTime(plusDay: Int = 0): Long {
    val date = Date()
    // A day counts as a fixed 86,400,000 ms, so plusDay = 2 adds 172,800,000 ms, and a negative
    // value goes back in time. The Long constant keeps the product from overflowing Int.
    return date.time + (plusDay * 86400000L)
}

/**
 * Returns a color associated with a particular resource ID.
 */
fun getColor(context: Context, color: Int): Int
{
    // On API 23 and later the theme is passed so themed color state resolves; older versions fall
    // back to the deprecated call without a theme.
    return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        context.resources.getColor(color, context.theme)
    else
        @Suppress("DEPRECATION")
        context.resources.getColor(color)
}


/**
 * Retrieve the drawable by IDResource.
 */
fun getDrawable(context: Context, drawable: Int): Drawable? {
    // Follows the same API split as getColor: themed lookup on API 23 and later, the deprecated
    // call below.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        context.resources.getDrawable(drawable, context.theme)
    } else @Suppress("DEPRECATION") context.resources.getDrawable(drawable)
}

/**
 * Hide the SoftKeyboard.
 */
fun hideSoftKeyboard(ctx: Context?) {
    // A null context returns without doing anything. A non-Activity context throws
    // ClassCastException at the cast below.
    if(ctx == null) return
    val inputManager = (ctx as Activity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    val v = ctx.window.decorView
    // The decor view's window token identifies this Activity's window to the input method manager.
    inputManager.hideSoftInputFromWindow(v.windowToken, 0)
}

/**
 * Show the SoftKeyboard, forcibly.
 */
fun showSoftKeyboard(ctx: Context?) {
    // Changes the window's soft input mode instead of calling InputMethodManager. A non-Activity
    // context throws ClassCastException.
    if(ctx == null) return
    (ctx as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
}



/** Checks for tablet with revolutions */
fun isTablet(context: Context?): Boolean {
    // A null context gives false. Otherwise the value comes from the bool resource that matches
    // the current configuration.
    return context?.resources?.getBoolean(R.bool.isTablet) ?: false
}

/** Prepares a blank New Tank*/
fun getTankDefault(): AppTank {
    return AppTank(0,"",0)
}


/**
 * Anti-hacker algorithm
 */
fun isInstallerValid(context: Context): Boolean {
    val packageName = context.packageName
    val installer = context.packageManager.getInstallerPackageName(packageName)
    return installer?.startsWith("com.android.vending") != null
}


/**
 * Share This App To Friends
 */
fun shareToFriends(context: Context) {
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "text/email"
    shareIntent.putExtra(
        Intent.EXTRA_TEXT, (context.resources.getString(R.string.text_shared_app)) + "  " +
                context.resources.getString(R.string.path_in_google_play)
    )
    startActivity(context, Intent.createChooser(shareIntent, "Shared App:"), null)
}

fun rateApp(context: Context){
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse("market://details?id=ru.dorvevik.vape")
    context.startActivity(intent)
    AppSharedPreferences(context).neverRateAgain = true
}

fun oldVerApp(context: Context){
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse("market://details?id=ru.dorvevik.vape.pro")
    context.startActivity(intent)
    // Sets the same neverRateAgain flag as rateApp, with the same ordering.
    AppSharedPreferences(context).neverRateAgain = true
}


/**
 * Restart application
 */
fun refreshApp(context: Context) {
    val intent = Intent(context, MainActivity::class.java)
    // CLEAR_TASK takes effect only together with NEW_TASK. Together they end every activity in the
    // task and start MainActivity as its new root.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    startActivity(context, intent, null)
}


/** Get Locale by Context
 */
fun getCurrentLocale(context: Context): Locale {
    val locale : Locale
    if (Build.VERSION.SDK_INT >= 24) {
        // API 24 and later hold a locale list; entry 0 is the primary locale.
        locale = context.resources.configuration.locales.get(0)
    }else{
        @Suppress("DEPRECATION")
        locale = context.resources.configuration.locale
    }
    return locale
}

/**
 * Empty text gives the default ("" gives 0, "12" gives 12). Whitespace-only, non-numeric or
 * out-of-range text throws NumberFormatException.
 */
fun convertEmptyEditTextToInt(et: EditText, default: Int = 0): Int = if (et.text.toString().isNotEmpty()) Integer.parseInt(et.text.toString()) else default

/**
 * A dot is the only decimal separator accepted, so "1.5" parses while "1,5" throws
 * NumberFormatException.
 */
fun convertEmptyEditTextToFloat(et: EditText, default: Float = 0f): Float = if (et.text.toString().isNotEmpty()) java.lang.Float.parseFloat(et.text.toString()) else default

@JvmName("convertEmptyEditTextToIntExt")
fun EditText.convertEmptyEditTextToInt(default: Int = 0): Int = convertEmptyEditTextToInt(this, default)

@JvmName("convertEmptyEditTextToFloatExt")
fun EditText.convertEmptyEditTextToFloat(default: Float = 0f): Float = convertEmptyEditTextToFloat(this, default)

/**
 * The support library 28 Fragment has no requireView; this gives the same contract: the view
 * from onCreateView, or IllegalStateException when there is none (yet).
 */
fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")


/**
 * A constant false, so every debug-only branch that depends on it is skipped.
 */
fun isDebug() = false
