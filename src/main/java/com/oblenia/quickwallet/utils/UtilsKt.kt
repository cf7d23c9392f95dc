/*
 * Shared helpers for an Android money-splitting app, grouped by concern: view inflation and
 * images, phone-number parsing, background sync scheduling, building chat and group messages, date
 * and amount formatting, and color lookup. Several helpers read settings from the Hawk key-value
 * store, such as "uid" for the current user, "currency" for the symbol, "CC" for the fallback
 * region and the currency image paths, so these must be saved before the helpers are called.
 * scheduleSync and cancelSync pick the same mechanism by API level and share one job id, so a
 * cancel reaches whatever the scheduler queued.
 */
package com.oblenia.quickwallet.utils

import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.content.ContextCompat
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.amulyakhare.textdrawable.TextDrawable
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.google.android.gms.gcm.GcmNetworkManager
import com.google.android.gms.gcm.OneoffTask
import com.google.firebase.database.DatabaseError
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.data.models.ChatMessage
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.models.groups.MemberAmount
import com.oblenia.quickwallet.data.realmModels.groups.GroupMemberLocal
import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal
import com.oblenia.quickwallet.data.sync.PushToFirebaseJob
import com.oblenia.quickwallet.data.sync.SyncService
import com.squareup.picasso.Picasso
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import io.realm.RealmList
import java.io.File
import java.net.URLEncoder
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

/**
 * When isAttachToRoot is true, LayoutInflater adds the view to this parent and returns the parent,
 * not the new layout root; with the default false, the parent only supplies layout params.
 */
fun ViewGroup.inflate(layout: Int, isAttachToRoot: Boolean = false): View {
    return LayoutInflater.from(this.context).inflate(layout, this, isAttachToRoot)
}

/**
 * Works like inflate but returns the generated binding; its type T comes from the caller's
 * expected type.
 */
fun <T : ViewDataBinding> ViewGroup?.inflateBinding(layout: Int, isAttachToRoot: Boolean = false): T {
    return DataBindingUtil.inflate<T>(LayoutInflater.from(this?.context), layout, this, isAttachToRoot)
}

/**
 * The tile shows only the first character, so "Alice" draws "A"; an empty string draws "*" instead
 * of failing on text[0].
 */
fun ImageView.setLetterImage(text: String) {
    val firstLetter = if (text.isEmpty()) '*' else text[0]
    this.setImageDrawable(TextDrawable.builder()
            .beginConfig()
            .textColor(getGeneralTextColor(this.context))
            .endConfig()
            .buildRect(firstLetter.toString(), getBackgroundSpacingColor(this.context)))
}

/**
 * Hawk holds a local file path; the empty default means none is saved, so the bundled icon is
 * shown. Picasso shows the same icon as placeholder while the file loads.
 */
fun ImageView.setCurrencyImage() {
    val path = Hawk.get("currency_url", "")
    if (path.isNotEmpty()) {
        Picasso.with(this.context).load(File(path)).placeholder(R.drawable.ic_transaction).into(this)
    } else {
        this.setImageResource(R.drawable.ic_transaction)
    }
}

/**
 * Same flow as setCurrencyImage, using the "currency_red" path and the red icon.
 */
fun ImageView.setCurrencyRedImage() {
    val path = Hawk.get("currency_red", "")
    if (path.isNotEmpty()) {
        Picasso.with(this.context).load(File(path)).placeholder(R.drawable.ic_transaction_red).into(this)
    } else {
        this.setImageResource(R.drawable.ic_transaction_red)
    }
}

/**
 * Same flow as setCurrencyImage, using the "currency_green" path and the green icon.
 */
fun ImageView.setCurrencyGreenImage() {
    val path = Hawk.get("currency_green", "")
    if (path.isNotEmpty()) {
        Picasso.with(this.context).load(File(path)).placeholder(R.drawable.ic_transaction_green).into(this)
    } else {
        this.setImageResource(R.drawable.ic_transaction_green)
    }
}

/**
 * A BitmapDrawable returns its own bitmap, and width and height are then ignored. The size test
 * reads the intrinsic size, not the requested one, so a drawable with no intrinsic size yields a
 * 1x1 bitmap even when a size is passed.
 */
fun Drawable.toBitmap(width: Int = this.intrinsicWidth, height: Int = this.intrinsicHeight): Bitmap {
    if (this is BitmapDrawable && bitmap != null) {
        return bitmap
    }
    val bitmap = if (intrinsicWidth > 0 && intrinsicHeight > 0) {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    } else {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }
    val canvas = Canvas(bitmap)
    // Bounds are set to the canvas so the drawing fills the whole bitmap.
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    return bitmap
}

/**
 * Only one zero is removed: "007" becomes "07".
 */
fun String.stripLeadingZero(): String {
    if (this.startsWith("0")) return this.removePrefix("0")
    return this
}

/**
 * Returns only the national digits, with no country code or separators, or the input unchanged if
 * both parse attempts fail.
 */
fun String.formatPhoneNumber(countryCode: String = ""): String {
    var phoneNumber = this
    val phoneUtil = PhoneNumberUtil.getInstance()
    var parsedCountryCode: Int
    var nationalNumber: String
    try {
        // With the default empty region, only numbers in "+" international form parse; local
        // numbers fall into the retry below.
        val proto = phoneUtil.parse(this, countryCode)
        parsedCountryCode = proto.countryCode
        // nationalNumber is numeric, so the text has digits only.
        nationalNumber = proto.nationalNumber.toString()
        Logger.i("country code: $parsedCountryCode\n number: $nationalNumber")
        phoneNumber = nationalNumber
    } catch (e: NumberParseException) {
        try {
            // Retry with the country code stored in the preferences
            Logger.i("Parsing using country code from defaults")
            // The retry strips one leading zero and parses against the region saved under "CC".
            val proto = phoneUtil.parse(phoneNumber.stripLeadingZero(), Hawk.get<String>("CC"))
            parsedCountryCode = proto.countryCode
            nationalNumber = proto.nationalNumber.toString()
            Logger.i("country code: $parsedCountryCode\n number: $nationalNumber")
            phoneNumber = nationalNumber
        } catch (exception: NumberParseException) {
            Logger.e("NumberParseException was thrown: " + exception.toString())
            Logger.e("Non-parsable number: $this")
        }
    }
    // If both attempts failed, phoneNumber still holds the original input.
    return phoneNumber
}

/**
 * Used before Lollipop. setUpdateCurrent(true) replaces a pending task with the same tag instead
 * of queuing a second one, and setPersisted keeps the task across reboots.
 */
fun GcmNetworkManager.scheduleSyncTask() {
    Logger.v("Scheduling service")
    val syncTask = OneoffTask.Builder()
            .setService(SyncService::class.java)
            .setExecutionWindow(0, 1000)
            .setUpdateCurrent(true)
            .setRequiredNetwork(0)
            .setRequiresCharging(false)
            .setTag(SyncService.tag)
            .setPersisted(true).build()

    this.schedule(syncTask)
}

/**
 * The fixed id means that scheduling again replaces any pending job with the same id rather than
 * adding one. The job runs PushToFirebaseJob as soon as any network is available.
 */
fun JobScheduler.scheduleSyncJob(context: Context?) {
    Logger.v("Scheduling job")
    val componentName = ComponentName(context?.packageName, PushToFirebaseJob::class.java.getName())
    // The same job id is used by cancelSync
    val syncJob = JobInfo.Builder(12345, componentName)
            .setMinimumLatency(0)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setPersisted(true)
            .setRequiresDeviceIdle(false)
            .build()
    this.schedule(syncJob)
}

/**
 * context must be non-null on Lollipop and later, because the lookup result is cast to a non-null
 * JobScheduler.
 */
fun scheduleSync(context: Context?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val jobScheduler = context?.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        jobScheduler.scheduleSyncJob(context)
    } else {
        QuickSplitApplication.gcmNetworkManager.scheduleSyncTask()
    }
}

/**
 * Lollipop and later cancel by the shared job id; older devices cancel every task for SyncService.
 */
fun cancelSync(context: Context?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val jobScheduler = context?.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        jobScheduler.cancel(12345)
    } else {
        QuickSplitApplication.gcmNetworkManager.cancelAllTasks(SyncService::class.java)
    }
}

/**
 * A null error logs the text "null" for both the message and the details.
 */
fun logDatabaseError(error: DatabaseError?) {
    Logger.e(error?.message.toString() + "\n " + error?.details.toString())
}

fun logUserOnline() {
    Logger.i("User Online: Saving to firebase")
}

fun logUserOffline() {
    Logger.i("User Offline: Saving to realm")
}

fun logDestroyView() {
    Logger.i("Destroying View")
}

fun isNumeric(input: String): Boolean {
    return try {
        input.toDouble()
        true
    } catch (e: NumberFormatException) {
        false
    }
}

/**
 * Codes that are not listed fall back to "dollar".
 */
fun getCurrencyName(countryCode: String) : String {
    when(countryCode) {
        "US" -> return "dollar"
        "ES" -> return "euro"
        "SG" -> return "dollar"
        "NG" -> return "naira"
        "ZA" -> return "rand"
        "CA" -> return "dollar"
        "BR" -> return "real"
        "ID" -> return "rupiah"
        "CN" -> return "yen"
        "GB" -> return "pound"
        "IN" -> return "inr"
        "PK" -> return "rupees"
        "JP" -> return "yen"
        "EG" -> return "pound"
        else -> return "dollar"
    }
}

fun createChatMessage(description: String?, amount: String?, payer: String?, payerSelected: Boolean): ChatMessage? {
    val message = ChatMessage()
    if (amount != null && amount.isNotEmpty() && amount.toDouble() > 0) {
        message.isTransaction = true
        if (payerSelected) {
            message.amount = amount.toDouble() / 2
        } else {
            message.amount = amount.toDouble()
        }
        // With no payer given, the current user from "uid" is recorded as the payer.
        message.paidBy = payer ?: Hawk.get("uid")
        if (isNumeric(description ?: "")) {
            // A description that only repeats the amount is not stored
            if (description == null || description.toDouble() != amount.toDouble()) {
                message.description = description
            }
        } else {
            message.description = description
        }
        message.msg = description
    } else {
        if (description == null || description.isEmpty()) {
            return null
        }
        message.msg = description
        message.isTransaction = false
    }
    message.sender = Hawk.get("uid")
    message.lastUpdate = System.currentTimeMillis()
    return message
}

/**
 * Same rules as createChatMessage but with no halving; the full total is stored together with the
 * payer and splitter lists.
 */
fun createGroupMessage(description: String?, totalAmount: String?, payers: ArrayList<MemberAmount>, splitters: ArrayList<MemberAmount>): GroupMessage? {
    val message = GroupMessage()
    if (totalAmount != null && totalAmount.isNotEmpty() && totalAmount.toDouble() > 0) {
        message.isTransaction = true
        message.amount = totalAmount.toDouble()
        message.payers = payers
        message.splitters = splitters
        if (isNumeric(description ?: "")) {
            if (description == null || description.toDouble() != totalAmount.toDouble()) {
                message.description = description
            }
        } else {
            message.description = description
        }
        message.msg = description
    } else {
        if (description == null || description.isEmpty()) {
            return null
        }
        message.msg = description
        message.isTransaction = false
    }
    message.sender = Hawk.get("uid")
    message.lastUpdate = System.currentTimeMillis()
    return message
}

/**
 * Yesterday is found by subtracting day-of-month within one month, so on the first of a month a
 * message from the day before falls through to the "dd MMM, h:mm a" form.
 */
fun Long.formatMessageTime(): CharSequence {
    val messageTime = Calendar.getInstance()
    messageTime.timeInMillis = this
    val today = Calendar.getInstance()
    if(today.get(Calendar.DAY_OF_MONTH) == messageTime.get(Calendar.DAY_OF_MONTH) && today.get(Calendar.MONTH) == messageTime.get(Calendar.MONTH) && today.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR)) {
        return DateFormat.format("h:mm a", messageTime)
    } else if (today.get(Calendar.DAY_OF_MONTH) - messageTime.get(Calendar.DAY_OF_MONTH) == 1 && today.get(Calendar.MONTH)== messageTime.get(Calendar.MONTH) && today.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR)) {
        return "Yesterday, " + DateFormat.format("h:mm a", messageTime)
    } else if (today.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR)) {
        return DateFormat.format("dd MMM, h:mm a", messageTime)
    } else {
        return DateFormat.format("dd MMM yyyy, h:mm a", messageTime)
    }
}

/**
 * Same tiers as formatMessageTime, but only today's messages show a time; older ones show a date
 * or "Yesterday".
 */
fun Long.formatRelativeDate(): CharSequence {
    val messageTime = Calendar.getInstance()
    messageTime.timeInMillis = this
    val now = Calendar.getInstance()
    if(now.isSameDay(messageTime)) {
        return DateFormat.format("h:mm a", messageTime)
    } else if (now.get(Calendar.DAY_OF_MONTH) - messageTime.get(Calendar.DAY_OF_MONTH) == 1 && now.get(Calendar.MONTH)== messageTime.get(Calendar.MONTH) && now.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR)) {
        return "Yesterday"
    } else if (now.get(Calendar.YEAR) == messageTime.get(Calendar.YEAR)) {
        return DateFormat.format("dd MMM", messageTime)
    } else {
        return DateFormat.format("dd MMM yyyy", messageTime)
    }
}

fun formatDateWithYear(lastUpdate: Long): CharSequence {
    return DateFormat.format("dd MMM, yyyy", lastUpdate)
}

fun formatTime(lastUpdate: Long): CharSequence {
    return DateFormat.format("h:mm a", lastUpdate)
}

/**
 * Compares day, month and year as each calendar reads them in its own time zone, ignoring the time
 * of day.
 */
fun Calendar.isSameDay(calendar: Calendar): Boolean {
    return this.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH) && this.get(Calendar.MONTH)== calendar.get(Calendar.MONTH) && this.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
}

/**
 * "#.###" keeps at most three fraction digits and drops trailing zeros, with no grouping: -12.50
 * gives "- " plus the symbol plus "12.5". Separators follow the default locale.
 */
fun Double.formatCurrencyWithSign(): String {
    val decimalFormat = DecimalFormat("#.###")
    decimalFormat.maximumFractionDigits = 3
    if(this < 0) {
        return "- " + Hawk.get<String>("currency") + decimalFormat.format(Math.abs(this))
    }
    return Hawk.get<String>("currency") + decimalFormat.format(this)
}

/**
 * The sign is dropped, so -12.5 and 12.5 give the same text.
 */
fun Double.formatCurrency(): String {
    val decimalFormat = DecimalFormat("#.###")
    decimalFormat.maximumFractionDigits = 3
    if(this < 0) {
        return Hawk.get<String>("currency") + decimalFormat.format(Math.abs(this))
    }
    return Hawk.get<String>("currency") + decimalFormat.format(this)
}

/**
 * ENGLISH symbols and the "0" pattern give plain digits with '.' and no grouping or exponent:
 * 1.0E7 gives "10000000" and 0.1 gives "0.1".
 */
fun formatPlainAmount(amount: Double): String {
    val df = DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
    df.maximumFractionDigits = 340
    return df.format(amount)
}

/**
 * Uses default-locale symbols, so the decimal separator can be a comma; 1.23456 gives "1.235"
 * under the format's default rounding mode.
 */
fun formatAbsoluteAmount(amount: Double): String {
    val df = DecimalFormat("#.###")
    df.maximumFractionDigits = 3
    return df.format(Math.abs(amount))
}

/**
 * Truncates toward zero to `length` fraction digits, then parses the text back, so the sign is
 * always dropped. 2.71899 with the default length 3 gives 2.718, and -1.2345 gives 1.234. The
 * format uses ENGLISH symbols, so the text reads back as a Double in any locale.
 */
fun Double.roundDownAmount(length: Int = 3): Double {
    val df = DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
    df.maximumFractionDigits = length
    df.roundingMode = RoundingMode.DOWN
    return df.format(Math.abs(this)).toDouble()
}

/**
 * A duplicate uid keeps the display name of the last member with that uid.
 */
fun membersToMap(members: RealmList<GroupMemberLocal>): HashMap<String, String> {
    val memberInfo  = HashMap<String, String>()
    for (info in members) {
        memberInfo.put(info.uid, info.displayName)
    }
    return memberInfo
}

/**
 * Keeps the members in list order; on a duplicate uid the later name replaces the value but the
 * entry keeps its first position.
 */
fun membersToLinkedMap(members: RealmList<GroupMemberLocal>): LinkedHashMap<String, String> {
    val memberInfo  = LinkedHashMap<String, String>()
    for (info in members) {
        memberInfo.put(info.uid, info.displayName)
    }
    return memberInfo
}

/**
 * A null list gives an empty result. A uid missing from memberInfo is printed as "null", because
 * the lookup is concatenated onto an empty string.
 */
fun buildAmountList(amountList: RealmList<MemberAmountLocal>?, memberInfo: HashMap<String, String>?): ArrayList<String> {
    val payerDetails = ArrayList<String>()
    amountList?.forEach { payer ->
        payerDetails.add("" + memberInfo?.get(payer.uid) + "  " + payer.amount.formatCurrencyWithSign())
    }
    return payerDetails
}

/**
 * Each color helper reads the app color resource when a context exists and returns a fixed
 * fallback when the context is null.
 */
fun Context?.getLentColor(): Int {
    if (this != null) {
        return ContextCompat.getColor(this, R.color.lent)
    }
    return Color.parseColor("#5BA48F")
}

fun Context?.getBorrowedColor(): Int {
    if (this != null) {
        return ContextCompat.getColor(this, R.color.borrowed)
    }
    return Color.parseColor("#E84D5B")
}

/**
 * The context parameter defaults to the receiver, and passing one overrides the receiver.
 */
fun Context?.getPrimaryColor(context: Context? = this): Int {
    if (context != null) {
        return ContextCompat.getColor(context, R.color.colorPrimary)
    }
    return Color.parseColor("#546582")
}

fun Context?.getAccentColor(context: Context? = this): Int {
    if (context != null) {
        return ContextCompat.getColor(context, R.color.colorAccent)
    }
    return Color.parseColor("#546582")
}

fun getGeneralTextColor(context: Context?): Int {
    if (context != null) {
        return ContextCompat.getColor(context, R.color.general_text)
    }
    return Color.parseColor("#333333")
}

fun Context?.getWhiteTextColor(context: Context? = this): Int {
    if (context != null) {
        return ContextCompat.getColor(context, R.color.white_text)
    }
    return Color.parseColor("#e0e0e0")
}

fun getBackgroundSpacingColor(context: Context?): Int {
    if (context != null) {
        return ContextCompat.getColor(context, R.color.background_spacing)
    }
    return Color.parseColor("#e6e6e6")
}

fun Context?.getSecondaryTextColor(context: Context? = this): Int {
    if (context != null) {
        return ContextCompat.getColor(context, R.color.secondary_text)
    }
    return Color.parseColor("#555555")
}

/**
 * Converts dp to pixels by the display density: at density 2.0, 16f gives 32f.
 */
fun Float.toPx(context: Context?) : Float {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context?.resources?.displayMetrics)
}

// Builds a UPI payment link in INR, spaces are sent as '+'
fun buildUpiUrl(payeeAddress: String, payeeName: String, trxnNote: String, payeeAmount: String): String {
    // The name and note are URL-encoded (a space becomes '+'), so characters such as '&' or
    // '=' in them stay inside their own query parameters.
    var url = "upi://pay?pa=${payeeAddress}&pn=${URLEncoder.encode(payeeName, "UTF-8")}&tn=${URLEncoder.encode(trxnNote, "UTF-8")}&am=${payeeAmount}&cu=INR"
    Logger.d(" UPI: " + url.replace(" ", "+"))
    // After encoding, only the address and amount can still contain spaces; these also become '+'.
    url = url.replace(" ", "+")
    return url
}

/**
 * The group id is used as the notification id; a null context makes the call do nothing.
 */
fun cancelNotification(context: Context?, groupId: Int) {
    val manager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
    manager?.cancel(groupId)
}
