/*
 * Helpers that screen tests call to seed app state and to drive and read Robolectric views. Most
 * of them idle the main looper after acting, so listeners and posted work finish before the test
 * reads the screen, the database or the last toast. The dialog helpers act on whichever dialog was
 * shown last.
 */
package com.oblenia.quickwallet

import android.Manifest
import android.app.*
import android.content.*
import android.os.Looper
import android.provider.ContactsContract.*
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.view.*
import android.widget.*
import com.android.providers.contacts.ContactsProvider2
import com.google.firebase.database.*
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.oblenia.quickwallet.utils.CurrencyEditText
import com.orhanobut.hawk.Hawk
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress

// Shared by the contacts, group chat and add-transaction screen tests: a logged-in user "me", the phone's
// contacts, visible texts (trimmed, non-blank), taps, database reads, the last toast and member dialogs.

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun logIn() {
    mapOf("uid" to "me", "UserName" to "Ann", "UserNumber" to "+15550001", "currency" to "$", "CC" to "IN")
            .forEach { (k, v) -> Hawk.put(k, v) }
    Hawk.put("isLoggedIn", true)
}

/** The phone's contacts, filled as the contacts app would, with READ_CONTACTS granted. */
fun phoneContacts(vararg contacts: Pair<String, List<String>>) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
    // The provider is registered before any insert. Each contact is one raw contact whose ID links
    // a name row with one phone row per number, so a contact with two numbers gives three data
    // rows.
    Robolectric.setupContentProvider(ContactsProvider2::class.java, AUTHORITY)
    for ((name, numbers) in contacts) {
        val id = ContentUris.parseId(app.contentResolver.insert(RawContacts.CONTENT_URI, ContentValues())!!)
        fun row(type: String, key: String, value: String) = app.contentResolver.insert(Data.CONTENT_URI, ContentValues()
                .apply { put(Data.RAW_CONTACT_ID, id); put(Data.MIMETYPE, type); put(key, value) })
        row(StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name)
        for (n in numbers) row(Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, n)
    }
}

fun texts(v: View): List<String> = when {
    v.visibility != View.VISIBLE -> emptyList()
    // A TextView gives at most one entry, and only when its trimmed text is non-empty. The
    // visibility check comes first, so a hidden ViewGroup hides all its children.
    v is TextView -> listOf(v.text.toString().trim()).filter { it.isNotEmpty() }
    v is ViewGroup -> v.rows().flatMap(::texts)
    else -> emptyList()
}

fun Activity.tap(id: Int) = findViewById<View>(id).performClick().also { idle() }

/**
 * Any view that is not a CurrencyEditText must be an EditText, or the cast throws.
 */
fun Activity.type(id: Int, text: String) = findViewById<View>(id).let { if (it is CurrencyEditText) it.setText(text) else (it as EditText).setText(text) }

fun ViewGroup.rows() = (0 until childCount).map { getChildAt(it) }

/**
 * Takes the first direct child whose texts include an exact match, and throws
 * NoSuchElementException when no child has one.
 */
fun ViewGroup.row(text: String) = rows().first { text in texts(it) }

/** Idles the main looper until [done] holds, giving background work up to five seconds; tells whether it held. */
fun idleUntil(done: () -> Boolean): Boolean {
    // 250 rounds with 20 ms sleeps make the five seconds. done is checked after each idle, so work
    // that has already finished returns true in the first round.
    repeat(250) { idle(); if (done()) return true; Thread.sleep(20) }
    return false
}

fun ViewGroup.awaitRows(): ViewGroup = also { idleUntil { childCount > 0 } || throw AssertionError("list stayed empty") }

fun dbSnapshot(path: String): DataSnapshot {
    var snapshot: DataSnapshot? = null
    FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(s: DataSnapshot) { snapshot = s }
        override fun onCancelled(e: DatabaseError) {}
    })
    idle()
    // The single-value listener has to fire during idle(). If it has not, or the read was
    // cancelled, the !! throws.
    return snapshot!!
}

fun dbValue(path: String): Any? = dbSnapshot(path).value

fun lastToast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvToastText).text.toString().trim()

fun dialogMember(name: String) = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.rvMembers).row(name)

fun amountOf(name: String, amount: String) = dialogMember(name).findViewById<CurrencyEditText>(R.id.etMemberAmount).setText(amount)

/**
 * The last dialog must be an android.app AlertDialog, or the cast throws.
 */
fun dialogDone() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick().also { idle() }

/** The Remote Config keys that name the currency icons' addresses. */
val currencyIcons = listOf("inr", "inr_red", "inr_green")

/** Serves each icon's path as its body (the [chunked] ones without a Content-Length), runs [start], and checks the files saved. */
fun assertCurrencyIconsSaved(chunked: (String) -> Boolean, start: () -> Unit) {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { ex ->
        val body = ex.requestURI.path.toByteArray()
        // A length of 0 makes HttpServer send the body chunked, so those paths test a download
        // with no Content-Length. Port 0 above lets the system pick a free port.
        ex.sendResponseHeaders(200, if (chunked(ex.requestURI.path)) 0 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
    server.start()
    try {
        currencyIcons.forEach { FirebaseRemoteConfig.setServerValue(it, "http://127.0.0.1:${server.address.port}/icons/$it") }
        start()
        val keys = listOf("currency_url", "currency_red", "currency_green")
        // Waits until all three keys hold a path. Each saved file must then contain the path that
        // was served, in the order of currencyIcons.
        idleUntil { keys.all { Hawk.get<String>(it) != null } }
        assertEquals(currencyIcons.map { "/icons/$it" }, keys.map { File(Hawk.get<String>(it)).readText() })
    } finally {
        server.stop(0)
    }
}
