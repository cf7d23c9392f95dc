/*
 * Lets the user pick a phone contact and, depending on the flow argument, open or start a
 * one-to-one chat, collect contacts into a new group, or add a member to an existing group. The
 * ContactsView overrides are the view side of the ContactsPresenter attached in onActivityCreated.
 * A tap on a contact row asks the presenter for details, and showContact either acts at once or
 * first opens a number picker, whose pick returns through onItemClick. Starting a chat or adding a
 * member looks up Firebase users by formatted number when online and falls back to a temporary
 * user when none matches. Offline, chats and groups are written to Realm and a sync is scheduled.
 * flow, groupId and groupLocal are read from the arguments before the presenter is attached, so
 * every later step sees them.
 */
package com.oblenia.quickwallet.contacts

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.orhanobut.logger.Logger
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseFragment
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.base.GroupResultCallback
import com.oblenia.quickwallet.adapter.base.ChatViewTypes
import com.oblenia.quickwallet.chats.ChatActivity
import com.oblenia.quickwallet.chats.groups.GroupChatActivity
import com.oblenia.quickwallet.data.models.Contact
import com.oblenia.quickwallet.data.models.User
import com.oblenia.quickwallet.data.models.groups.GroupMember
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.models.groups.MemberAmount
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.LocalContact
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMemberLocal
import com.oblenia.quickwallet.databinding.SelectContactBinding
import com.oblenia.quickwallet.utils.addUserToGroup
import com.oblenia.quickwallet.utils.createChat
import com.oblenia.quickwallet.utils.createGroup
import com.oblenia.quickwallet.utils.createTempUser
import com.oblenia.quickwallet.utils.formatPhoneNumber
import com.oblenia.quickwallet.utils.getUsersRef
import com.oblenia.quickwallet.utils.groupsRef
import com.oblenia.quickwallet.utils.inflateBinding
import com.oblenia.quickwallet.utils.logDatabaseError
import com.oblenia.quickwallet.utils.logUserOffline
import com.oblenia.quickwallet.utils.logUserOnline
import com.oblenia.quickwallet.utils.pushGroupMessage
import com.oblenia.quickwallet.utils.saveChatNumber
import com.oblenia.quickwallet.utils.saveUserChat
import com.oblenia.quickwallet.utils.scheduleSync
import com.oblenia.quickwallet.utils.updateGroupMembers
import io.realm.Realm

class SelectContactFragment : BaseFragment(), ContactClickListener, ContactsView {

    /**
     * The views are bound once in onCreateView, so every handler below assumes onCreateView has
     * already run.
     */
    lateinit var binding: SelectContactBinding
    /**
     * Assigned only in showContacts, so the search watcher needs the contacts to have been shown
     * before the user types.
     */
    lateinit var contactsAdapter: ContactListAdapter
    /**
     * Created only in the flowGroup branch of onViewAttached. addToGroup, createGroup and the
     * remove-contact click all read it, so they rely on that flow.
     */
    lateinit var selectedContactsAdapter: SelectedContactsAdapter
    /**
     * Holds the number picker so that picking a number (a tvNumber click) can dismiss it.
     */
    private var contactsDialog: AlertDialog? = null
    /**
     * Loaded only when a non-empty groupId was passed. While null, the duplicate-member check and
     * the member copy in addMemberToGroup have nothing to iterate.
     */
    private var groupLocal: GroupLocal? = null

    fun getGroup(): GroupLocal? {
        return groupLocal
    }

    /**
     * Resolved again on each access through contextOrThrow, including inside Firebase callbacks
     * that run later.
     */
    private val viewContext: Context
        get() = contextOrThrow()

    /**
     * Created on first use, which is the attachView call in onActivityCreated.
     */
    private val mPresenter: ContactsPresenter by lazy { ContactsPresenter() }

    /**
     * Replaced in onActivityCreated by the "flow_from" argument, or by "" when it is missing. An
     * empty flow matches none of "flowGroup", "flowChat" or "flowAddMember", so the title reads
     * "Select Contact" and number picks do nothing.
     */
    private var flow = "flowChat"
    private var groupId = ""

    companion object Factory {
        /**
         * Stores flow and a possibly null groupId under the keys that onActivityCreated reads
         * back.
         */
        fun newInstance(flow: String, groupId: String?): SelectContactFragment {
            val fragment = SelectContactFragment()
            val bundle = Bundle()
            bundle.putString("flow_from", flow)
            bundle.putString("groupID", groupId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = container.inflateBinding(R.layout.fragment_select_contact)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        flow = arguments?.getString("flow_from") ?: ""
        groupId = arguments?.getString("groupID") ?: ""
        // With groupId "", no Realm lookup happens and groupLocal stays null.
        if (groupId.isNotEmpty()) {
            // Takes the first GroupLocal whose groupID equals the argument, or null if none
            // exists.
            groupLocal = Realm.getDefaultInstance().where(GroupLocal::class.java)
                    .equalTo("groupID", groupId)
                    .findFirst()
        }

        // Attached last, so any presenter callback already sees flow, groupId and groupLocal.
        mPresenter.attachView(this)
    }

    override fun onViewAttached() {
        setupBackButton()
        // In group creation, the selected-contacts strip and the name label and field start
        // hidden. addToGroup reveals them as selections accumulate.
        if (flow == "flowGroup") {
            binding.tvToolbarTitle.text = "Create Group"
            selectedContactsAdapter = SelectedContactsAdapter(this)

            binding.rvSelectedContacts.visibility = View.GONE
            binding.tvGroupName.visibility = View.GONE
            binding.etGroupName.visibility = View.GONE
            binding.rvSelectedContacts.layoutManager = LinearLayoutManager(viewContext, LinearLayoutManager.HORIZONTAL, false)
            binding.rvSelectedContacts.adapter = selectedContactsAdapter

            binding.btnCreateGroup.setOnClickListener {
                if (binding.etGroupName.text.isNullOrEmpty()) {
                    showMessage("Please enter group name")
                } else {
                    // Locks the name field once creation starts, so the name can't change while
                    // the group is being built.
                    binding.etGroupName.isEnabled = false
                    binding.etGroupName.isClickable = false
                    createGroup()
                }
            }
        } else {
            binding.tvToolbarTitle.text = "Select Contact"
        }

        mPresenter.loadContacts()

        // Filters on every edit using the field's full current text, not the changed range.
        binding.etSearchContact.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                contactsAdapter.filter(binding.etSearchContact.text.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Each call builds a new adapter over the given list and replaces the previous one.
     */
    override fun showContacts(contacts: ArrayList<Contact>) {
        contactsAdapter = ContactListAdapter(contacts, this)
        binding.rvContacts.layoutManager = LinearLayoutManager(viewContext)
        binding.rvContacts.adapter = contactsAdapter
    }

    override fun showMessage(message: String) {
        showToast(viewContext, message, Toast.LENGTH_SHORT, false)
    }

    fun showProgressDialog() {
        showProgress()
    }

    fun hideProgressDialog() {
        hideProgress()
    }

    /**
     * Loading state maps onto the base fragment's progress dialog; hideLoading undoes it.
     */
    override fun showLoading() = showProgressDialog()

    override fun hideLoading() = hideProgressDialog()

    /**
     * Dispatches by the id of the clicked view: the remove icon on a selected contact, a number
     * row in the picker dialog, or anything else (a contact row).
     */
    override fun onItemClick(view: View, item: Any?) {
        val contact = item as Contact
        if (view.id == R.id.ivRemoveContact) {
            // These thresholds mirror addToGroup. With one contact left, the name field and create
            // button hide but the strip stays. With none left, the strip and group details hide
            // too.
            if (selectedContactsAdapter.itemCount < 2) {
                binding.btnCreateGroup.visibility = View.GONE
                binding.tvGroupName.visibility = View.GONE
                binding.etGroupName.visibility = View.GONE
            }
            if (selectedContactsAdapter.itemCount == 0) {
                binding.rvSelectedContacts.visibility = View.GONE
                binding.llGroupDetails.visibility = View.GONE
            }

        } else if (view.id == R.id.tvNumber) {
            contactsDialog?.dismiss()
            if (flow == "flowGroup") {
                addToGroup(contact)
            } else if (flow == "flowChat") {
                if (contact.isExisting) {
                    openChat(contact)
                } else {
                    // The non-null assertions require the contact to have a phone number list and
                    // a name.
                    startChatWithNumber(contact.phoneNumber?.get(0)!!, contact.name!!)
                }
            } else if (flow == "flowAddMember") {
                addMemberByNumber(contact.phoneNumber?.get(0)!!, contact.name!!)
            }

        } else {
            // A row tap sends a new Contact built from the clicked one to the presenter. The
            // result comes back through showContact.
            Logger.i(contact.phoneNumber.toString() + "  " + contact.id)
            mPresenter.loadContactDetails(Contact(contact))
        }
    }

    /**
     * Pops this screen first, then opens the chat already recorded on the contact. This requires
     * chatID and name to be set.
     */
    private fun openChat(contact: Contact) {
        goBack()
        startActivity(ChatActivity.createIntentForChatId(contact.chatID!!, contact.name!!, "flowSelectContact", viewContext))
    }

    /**
     * Saves the contact locally with the raw trimmed number, then matches users on the formatted
     * number. Online, startAt and endAt with the same value give an exact match on the "number"
     * child. With no match, a temporary user is created so the chat can still start. In both cases
     * the chat id is saved once per side (each side stores the other party's number), copied into
     * Realm and linked to the number. The Realm opened here is closed on every callback path.
     */
    private fun startChatWithNumber(number: String, name: String) {
        val database = FirebaseDatabase.getInstance()
        val realm = Realm.getDefaultInstance()
        val formattedNumber = number.formatPhoneNumber()
        LocalContact.updateLocalContact(number.trim(), name)
        // update contact list
        showProgressDialog()

        if (QuickSplitApplication.ConnectivityChecker.isConnected()) {
            logUserOnline()
            // exact match on the formatted number
            val query = database.getUsersRef().orderByChild("number")
                    .startAt(formattedNumber.trim())
                    .endAt(formattedNumber.trim())

            Logger.i("Querying for user ${formattedNumber.trim()}")
            query.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot?) {
                    if (snapshot != null && snapshot.exists()) {
                        // only the first matching user is used
                        snapshot.children.firstOrNull()?.let { child ->
                            val user = child.getValue(User::class.java)
                            user?.let {
                                Logger.i("User found ${user.name}")
                                val chat = database.createChat(user)

                                database.saveChatNumber(user.uid, chat.chatID, Hawk.get("UserNumber"))
                                database.saveChatNumber(Hawk.get("uid"), chat.chatID, user.number)

                                realm.executeTransaction {
                                    realm.copyToRealm(ChatLocal(chat))
                                }
                                realm.saveUserChat(chat.chatID, user.number)
                                hideProgressDialog()
                                startActivity(ChatActivity.createIntentForChat(ChatLocal(chat), user.name, "flowSelectContact", viewContext))
                                goBack()
                            }
                        }
                    } else {
                        Logger.i("Creating user")
                        val user = database.createTempUser(number, name)
                        val chat = database.createChat(user)
                        database.saveChatNumber(user.uid, chat.chatID, Hawk.get("UserNumber"))
                        database.saveChatNumber(Hawk.get("uid"), chat.chatID, user.number)

                        realm.executeTransaction {
                            realm.copyToRealm(ChatLocal(chat))
                        }
                        realm.saveUserChat(chat.chatID, user.number)
                        hideProgressDialog()
                        startActivity(ChatActivity.createIntentForChat(ChatLocal(chat), name, "flowSelectContact", viewContext))
                        goBack()
                    }
                    // Closes the Realm opened at the top of the method, whichever branch ran
                    // above.
                    realm.close()
                }

                override fun onCancelled(error: DatabaseError?) {
                    logDatabaseError(error)
                    hideProgressDialog()
                    realm.close()
                }
            })
        } else {
            // Offline, the user and chat are created only in Realm, and scheduleSync is left to
            // push them later.
            logUserOffline()
            scheduleSync(viewContext)
            val offlineUser = realm.createTempUser(number, name)
            val chat = realm.createChat(offlineUser)

            realm.saveUserChat(chat.chatID, offlineUser.number)

            hideProgressDialog()
            startActivity(ChatActivity.createIntentForChat(chat, name, "flowSelectContact", viewContext))
            realm.close()
            goBack()
        }
    }

    /**
     * Records each selected contact locally first, using its trimmed first number, or "" when
     * there is none. Online, the Firebase helper reports the new group through a callback, which
     * opens the group chat. Offline, the group is built in Realm and a sync is scheduled before
     * opening it.
     */
    private fun createGroup() {
        showProgressDialog()
        val groupName = binding.etGroupName.text.toString()

        selectedContactsAdapter.contactList.forEach {
            LocalContact.updateLocalContact(it.phoneNumber?.get(0)?.trim() ?: "", it.name ?: "")
        }
        if (QuickSplitApplication.ConnectivityChecker.isConnected()) {
            logUserOnline()
            val database = FirebaseDatabase.getInstance()
            database.createGroup(selectedContactsAdapter.contactList, groupName, object : GroupResultCallback<GroupLocal?> {
                override fun onResult(group: GroupLocal?) {
                    hideProgressDialog()
                    // The non-null assertion requires the callback to deliver a group.
                    startActivity(GroupChatActivity.createIntent(group!!, "flowSelectContact", viewContext))
                    goBack()
                }
            })

        } else {
            logUserOffline()
            val realm = Realm.getDefaultInstance()
            val group = realm.createGroup(selectedContactsAdapter.contactList, groupName)
            scheduleSync(viewContext)
            hideProgressDialog()
            startActivity(GroupChatActivity.createIntent(group, "flowSelectContact", viewContext))
            goBack()
        }

    }

    /**
     * Refuses numbers already in the group, comparing formatted forms so that differently written
     * numbers still match. For example, a member stored with surrounding spaces is trimmed and
     * formatted before it is compared. Unlike starting a chat, adding a member needs a connection
     * and does nothing offline apart from showing a message.
     */
    private fun addMemberByNumber(number: String, name: String) {
        showProgressDialog()
        val database = FirebaseDatabase.getInstance()
        val formattedNumber = number.formatPhoneNumber()

        // forEach is inline, so the return inside it leaves addMemberByNumber itself, not just the
        // current iteration.
        groupLocal?.members?.forEach {
            val memFormatNumber = it.number.trim().formatPhoneNumber()
            if (memFormatNumber == formattedNumber) {
                showMessage("$name is already a member of ${groupLocal?.groupName}")
                hideProgressDialog()
                return
            }
        }

        LocalContact.updateLocalContact(number.trim(), name)
        // update contact list

        if (QuickSplitApplication.ConnectivityChecker.isConnected()) {
            logUserOnline()
            // exact match on the formatted number
            val query = database.getUsersRef().orderByChild("number")
                    .startAt(formattedNumber.trim())
                    .endAt(formattedNumber.trim())

            Logger.i("Querying for user ${formattedNumber.trim()}")
            query.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot?) {
                    // As in startChatWithNumber, an existing user is preferred and a temporary
                    // user is created only when the exact-number query finds nothing.
                    if (snapshot != null && snapshot.exists()) {
                        // only the first matching user is used
                        snapshot.children.firstOrNull()?.let { child ->
                            val user = child.getValue(User::class.java)
                            user?.let {
                                Logger.i("User found ${user.name}")
                                addMemberToGroup(user)
                                // Reports success to whoever started the host activity, then
                                // closes it.
                                activity?.setResult(Activity.RESULT_OK)
                                activity?.finish()
                                hideProgressDialog()
                                goBack()
                            }
                        }
                    } else {
                        Logger.i("Creating user")
                        val user = database.createTempUser(number, name)
                        addMemberToGroup(user)
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                        hideProgressDialog()
                        goBack()
                    }
                }

                override fun onCancelled(error: DatabaseError?) {
                    logDatabaseError(error)
                    hideProgressDialog()
                    showMessage("Please check your internet connection and try again")
                }
            })
        } else {
            showMessage("Please connect to the internet and try again")
            hideProgressDialog()
        }

    }

    /**
     * A contact with more than one number goes to the picker, and the pick comes back as a
     * tvNumber click. With exactly one number, the action runs at once. For example, a contact
     * with two numbers in flowChat opens the dialog, and choosing one leads to openChat or
     * startChatWithNumber.
     */
    override fun showContact(contact: Contact) {
        if ((contact.phoneNumber?.size ?: 0) > 1) {
            showNumberPicker(contact)
        } else {
            when (flow) {
                "flowGroup" -> addToGroup(contact)
                "flowAddMember" -> addMemberByNumber(contact.phoneNumber?.get(0)!!, contact.name!!)
                "flowChat" -> {
                    if (contact.isExisting) {
                        openChat(contact)
                    } else {
                        startChatWithNumber(contact.phoneNumber?.get(0)!!, contact.name!!)
                    }
                }
            }
        }
    }

    /**
     * The picker adapter receives this fragment as its listener, so a chosen number arrives in
     * onItemClick. The dialog is kept in contactsDialog so that click can dismiss it.
     */
    private fun showNumberPicker(contact: Contact) {
        val view = LayoutInflater.from(viewContext).inflate(R.layout.list_with_header, null)

        (view.findViewById(R.id.tvHeading) as TextView).text = contact.name
        (view.findViewById(R.id.tvMessage) as TextView).text = "The number you select will be used to create the transactions"
        val list = view.findViewById(R.id.rvList) as RecyclerView
        val adapter = PhoneNumberAdapter(contact, this)
        list.layoutManager = LinearLayoutManager(viewContext)
        list.adapter = adapter

        // Built on the host activity rather than viewContext.
        contactsDialog = AlertDialog.Builder(activity)
                .setView(view)
                .create()

        contactsDialog?.show()
    }

    private fun setupBackButton() {
        binding.toolbarBack.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Only the home item triggers back navigation, but true is returned for every item, so the
     * selection always counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }
        }
        return true
    }

    /**
     * Rejects duplicates through containsContact. Otherwise it clears the search box, shows the
     * strip and details, adds the contact and scrolls to the start. The group name field and
     * create button appear only from the second selection on: after one pick just the strip shows,
     * and after two the name field and button show as well.
     */
    private fun addToGroup(contact: Contact) {
        if (selectedContactsAdapter.containsContact(contact)) {
            showMessage("This contact is already selected")
        } else {
            binding.etSearchContact.setText(null)
            binding.rvSelectedContacts.visibility = View.VISIBLE
            binding.llGroupDetails.visibility = View.VISIBLE
            selectedContactsAdapter.addContact(contact)
            binding.rvSelectedContacts.smoothScrollToPosition(0)
            if (selectedContactsAdapter.itemCount >= 2) {
                binding.btnCreateGroup.visibility = View.VISIBLE
                binding.tvGroupName.visibility = View.VISIBLE
                binding.etGroupName.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sends Firebase the whole member list (the local members plus the new one), not just the
     * addition. It links the user to the group and posts a notification-type message whose text
     * keeps its brace tokens as written and whose only payer entry is the new member's uid. The
     * group's lastUpdate is then set to the pushed message's value. Finally, the new member is
     * appended to the local group inside a Realm transaction.
     */
    private fun addMemberToGroup(user: User) {
        val database = FirebaseDatabase.getInstance()
        val members = ArrayList<GroupMember>()
        groupLocal?.members?.forEach {
            members.add(GroupMember(it))
        }

        val groupMember = GroupMember()
        groupMember.name = user.name
        groupMember.deviceId = user.deviceId
        groupMember.uid = user.uid
        groupMember.number = user.number
        members.add(groupMember)

        database.updateGroupMembers(members, groupId)
        database.addUserToGroup(user.uid, groupId)

        val groupMessage = GroupMessage()
        groupMessage.isTransaction = false
        groupMessage.sender = Hawk.get("uid")
        groupMessage.lastUpdate = System.currentTimeMillis()
        // The brace tokens are part of the stored text and are left exactly as written.
        groupMessage.msg = "{&*&}{&senderName} added {&member1} to ${groupLocal?.groupName}"
        groupMessage.payers = ArrayList()
        groupMessage.type = ChatViewTypes.getNotificationType()
        groupMessage.status = 0
        groupMessage.payers?.add(MemberAmount(user.uid))
        val savedMessage = database.pushGroupMessage(groupLocal?.groupID ?: "", groupMessage)
        val groupRef = database.groupsRef()
        // Uses the lastUpdate returned by pushGroupMessage, so the group and its newest message
        // carry the same value.
        groupRef.child(groupLocal?.groupID).child("lastUpdate").setValue(savedMessage.lastUpdate)

        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            // getGroup returns groupLocal, so this appends to the group loaded in
            // onActivityCreated.
            getGroup()?.members?.add(GroupMemberLocal(groupMember))
            realm.copyToRealm(getGroup())
        }
        realm.close()
    }

    /**
     * Routes through the activity's back handling, the same path the toolbar back button and the
     * home item use.
     */
    fun goBack() {
        activity?.onBackPressed()
    }
}
