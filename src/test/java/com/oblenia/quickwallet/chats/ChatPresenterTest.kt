/*
 * Checks ChatPresenter's message filter against the default Realm under Robolectric. The test
 * writes chat messages into Realm, attaches a view that records what it is given, then calls
 * filterMessages twice and compares the msg texts that reach showMessages or showChanges.
 */
package com.oblenia.quickwallet.chats

import android.content.Context
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import io.realm.OrderedCollectionChangeSet
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatPresenterTest {

    /**
     * Fake view that keeps only the last list the presenter delivered, whether it arrives as a
     * full list or with a change set. Every other callback does nothing, and contextOrThrow
     * returns the Robolectric application.
     */
    private class ListView : ChatView {
        var shown: List<ChatMessageLocal> = emptyList()
        override fun showMessages(data: List<ChatMessageLocal>) { shown = data }
        override fun showChanges(data: List<ChatMessageLocal>, changeSet: OrderedCollectionChangeSet) { shown = data }
        override fun setTempUser(temp: Boolean) {}
        override fun refreshMessages() {}
        override fun onItemInserted() {}
        override fun showError(message: String) {}
        override fun onViewAttached() {}
        override fun showLoading() {}
        override fun hideLoading() {}
        override fun showMessage(message: String) {}
        override fun contextOrThrow(): Context = RuntimeEnvironment.getApplication()
    }

    @Test
    fun filterKeepsEntriesOnBothBoundsAndNarrowsToOnePayer() {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { r ->
            for ((time, payer) in listOf(999L to "me", 1000L to "me", 1500L to "op", 2000L to "me", 2001L to "me"))
                r.insertOrUpdate(ChatMessageLocal("m$time", payer, 5.0, null, payer, "m$time").apply { chatID = "c1"; lastUpdate = time })
            // A text-only message at 1200 with no amount. The first filter keeps it and the payer
            // filter drops it.
            r.insertOrUpdate(ChatMessageLocal("text", "me", "t").apply { chatID = "c1"; lastUpdate = 1200L })
            // Its time of 1300 is inside the range, but with status 0 it is expected in neither
            // result.
            r.insertOrUpdate(ChatMessageLocal("gone", "me", 5.0, null, "me", "g").apply { chatID = "c1"; lastUpdate = 1300L; status = 0 })
        }
        val view = ListView()
        val presenter = ChatPresenter(realm).apply { attachView(view) }

        // With a null payer and a false flag, every in-range entry is expected, in lastUpdate
        // order.
        presenter.filterMessages(1000L, 2000L, null, false, "c1")
        assertEquals(listOf("m1000", "text", "m1500", "m2000"), view.shown.map { it.msg })
        // Passing "me" with true leaves out m1500, paid by "op", and also the text message.
        presenter.filterMessages(1000L, 2000L, "me", true, "c1")
        assertEquals(listOf("m1000", "m2000"), view.shown.map { it.msg })
    }
}
