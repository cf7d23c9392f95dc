/*
 * Reads device contacts, links phone numbers to chats stored in Realm, builds member lists for a
 * split, and turns a split into transaction messages. settleBalances first nets each payer's own
 * share. It then matches the remaining payer balances against the remaining splits in insertion
 * order. For each matched pair that includes the number stored under "UserNumber", it calls
 * addTransactionToExistingChat or sendToNumber, and both end in saveTransaction, which writes to
 * Firebase when a connection is available and to Realm otherwise. The fields sentCount and
 * pendingCount are shared between settleBalances and saveTransaction, so the view is told and
 * closed once, after the last save.
 */
package com.oblenia.quickwallet.transaction

import android.provider.ContactsContract
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.base.BasePresenter
import com.oblenia.quickwallet.data.models.Chat
import com.oblenia.quickwallet.data.models.Contact
import com.oblenia.quickwallet.data.models.User
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.LocalContact
import com.oblenia.quickwallet.data.realmModels.UserChat
import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal
import com.oblenia.quickwallet.utils.createChat
import com.oblenia.quickwallet.utils.createChatMessage
import com.oblenia.quickwallet.utils.createMessage
import com.oblenia.quickwallet.utils.createNotification
import com.oblenia.quickwallet.utils.createTempUser
import com.oblenia.quickwallet.utils.formatPhoneNumber
import com.oblenia.quickwallet.utils.getChatsRef
import com.oblenia.quickwallet.utils.getUsersRef
import com.oblenia.quickwallet.utils.isNumeric
import com.oblenia.quickwallet.utils.logDatabaseError
import com.oblenia.quickwallet.utils.logUserOffline
import com.oblenia.quickwallet.utils.logUserOnline
import com.oblenia.quickwallet.utils.saveChatNumber
import com.oblenia.quickwallet.utils.saveUserChat
import com.oblenia.quickwallet.utils.scheduleSync
import com.oblenia.quickwallet.utils.sendMessage
import com.oblenia.quickwallet.utils.sendNotification
import com.oblenia.quickwallet.utils.syncMessageFromServer
import com.oblenia.quickwallet.utils.updateChatTime
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

class TransactionPresenter : BasePresenter<ContactSelectionView>() {
    /**
     * Number of transactions saved since the last settleBalances call. saveTransaction raises it,
     * and settleBalances resets it to zero.
     */
    private var sentCount = 0
    /**
     * Number of saves settleBalances expects, plus one for the settlement loop itself while that
     * loop runs. saveTransaction compares sentCount against it to decide when to report.
     */
    private var pendingCount = 0

    fun loadContacts() {
        view?.showLoading()
        Logger.i("Fetching contacts")
        // The contact query runs on the io scheduler and the list is delivered on the main thread.
        // If the content resolver or cursor is null, an empty list is still emitted.
        Single.create<ArrayList<Contact>> {
            val localContacts: ArrayList<Contact> = arrayListOf()
            val cr = view?.context?.contentResolver
            val cur = cr?.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC")
            if (cur != null) {
                if (cur.count == 0) {
                    // Posted to the main thread because this block runs on the io scheduler.
                    // Loading still ends normally because an empty list is emitted below.
                    AndroidSchedulers.mainThread().scheduleDirect { view?.showMessage("No contacts in your contact list.") }
                }

                while (cur.moveToNext()) {
                    val contact = Contact()
                    contact.id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))

                    contact.name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                    // HAS_PHONE_NUMBER is read as a string and parsed. Only contacts with a value
                    // above zero are kept, so checkContact can later find at least one number row
                    // for them.
                    val hasPhoneNumber = Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))

                    if (hasPhoneNumber > 0) {
                        localContacts.add(contact)
                    }
                }
                cur.close()
            }
            it.onSuccess(localContacts)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { it ->
                    view?.hideLoading()
                    view?.setContacts(it)
                }
    }

    /**
     * Runs on the calling thread. It collects every distinct number of the contact from the Phone
     * table and marks the contact as existing when any number matches a UserChat in Realm.
     */
    fun checkContact(contact: Contact) {
        view?.showLoading()
        val numbersAll: ArrayList<String> = arrayListOf()

        if (contact.id != null) {
            val cursor = view?.context?.contentResolver?.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", Array(1) { contact.id!! }, null)

            while (cursor?.moveToNext() == true) {
                var number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                number = number ?: ""
                // Dashes and spaces are stripped before de-duplication. For example, "555-12 34"
                // and "5551234" count as one number.
                number = number.replace("[- ]".toRegex(), "")
                if (!number.isNullOrEmpty() && !numbersAll.contains(number)) {
                    Log.d("------", "///////// $number")
                    numbersAll.add(number)


                    // Check whether a chat already exists for this number
                    val realm = Realm.getDefaultInstance()
                    val numberInRealm = number.formatPhoneNumber()
                    // The lookup uses the formatted and trimmed number. If several numbers match,
                    // the chatID of the last match stays on the contact.
                    val chat = realm.where(UserChat::class.java).equalTo("number", numberInRealm.trim()).findFirst()
                    if (chat != null) {
                        contact.isExisting = true
                        contact.chatID = chat.chatID
                    }
                    // A Realm instance is opened and closed on each loop pass, so nothing here
                    // holds a Realm open after the method returns.
                    realm.close()
                }
            }
            cursor?.close()
            // The contact always gets a list here, possibly empty. buildMembers later reads the
            // first element as the member uid.
            contact.phoneNumber = numbersAll
        }
        view?.hideLoading()
        view?.onContactSelected(contact)
    }


    /**
     * Maps each contact to a member keyed by its first phone number. Members already in
     * selectedMembers with the same uid come back checked and carrying their earlier amount.
     */
    fun buildMembers(selectedMembers: ArrayList<MemberAmountLocal>, contacts: ArrayList<Contact>): ArrayList<MemberAmountLocal> {
        val contactsFinal = arrayListOf<MemberAmountLocal>()

        // Build MemberAmountLocal to list
        for (contact in contacts) {
            val newMember = MemberAmountLocal()
            newMember.uid = contact.phoneNumber?.get(0)
            newMember.name = contact.name
            // An empty id marks a member with no chat yet. settleBalances relies on this to choose
            // sendToNumber over addTransactionToExistingChat.
            newMember.id = contact.chatID ?: ""
            contactsFinal.add(newMember)
        }

        Logger.i("Members size ${contacts.size}")

        // Check members that were already selected
        if (selectedMembers.isNotEmpty()) {
            for (selected in contactsFinal) {
                for (selectedMember in selectedMembers) {
                    if (selected.uid == selectedMember.uid) {
                        selected.isChecked = true
                        selected.amount = selectedMember.amount
                        break
                    }
                }
            }
        }
        return contactsFinal
    }

    /**
     * For each contact, adds one member with amount set to total for every payer whose uid is
     * non-null and differs from the contact's first number. With two such payers, a contact
     * appears twice.
     */
    fun buildSplitMembers(payers : ArrayList<MemberAmountLocal>, contacts: ArrayList<Contact>, total: Double): ArrayList<MemberAmountLocal> {
        val newPayers = arrayListOf<MemberAmountLocal>()
        for (member in contacts) { // Loop through contacts
            for (payer in payers) { // Loop through payers
                if (payer.uid != null && payer.uid != member.phoneNumber?.get(0)) { // MemberAmountLocal is different from contact
                    val newMember = MemberAmountLocal()
                    newMember.uid = member.phoneNumber?.get(0)
                    newMember.name = member.name
                    newMember.id = member.chatID ?: ""
                    newMember.amount=  total
                    newPayers.add(newMember)
                }
            }
        }
        return newPayers
    }



    /**
     * Expects member uid to be the phone number and id to be a chat id, or empty when no chat
     * exists. The maps below are keyed by uid, so a later entry with the same uid replaces an
     * earlier one.
     */
    fun settleBalances(payers: ArrayList<MemberAmountLocal>,
                       splitters: ArrayList<MemberAmountLocal>, message : String?) {

        view?.showLoading()
        // Each call counts its own sends. The one extra pending count stands for this loop, so a
        // send that is saved at once (offline, or to a chat that exists) cannot report completion
        // while later sends are still to be queued.
        sentCount = 0
        pendingCount = 1
        val splittersAmount = LinkedHashMap<String?, Double>()
        val splittersChatID = LinkedHashMap<String?, String?>()
        val splittersName = LinkedHashMap<String?, String?>()

        // Loop through user splits
        for (member in splitters) {
            splittersAmount[member.uid] = member.amount
            splittersChatID[member.uid] = member.id
            splittersName[member.uid] = member.name
        }

        val payersAmount = LinkedHashMap<String?, Double>()
        val payersChatID = LinkedHashMap<String?, String?>()
        val payersName = LinkedHashMap<String?, String?>()

        // Loop through payers
        for (member in payers) {
            payersAmount[member.uid] = member.amount
            payersChatID[member.uid] = member.id
            payersName[member.uid] = member.name
        }

        // Settle each payer's own share of the split first
        for (paidMember in payersAmount) {

            val paidMemberBalance = paidMember.value
            if (paidMemberBalance > 0.0 && splittersAmount.containsKey(paidMember.key)) {
                val splitterAmount = splittersAmount[paidMember.key] ?: 0.0

                if (paidMemberBalance >= splitterAmount && splitterAmount != 0.0) { // Payer covered their own split
                    payersAmount[paidMember.key] = paidMember.value - splitterAmount
                    splittersAmount[paidMember.key] = 0.0

                } else if (paidMemberBalance != 0.0 && splitterAmount != 0.0) {
                    splittersAmount[paidMember.key] = splitterAmount - paidMemberBalance
                    payersAmount[paidMember.key] = 0.0
                }
            }
        }

        // Match the remaining payer balances against the remaining splits
        for (restricted in payersAmount) {
            var restrictedMemberBalance =  restricted.value
            // Loop through people that need to split
            if (restrictedMemberBalance >= 0.0) {
                for (splitMember in splittersAmount) { // Pick the split

                    val splitMemberBalance = splitMember.value
                    // This branch covers a splitter whose whole remaining share fits in the
                    // payer's balance. The share is sent in full and that split is zeroed, and the
                    // loop goes on to the next splitter.
                    if (restrictedMemberBalance >= splitMemberBalance && splitMemberBalance != 0.0) {
                        payersAmount[restricted.key] = restricted.value - splitMemberBalance
                        restrictedMemberBalance -= splitMemberBalance
                        val amount = splitMemberBalance.toString()
                        // A message is created only when one side of the pair is the current user.
                        // A payer match means paidByMe is true and the message goes to the
                        // splitter's chat. A splitter match means the message goes to the payer's
                        // chat with paidByMe false. Pairs between two other members produce
                        // nothing.
                        if (restricted.key.equals(Hawk.get<String>("UserNumber"))) {
                            pendingCount++
                            if (splittersChatID.containsKey(splitMember.key)) {
                                if (splittersChatID[splitMember.key]?.isEmpty() == true) { // Temp user without a chat
                                    sendToNumber(splitMember.key ?: "", splittersName[splitMember.key] ?: "*", message, amount, true)
                                } else {
                                    addTransactionToExistingChat(splittersChatID[splitMember.key] ?: "", amount, true, message)
                                }
                            }
                        } else if (splitMember.key.equals(Hawk.get<String>("UserNumber"))) {
                            pendingCount++
                            if (payersChatID.containsKey(restricted.key)) {
                                if (payersChatID[restricted.key]?.isEmpty() == true) { // Temp user without a chat
                                    sendToNumber(restricted.key ?: "", payersName[restricted.key] ?: "*", message, amount, false)
                                } else {
                                    addTransactionToExistingChat(payersChatID[restricted.key] ?: "", amount, false, message)
                                }
                            }
                        }
                        splittersAmount[splitMember.key] = 0.0

                    } else {
                        // This branch covers a payer who can only cover part of this split.
                        // Example: payer balance 5 against split 10 leaves the split at 5, sends
                        // "5.0", zeroes the payer and stops this payer's loop.
                        if (restrictedMemberBalance != 0.0 && splitMemberBalance != 0.0) {
                            splittersAmount[splitMember.key] = splitMember.value - restrictedMemberBalance
                            val amount = restricted.value.toString()
                            if (restricted.key.equals(Hawk.get<String>("UserNumber"))) {
                                pendingCount++
                                if (splittersChatID.containsKey(splitMember.key)) {
                                    if (splittersChatID[splitMember.key]?.isEmpty() == true) { // Temp user without a chat
                                        sendToNumber(splitMember.key ?: "", splittersName[splitMember.key] ?: "*", message, amount, true)
                                    } else {
                                        addTransactionToExistingChat(splittersChatID[splitMember.key] ?: "", amount, true, message)
                                    }
                                }
                            } else if (splitMember.key.equals(Hawk.get<String>("UserNumber"))) {
                                pendingCount++
                                if (payersChatID.containsKey(restricted.key)) {
                                    if (payersChatID[restricted.key]?.isEmpty() == true) { // Temp user without a chat
                                        sendToNumber(restricted.key ?: "", payersName[restricted.key] ?: "*", message, amount, false)
                                    } else {
                                        addTransactionToExistingChat(payersChatID[restricted.key] ?: "", amount, false, message)
                                    }
                                }
                            }
                            payersAmount[restricted.key] = 0.0
                            break
                        } else if (restrictedMemberBalance == 0.0) {
                            break
                        }
                    }
                }
            }
        }

        // Releases the extra count taken for the loop. Zero here means no send was counted, so the
        // screen closes without the "Added transactions" message.
        pendingCount--
        // Hide loading if no transactions were queued
        if (pendingCount == 0) {
            view?.hideLoading()
            view?.close()
        }
        // Sends that were all saved during the loop are reported here; otherwise the last one to
        // be saved reports in saveTransaction.
        if (pendingCount != 0 && sentCount == pendingCount) {
            reportAdded()
        }
    }

    /** Every queued transaction is saved: the loading goes, the user is told and the screen closes. */
    private fun reportAdded() {
        view?.hideLoading()
        view?.showMessage("Added transactions")
        view?.close()
    }

    /**
     * Ensures a chat exists with the given number, then saves the transaction into it. When
     * online, it looks the number up among server users and creates a temporary user if none
     * matches. When offline, it builds the temporary user and chat in Realm and schedules a sync.
     */
    private fun sendToNumber(number: String, name: String, message: String?, amount: String, paidByMe: Boolean) {
        Logger.d("number ${number}, name ${name}, amount ${amount}, paidBy ${paidByMe}, message ${message}")
        val database = FirebaseDatabase.getInstance()
        val realm = Realm.getDefaultInstance()
        val formattedNumber = number.formatPhoneNumber()
        LocalContact.updateLocalContact(number.trim(), name)

        // Cloud
        if (QuickSplitApplication.isConnectionAvailable()) {
            logUserOnline()

            // Call server and check if user exists
            database
                    .getUsersRef()
                    .orderByChild("number")
                    .startAt(formattedNumber.trim())
                    .endAt(formattedNumber.trim())
            .apply {
                Logger.i("Querying for user " + formattedNumber.trim())
                addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot?) {

                        // User exists
                        if (dataSnapshot != null && dataSnapshot.exists()) {
                            for (child in dataSnapshot.children) { // Only the first user is used
                                val user = child.getValue(User::class.java)
                                user?.let {
                                    Logger.i("User found " + user.name)
                                    // Create a chat with the user found
                                    val chat = database.createChat(user)
                                    // Both saveChatNumber calls are made, so the chat is indexed
                                    // under each side: the found user's uid with our number, and
                                    // our uid with their number.
                                    database.saveChatNumber(user.uid, chat.chatID, Hawk.get<String>("UserNumber"))// Make sure the chat exists for both numbers
                                    database.saveChatNumber(Hawk.get<String>("uid"), chat.chatID, user.number)// Make sure the chat exists for both numbers

                                    realm.executeTransaction({
                                        val chatLocal = ChatLocal(chat)
                                        realm.copyToRealmOrUpdate(chatLocal)
                                    })

                                    if (paidByMe)
                                        // paidBy is our own uid when we paid. Otherwise it is the
                                        // other user's uid, which sets the direction of the debt
                                        // in the message.
                                        saveTransaction( message, amount, Hawk.get<String>("uid"), false, chat)
                                    else
                                        saveTransaction( message, amount, user.uid, false, chat)
                                }
                                break
                            }
                        }
                        // User does not exist
                        else {
                            Logger.i("Creating user")
                            // The temporary user is built from the raw number passed in, not the
                            // formatted one used for the query.
                            val tempUser = database.createTempUser(number, name)
                            val chat = database.createChat(tempUser)
                            database.saveChatNumber(tempUser.uid, chat.chatID, Hawk.get<String>("UserNumber"))// Make sure the chat exists for both numbers
                            database.saveChatNumber(Hawk.get<String>("uid"), chat.chatID, tempUser.number)// Make sure the chat exists for both numbers

                            realm.executeTransaction({
                                val chatLocal = ChatLocal(chat)
                                realm.copyToRealmOrUpdate(chatLocal)
                            })

                            if (paidByMe)
                                saveTransaction( message, amount, Hawk.get<String>("uid"), false, chat)
                            else
                                saveTransaction( message, amount, tempUser.uid, false, chat)
                        }
                    }

                    // Hides loading and shows a connection message. No transaction is saved on
                    // this path.
                    override fun onCancelled(e: DatabaseError) {
                        logDatabaseError(e)
                        view?.hideLoading()
                        view?.showMessage("Please check your internet connection and try again")
                    }
                })
            }
        } else {
            logUserOffline()
            scheduleSync(view?.context)
            // Offline, the chat is created only in Realm and mapped to the temporary user's
            // number. scheduleSync is called with the view's context.
            val tempUserLocal = realm.createTempUser(number, name)
            val localChat = realm.createChat(tempUserLocal)
            realm.saveUserChat(localChat.chatID, tempUserLocal.number)


            if (paidByMe)
                saveTransaction( message, amount, Hawk.get<String>("uid"), false, Chat(localChat))
            else
                saveTransaction( message, amount, tempUserLocal.uid, false, Chat(localChat))
        }
    }

    /**
     * Validates the amount, builds the chat message, and stores it online or offline. It then
     * counts the save toward the completion check. A failed validation returns before counting.
     */
    private fun saveTransaction( message: String?, amount: String?, paidBy: String?, isSettlement: Boolean, chat: Chat) {
        Logger.d("chatID ${chat.chatID}, amount ${amount}, paidBy ${paidBy}, message ${message}")

        if (amount == null || !isNumeric(amount)) {
            view?.showMessage("Please enter a valid amount")
            return
        }

        val chatMessage = createChatMessage(message, amount, paidBy, isSettlement)
        if (chatMessage == null) {
            view?.showMessage("Please enter a valid transaction")
            return
        }

        val realm = Realm.getDefaultInstance()

        Logger.i("Adding message $chatMessage ")
        when {
            QuickSplitApplication.isConnectionAvailable() -> {
                logUserOnline()
                val database = FirebaseDatabase.getInstance()
                // Online, the message is sent to Firebase first. The chat's lastUpdate is then set
                // to the current time in milliseconds, a notification goes to the chat opponent,
                // and the returned message is mirrored into Realm.
                val newMessage = database.sendMessage(chat.chatID, chatMessage)

                // Update the chat time
                database.getChatsRef().child(chat.chatID).child("lastUpdate").setValue(System.currentTimeMillis())

                database.sendNotification (newMessage, chat.userOpponentID())

                // Save local message
                realm.syncMessageFromServer(ChatMessageLocal(newMessage))
            }
            else -> {
                logUserOffline()
                scheduleSync(view?.context)
                // Save message locally
                val localChatMessage  = ChatMessageLocal(chatMessage)
                // Offline, the message, chat time and notification are all recorded in Realm only.
                val createdMessage = realm.createMessage(chat.chatID, localChatMessage)
                // Update the chat time
                realm.updateChatTime (chat.chatID)

                // Record notification
                realm.createNotification (createdMessage, chat.userOpponentID())
            }
        }

        synchronized(sentCount) {
            sentCount++
        }

        // During settleBalances the extra pending count keeps this from matching while sends are
        // still being queued. After the loop, the last save to arrive triggers the report.
        if (sentCount == pendingCount) {
            reportAdded()
        }
    }

    /**
     * Finds the local chat by id. When we paid, the transaction is recorded as paid by our uid;
     * otherwise it is recorded as paid by the chat opponent.
     */
    private fun addTransactionToExistingChat(chatID: String, amount: String, paidByMe: Boolean, message: String?) {
        Logger.d("chatID ${chatID}, amount ${amount}, paidBy ${paidByMe}, message ${message}")
        val chat = Realm.getDefaultInstance().where(ChatLocal::class.java).equalTo("chatID", chatID).findFirst()

        if (paidByMe) // Send to me, payer
            saveTransaction( message, amount, Hawk.get<String>("uid"), false, Chat(chat))
        else // Send to other member
            saveTransaction( message, amount, chat.userOpponentID(), false, Chat(chat))
    }

    /**
     * Returns true only when the payers' amounts add up to the amount and the splitters' amounts
     * add up to the same sum. The sums are compared as doubles within 0.0001, so an equal
     * split's rounding remainder still passes.
     */
    fun validateSplit(amount: String?, payers: ArrayList<MemberAmountLocal>?, splitter: ArrayList<MemberAmountLocal>?): Boolean {
        var isValid = false

        // Check if they entered an amount
        if (amount != null && amount.isEmpty()) {
            view?.showMessage("Please enter amount ")
        } else {

            // Ensure amount is a number
            try {
                // Only parses to trigger NumberFormatException; the parsed value is not kept. For
                // example, "12a" returns false with the valid-amount message.
                amount?.let { amount.toDouble() }
            } catch (nfe: NumberFormatException) {
                view?.showMessage("Please enter a valid amount")
                return isValid
            }

            var sumPayers = 0.0
            // A null list adds nothing, so a null payers list only passes when the amount is 0.
            payers?.forEach { sumPayers += it.amount }

            // Check if sum of payers is equal to amount
            if (amount != null && Math.abs(sumPayers - amount.toDouble()) < 0.0001) {
                var sumMembers = 0.0
                splitter?.forEach { sumMembers += it.amount }

                // Check whether all amount splits were equal to payers sum
                if (Math.abs(sumMembers - sumPayers) < 0.0001) {
                    isValid = true
                } else {
                    view?.showMessage("Please check your split. Your split amount sum does not equal the total amount")
                }
            } else {
                view?.showMessage("Please check your split. Your payers sum does not equal the total amount ")
            }
        }
        return isValid
    }
}
