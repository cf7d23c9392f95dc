/*
 * Runs a group chat screen where members log shared expenses, edit or delete them, filter the
 * history by date and member, and settle balances. The activity implements GroupChatView, whose
 * showMessages, showMessageChanges and onListChanged redraw the message list and balance texts. It
 * passes every send, edit, delete and filter to a GroupChatPresenter, while the draft transaction
 * lives in the payers, splitters and amount fields: the member-selection dialogs fill them and
 * resetTransactionState empties them. onCreate must run loadGroup before anything reads group, and
 * setupListeners must create the balance adapter before onListChanged casts it. Settling is a
 * chain: payer dialog, then paid-to dialog, then a payment sheet that records the payment at once
 * or opens a UPI app and confirms afterwards.
 */
package com.oblenia.quickwallet.chats.groups

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import android.widget.Toast
import com.orhanobut.logger.Logger
import com.google.firebase.database.FirebaseDatabase
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseActivity
import com.oblenia.quickwallet.adapter.base.ChatViewTypes
import com.oblenia.quickwallet.adapter.base.PaddedStringAdapter
import com.oblenia.quickwallet.contacts.SelectContactActivity
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.models.groups.MemberAmount
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupMessageLocal
import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal
import com.oblenia.quickwallet.databinding.ActivityGroupChatBinding
import com.oblenia.quickwallet.databinding.GroupMemberSelectionDialogBinding
import com.oblenia.quickwallet.utils.*

import io.realm.OrderedCollectionChangeSet
import io.realm.Realm
import io.realm.RealmResults

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale

/**
 * Also serves as the message adapter's MessageCallback, so long or short taps on a message arrive
 * in onMessageAction and onMessageClick.
 */
class GroupChatActivity : BaseActivity(), GroupMessageAdapter.MessageCallback, GroupChatView{

    /**
     * The first access calls setContentView, so the layout is installed when onCreate first
     * touches binding; every later access reuses the same binding object.
     */
    private val binding: ActivityGroupChatBinding by lazy {
        DataBindingUtil.setContentView<ActivityGroupChatBinding>(this, R.layout.activity_group_chat)
    }

    /**
     * Draft amount as a number; the amount watcher updates it on each edit and the payer dialogs
     * overwrite it with their confirmed total. The split radios refuse to open while it is exactly
     * 0.0.
     */
    var amount: Double = 0.0
    /**
     * True while the transaction panel is open; the bottom-sheet callback reads it to keep the add
     * button hidden during a drag or expand.
     */
    private var transactionOpen: Boolean = false
    /**
     * Payers of the draft transaction, set by the payer dialogs and cleared by
     * resetTransactionState; buildSettleUpDialog and buildPaymentSheet read its first entry as the
     * paying member.
     */
    var payers: ArrayList<MemberAmount> = arrayListOf()
    /**
     * Payer selection for the history filter only, kept apart from payers so filtering never
     * changes the draft transaction.
     */
    private var payersLocal: ArrayList<MemberAmountLocal> = arrayListOf()
    /**
     * Shares of the draft transaction; in a settlement buildPaymentSheet takes its first entry as
     * the member being paid.
     */
    var splitters: ArrayList<MemberAmount> = arrayListOf()
    /**
     * Splitter selection for the history filter, filled by the split checkboxes and
     * buildFilterMemberDialog.
     */
    private var splittersLocal: ArrayList<MemberAmountLocal> = arrayListOf()
    /**
     * Maps member uid to display name; built from group.members in loadGroup, rebuilt after
     * members are added, and used by the message adapter and the balance lines.
     */
    private var memberNames: HashMap<String, String>? = null
    private val realm: Realm
    /**
     * When true the payer dialog shows Next and chains into buildSettleUpDialog; the settle button
     * sets it, and the payer dialog's Cancel or resetTransactionState clears it.
     */
    var nextStep: Boolean = false
    /**
     * Saved by buildPaymentSheet so Retry in showPaymentResultDialog can rebuild the same sheet;
     * amountText holds the settle amount as text.
     */
    var youPay = true
    var amountText: String = "0.0"
    /**
     * Text the settlement message is sent with; each payment option sets it before
     * submitSettlement runs.
     */
    var description: String = ""
    /**
     * Null until setupListeners builds it from nsvBottomSheet, which is why every use goes through
     * a safe call.
     */
    var bottomSheet: BottomSheetBehavior<NestedScrollView>? = null
        private set

    private lateinit var mPresenter: GroupChatPresenter
    private var adapter: GroupMessageAdapter? = null

    private lateinit var group: GroupLocal
    private var flowFrom: String? = null

    /**
     * True from onMessageAction until resetTransactionState; it picks the edit branch of the send
     * button and stops openTransactionPanel from installing the Add listener.
     */
    private var editingMessage: Boolean = false

    private var amountEntered: Boolean = false

    private var dateChanged: Boolean = false
    /**
     * setupListeners sets startDate to 0 millis, which the start button reads as no date chosen
     * yet; both calendars are passed to filterMessages as millis.
     */
    private var startDate: Calendar = Calendar.getInstance()
    private var endDate: Calendar = Calendar.getInstance()

    // Lifecycle methods-------------------------------------------------------------------------------------------------------------

    init {
        // Opened at construction so loadGroup can query it before onCreate builds the presenter.
        this.realm = Realm.getDefaultInstance()
    }

    /**
     * Called when activity is first opened
     * Loads the group, sets up the toolbar and creates the presenter
     *
     * @param savedInstanceState - passed in by Android
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching binding here runs the lazy setContentView, so the views exist before the
        // toolbar and group setup below.
        binding.executePendingBindings()

        // Must come first: the toolbar title, active chat and presenter setup all read group.
        loadGroup()

        // Add toolbar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        QuickSplitApplication.setActiveChat(group.groupID)

        // The presenter gets its own Realm instance, separate from the realm field this activity
        // queries and writes through.
        val realm = Realm.getDefaultInstance()

        this.mPresenter = GroupChatPresenter(realm)

        mPresenter.attachView(this)

        supportActionBar?.setTitle(group.groupName)

    }

    /**
     * Reads the launch extras and resolves the group, then builds memberNames from its members.
     */
    private fun loadGroup() {
        // flow_from is required: the !! and the cast to non-null String throw if it is missing.
        flowFrom = intent.extras!!.get("flow_from") as String

        val groupExtra = intent.extras!!.get("group") as GroupLocal?

        if (groupExtra == null) {
            val localGroupID = intent.extras!!.get("groupID") as String

            // Launch by ID: the group has to be stored locally under that groupID, since no
            // parcelled copy exists to fall back on.
            this.group = realm.where(GroupLocal::class.java).equalTo("groupID", localGroupID).findFirst()

        } else {
            // get correct group from Realm
            val localGroup = realm.where(GroupLocal::class.java).equalTo("groupID", groupExtra.groupID).findFirst()
            // The Realm copy is preferred so later reads see stored changes; the parcelled extra
            // is used only when no local row matches its ID.
            group = localGroup ?: groupExtra
        }

        memberNames = membersToMap(group.members)
    }

    /**
     * Runs the setup that needs the presenter: starts listening to the group, wires every view,
     * then fills the balance texts. The order matters because onListChanged casts
     * rvUserBalanceList's adapter, which only setupListeners creates.
     */
    override fun onViewAttached() {

        mPresenter.listenToGroup(group)
        setupListeners()

        // Initial send handler; onMessageAction later replaces it with one that also handles
        // edits. Nothing is sent unless validateTransaction accepts the draft, and a successful
        // send clears it.
        binding.btnSend.setOnClickListener {
            if (mPresenter.validateTransaction(binding.etMessage.text?.toString(), binding.amountInput.getText(), payers, splitters)) {
                mPresenter.sendMessage(binding.etMessage.text?.toString(), binding.amountInput.getText(), payers, splitters, group)
                resetTransactionState()
            }
        }


        binding.tvTitle.text = group.groupName

        onListChanged()

        // Track the entered amount
        binding.amountInput.addTextWatcher(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {

                amountEntered = s.toString().length > 0

                // Set amount value
                try {
                    // Empty text gives 0.0; text that parseDouble rejects, such as a lone '.',
                    // throws and leaves amount at its previous value, while '12.' parses to 12.0.
                    amount = if (s != null && s.toString().length > 0) java.lang.Double.parseDouble(s.toString()) else 0.0
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * Clears the group's notification and marks this group chat as the active one
     */
    override fun onResume() {
        super.onResume()

        // The group ID's hashCode is the notification key, so only a notification posted under
        // that same key is cleared.
        cancelNotification(this, group.groupID.hashCode())

        // Marked active again on every resume because onPause clears the active chat.
        QuickSplitApplication.setActiveChat(group.groupID)
    }

    override fun onPause() {
        super.onPause()

        QuickSplitApplication.setActiveChat(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listening stops before the view is detached.
        mPresenter.stopListening()
        mPresenter.detachView()
    }

    // Chat view functions -----------------------------------------------------------------------------------------------------------

    override fun showMessages(messages: RealmResults<GroupMessageLocal>) {

        // A fresh adapter is built on each call over the live results, with memberNames for sender
        // names and this activity as the callback; stacking from the end keeps a short chat at the
        // bottom.
        Log.i("Chat: ", "displaying")
        adapter = GroupMessageAdapter(messages, memberNames, this)

        binding.rvMessages.adapter = adapter

        val mLayoutManager = LinearLayoutManager(applicationContext)
        mLayoutManager.setStackFromEnd(true)

        binding.rvMessages.layoutManager = mLayoutManager

        binding.rvMessages.adapter?.notifyDataSetChanged()
        onDataInserted()
    }

    /**
     * Same setup as showMessages but over the plain list the filter produced, so the list shows
     * only the filtered messages.
     */
    override fun showFilteredMessages(messages: ArrayList<GroupMessageLocal>) {
        adapter = GroupMessageAdapter(messages, memberNames, this)

        binding.rvMessages.adapter = adapter

        val mLayoutManager = LinearLayoutManager(applicationContext)
        mLayoutManager.setStackFromEnd(true)

        binding.rvMessages.layoutManager = mLayoutManager

        binding.rvMessages.adapter?.notifyDataSetChanged()
        onDataInserted()
    }

    override fun showMessageChanges(messages: RealmResults<GroupMessageLocal>, changeSet: OrderedCollectionChangeSet?) {
        // Passes the fine-grained change set through to the adapter; before showMessages has
        // created one this does nothing.
        adapter?.onMessagesChanged(messages, changeSet)
    }

    /**
     * Redraws the balance texts from group.balance: negative means the user owes, positive means
     * they lent, exactly zero reads settled and hides the settle button. A balance of -25.0 reads
     * 'You owe' with 25.0 formatted, because Math.abs drops the minus and the wording carries the
     * direction.
     */
    override fun onListChanged() {

        Logger.i("Refreshing info for chat")

        val balance = group.balance

        binding.btnSheetSettle.visibility = View.VISIBLE

        if (balance < 0) {
            binding.tvPendingBalance.text = "You owe " + Math.abs(balance).formatCurrencyWithSign() + " in this group"
            binding.tvSheetBalance.text = "You owe " + Math.abs(balance).formatCurrency() + " in this group"
            binding.tvSheetBalance.visibility = View.VISIBLE
            binding.tvSheetBalance.setTextColor(applicationContext.getBorrowedColor())
        } else if (balance > 0) {
            binding.tvPendingBalance.text = "You have lent " + balance.formatCurrencyWithSign() + " in this group"
            binding.tvSheetBalance.text = "You have lent " + balance.formatCurrencyWithSign() + " in this group"
            binding.tvSheetBalance.visibility = View.VISIBLE
            binding.tvSheetBalance.setTextColor(applicationContext.getLentColor())
        } else {
            binding.tvPendingBalance.text = "All settled up!"
            binding.tvSheetBalance.text = "All settled up!"
            binding.btnSheetSettle.visibility = View.GONE
        }

        // The balance list adapter is created in setupListeners, so this cast assumes onViewAttached
        // has already run.
        val adapter = binding.rvUserBalanceList.adapter as PaddedStringAdapter
        // The current user's uid from Hawk chooses whose balances the list shows.
        adapter.setItems(realm.getBalanceMessages(Hawk.get<String>("uid"), memberNames, group.groupID))
    }

    override fun contextOrThrow(): Context {
        // Always returns the application context; nothing here throws.
        return applicationContext
    }

    fun showMessage2(message: String) {
        showToast(applicationContext, message, Toast.LENGTH_SHORT, false)
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onSendComplete() {
    }

    override fun onDataInserted() {

        // Scrolls to the last row: with 10 items it targets position 9, and with no adapter yet it
        // targets 0.
        binding.rvMessages.scrollToPosition(adapter?.itemCount?.minus(1) ?: 0)
    }

    /**
     * Loads the message into the transaction panel for editing
     *
     */
    override fun onMessageAction(message: GroupMessageLocal, position: Int) {

        // Stays true until resetTransactionState, so btnAddTransaction reopens the panel in edit
        // mode if the panel is left mid-edit.
        editingMessage = true

        binding.amountInput.setText("" + message.amount)

        binding.etMessage.setText("" + message.msg)

        // One payer maps to the single-payer radio, whose click opens buildPayerDialog in
        // select-only mode; any other count maps to the per-person radio.
        if (message.payers != null && message.payers!!.size == 1) {
            binding.rBtnYou.isChecked = true
            binding.rBtnOpponent.isChecked = false
        } else {
            binding.rBtnOpponent.isChecked = true
            binding.rBtnYou.isChecked = false
        }

        // The message's stored lists become the draft, so the payer and split dialogs reopen with
        // the original selection.
        splitters = mPresenter.toMemberAmounts(message.splitters)

        payers = mPresenter.toMemberAmounts(message.payers)

        if (message.splitEqually()) {
            binding.rBtnSplitEqually.isChecked = true
            binding.rBtnSplitManually.isChecked = false
        } else {
            binding.rBtnSplitManually.isChecked = true
            binding.rBtnSplitEqually.isChecked = false
        }


        // Replaces the send listener from onViewAttached. After resetTransactionState clears
        // editingMessage, the same listener takes the plain send branch, so it keeps working for
        // new transactions.
        binding.btnSend.setOnClickListener {
            if (editingMessage) {
                if (mPresenter.validateSplit(binding.amountInput.getText(), payers, splitters)) {
                    // An edit is checked with validateSplit only, not validateTransaction, and the
                    // edited row at position is refreshed in place.
                    mPresenter.editMessage(message, binding.etMessage.text?.toString(), binding.amountInput.getText(), payers, splitters, group)
                    adapter?.notifyItemChanged(position)
                    resetTransactionState()
                }
            } else {
                if (mPresenter.validateTransaction(binding.etMessage.text?.toString(), binding.amountInput.getText(), payers, splitters)) {
                    mPresenter.sendMessage(binding.etMessage.text?.toString(), binding.amountInput.getText(), payers, splitters, group)
                    resetTransactionState()
                }

            }


        }

        // The panel's action button edits too; openTransactionPanel(true) below keeps this
        // listener and only relabels the button.
        binding.btnSendAction.setOnClickListener {
            if (mPresenter.validateSplit(binding.amountInput.getText(), payers, splitters)) {
                mPresenter.editMessage(message, binding.etMessage.text?.toString(), binding.amountInput.getText(), payers, splitters, group)
                adapter?.notifyItemChanged(position)
                resetTransactionState()
            }
        }

        openTransactionPanel(true)
    }

    override fun onMessageClick(message: GroupMessageLocal) {

        // Deletion needs confirmation; afterwards the draft is reset, which also leaves edit mode
        // if any message was being edited.
        AlertDialog.Builder(this)
                .setMessage("Do you want to delete this transaction? Note this will delete the transaction for all involved people")
                .setPositiveButton("Yes") { dialog, _ ->
                    mPresenter.deleteMessage(message, group)
                    resetTransactionState()

                    dialog.dismiss()
                }
                .setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
                .show()

    }

    override fun showMessage(message: String) {
        showMessage2(message)
    }

    /**
     * Sets up the listeners of the bottom sheet, the transaction panel, the filter and the group settings
     */
    private fun setupListeners() {


        // Wires the bottom sheet, the transaction panel radios, the history filter, the balance
        // list and the group settings; called once from onViewAttached.
        val bView = binding.nsvBottomSheet

        // Collapsed is the resting state; the callback below swaps the info icon's image and click
        // action as the sheet opens and closes.
        bottomSheet = BottomSheetBehavior.from(bView)
        bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheet?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // The transaction panel reappears on expand only while a draft or an edit
                        // is open; otherwise the expanded sheet shows the summary cards.
                        if (transactionOpen || editingMessage) {
                            binding.btnAddTransaction.visibility = View.GONE
                            binding.rlTransaction.visibility = View.VISIBLE
                        }

                        binding.ivInfo.setImageResource(R.drawable.ic_close)
                        binding.ivInfo.setOnClickListener {
                            hideSummaryCards()
                            collapseBottomSheet()

                        }
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        binding.ivInfo.setImageResource(R.drawable.ic_info)
                        binding.btnAddTransaction.visibility = View.VISIBLE
                        binding.ivInfo.setOnClickListener {
                            showSummaryCards()
                            // Expands through the field, because the callback's own parameter
                            // named bottomSheet is the sheet View, not the behaviour.
                            this@GroupChatActivity.bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
                        }

                        binding.flTransparency.alpha = 0f
                    }
                    // Dragging shows the summary cards, and keeps the add button hidden while a
                    // draft is open.
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        showSummaryCards()

                        if (transactionOpen) {
                            binding.btnAddTransaction.visibility = View.GONE
                        }
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // The dim layer follows the drag: fully expanded (offset 1.0) gives alpha about
                // 0.83, collapsed (0.0) gives 0.
                binding.flTransparency.alpha = slideOffset / 1.2f
            }
        })

        binding.ivAddTransaction.applyAccentTint()


        binding.btnAddTransaction.setOnClickListener {
            // Passing editingMessage reopens an interrupted edit in edit mode, keeping its edit
            // listener instead of installing Add.
            openTransactionPanel(editingMessage)
        }


        binding.ivAddTransaction.setOnClickListener {
            openTransactionPanel(editingMessage)
        }



        binding.btnSheetSettle.setOnClickListener{
            // Settling starts with the payer dialog in select-only mode; nextStep turns its button
            // into Next so a chosen payer leads on to buildSettleUpDialog.
            nextStep = true


            buildPayerDialog(true)


        }




        binding.rBtnSplitEqually.setOnClickListener{
            binding.rBtnSplitManually.isChecked = false

            // A split needs a non-zero amount first, since the dialogs divide or match against it;
            // otherwise the radio is unchecked again and a toast asks for the amount.
            if(amount != 0.0) {

                buildSplitDialog(true)

            }else{
                binding.rBtnSplitEqually.isChecked = false
                showMessage2("Please enter amount first")
            }
        }



        binding.rBtnSplitManually.setOnClickListener{

            binding.rBtnSplitEqually.isChecked = false
            if(amount != 0.0) {

                buildSplitDialog(false)

            }else{
                binding.rBtnSplitManually.isChecked = false
                showMessage2("Please enter amount first")
            }
        }

        // The single-payer radio opens the select-only payer dialog, the other radio the
        // per-person amounts version; each unticks the other radio first.
        binding.rBtnYou.setOnClickListener{
            binding.rBtnOpponent.isChecked = false

            buildPayerDialog(true)

        }


        binding.rBtnOpponent.setOnClickListener{
            binding.rBtnYou.isChecked = false

            buildPayerDialog(false)
        }

        // Initial handler only; the bottom-sheet callback replaces it on every expand or collapse.
        binding.ivInfo.setOnClickListener { bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED }

        binding.tvSheetName.text = group.groupName

        // 0 millis marks the start date as unset, so the first picker opens on today instead of
        // the start of the epoch.
        startDate.setTimeInMillis(0)
        binding.btnStartDate.setOnClickListener {

            if (startDate.getTimeInMillis() != 0L) {

                // Once a start date was chosen the picker reopens on it; days after today cannot
                // be picked in either branch.
                val dialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, day ->

                    startDate.set(year, month, day, 0, 0, 0)
                    binding.btnStartDate.setText(DateFormat.format("dd MMM yyyy", startDate.getTimeInMillis()))

                    dateChanged = true

                }, startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH))

                val datePicker = dialog.getDatePicker()

                val cal = Calendar.getInstance()
                datePicker.setMaxDate(cal.getTimeInMillis())

                dialog.show()
            } else {
                val cal = Calendar.getInstance()

                val dialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, day ->
                    startDate.set(year, month, day, 0, 0, 0)
                    binding.btnStartDate.setText(DateFormat.format("dd MMM yyyy", startDate.getTimeInMillis()))

                    dateChanged = true

                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))

                val datePicker = dialog.getDatePicker()
                datePicker.setMaxDate(cal.getTimeInMillis())

                dialog.show()
            }


        }

        binding.btnEndDate.setOnClickListener {
            val dialog = DatePickerDialog(this, DatePickerDialog.OnDateSetListener { _, year, month, day ->

                endDate.set(year, month, day + 1, 0, 0, 0)
                // The range ends one second before the midnight after the chosen day, so picking
                // day D stores D at 23:59:59 and the whole day is inside; Calendar's lenient
                // default rolls day + 1 past a month's end.
                endDate.setTimeInMillis(endDate.getTimeInMillis() - 1000)

                binding.btnEndDate.text = DateFormat.format("dd MMM yyyy", endDate.getTimeInMillis())

                dateChanged = true

            }, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH))

            val datePicker = dialog.getDatePicker()

            val cal = Calendar.getInstance()
            datePicker.setMaxDate(cal.getTimeInMillis())

            dialog.show()

        }

        // The two payer filter boxes exclude each other: unchecking empties payersLocal, checking
        // the other-members box unticks the you box and asks for members, and checking you holds
        // only the current user.
        binding.cbPayerOpponent.setOnClickListener{

            if(!binding.cbPayerOpponent.isChecked()) {
                binding.cbPayerOpponent.setChecked(false)

                payersLocal.clear()
            }else{

                binding.cbPayerOpponent.setChecked(true)

                binding.cbPayerYou.setChecked(false)

                buildFilterMemberDialog(false)


            }
        }

        binding.cbPayerYou.setOnClickListener{
            if(!binding.cbPayerYou.isChecked()) {
                binding.cbPayerYou.setChecked(false)


                payersLocal.clear()

            }else{

                binding.cbPayerYou.setChecked(true)

                binding.cbPayerOpponent.setChecked(false)

                payersLocal.clear()
                // The current user is built from the uid and UserName stored in Hawk.
                payersLocal.add(MemberAmountLocal(Hawk.get<String>("uid"), Hawk.get<String>("UserName")))

            }
        }

        // Same rules as the payer boxes, applied to splittersLocal.
        binding.cbSplitOpponent.setOnClickListener{
                    if(!binding.cbSplitOpponent.isChecked()) {
            binding.cbSplitOpponent.setChecked(false)

            splittersLocal.clear()

            }else{

            binding.cbSplitOpponent.setChecked(true)

            binding.cbSplitYou.setChecked(false)

            buildFilterMemberDialog(true)
        }
        }

        binding.cbSplitYou.setOnClickListener{
                    if(!binding.cbSplitYou.isChecked()) {
            binding.cbSplitYou.setChecked(false)


            splittersLocal.clear()

            }else{

            binding.cbSplitYou.setChecked(true)

            binding.cbSplitOpponent.setChecked(false)

            splittersLocal.clear()

            splittersLocal.add(MemberAmountLocal(Hawk.get<String>("uid"), Hawk.get<String>("UserName")))

        }
        }

        // With no payer and no splitter chosen the filter runs on dates alone, with null lists and
        // false; otherwise both lists go with true, even when one of them is empty.
        binding.btnApplyFilter.setOnClickListener {

            var youSelectorSet = false

            if(splittersLocal.size > 0){
                youSelectorSet = true
            }

            if (payersLocal.size == 0 && !youSelectorSet) {

                mPresenter.filterMessages(startDate.getTimeInMillis(), endDate.getTimeInMillis(), null, null, false, group)

            } else {
                mPresenter.filterMessages(startDate.getTimeInMillis(), endDate.getTimeInMillis(), payersLocal, splittersLocal, true, group)
            }
            collapseBottomSheet()

        }

        binding.rvUserBalanceList.layoutManager = LinearLayoutManager(applicationContext)

        // Created here and only here; onListChanged later swaps its items through the cast.
        binding.rvUserBalanceList.adapter = PaddedStringAdapter(realm.getBalanceMessages(Hawk.get<String>("uid"), memberNames, group.groupID), getGeneralTextColor(applicationContext))

        binding.btnMoreBalance.setOnClickListener { startActivity(MemberBalancesActivity.createIntent(group.groupID, applicationContext)) }

        binding.btnAddMember.setOnClickListener {
            if (QuickSplitApplication.isOnline) {

                // Request code 21 is the one onActivityResult answers by reloading the group and
                // rebuilding member names.
                startActivityForResult(SelectContactActivity.createIntent("flowAddMember", group.groupID, applicationContext), 21)


            } else {
                showMessage2("Please connect to the internet and try again")
            }
        }

        // Renaming needs a connection both to open the editor and to save; the save and cancel
        // handlers are installed again each time the editor opens.
        binding.btnEditGroup.setOnClickListener{

            if (QuickSplitApplication.isOnline) {
                binding.btnEditGroup.visibility = View.GONE
                binding.llEditGroupName.visibility = View.VISIBLE

                binding.btnEditGroupName.setOnClickListener {
                    if (QuickSplitApplication.isOnline) {

                        val newName = binding.etNewGroupName.text?.toString() ?: ""

                        // An empty name is refused before anything is written remotely or locally.
                        if(newName.length == 0){
                            showMessage2("Please enter a name")
                        }else{

                            showOverlay()

                            val firebaseDatabase = FirebaseDatabase.getInstance()

                            // The remote group info is updated first, then a status message
                            // announcing the rename is pushed to the group's messages.
                            firebaseDatabase.updateGroupInfo(newName, group.groupID)

                            val message1 = GroupMessage()
                            message1.isTransaction = false
                            message1.sender = Hawk.get<String>("uid")
                            message1.lastUpdate = System.currentTimeMillis()
                            // Marked as a non-transaction status message from the current user,
                            // stamped with the current time.
                            message1.msg = "{&*&}" + "{&senderName} changed group name to " + newName
                            message1.status = 0
                            message1.type = ChatViewTypes.getStatusType()


                            val statusMessage = firebaseDatabase.pushGroupMessage(group.groupID, message1)


                            // The group's lastUpdate is set to the pushed message's timestamp so
                            // both carry the same value.
                            firebaseDatabase.groupsRef().child(group.groupID).child("lastUpdate").setValue(statusMessage.lastUpdate)



                            binding.tvTitle.setText(newName)

                            // The managed group object can only be written inside a Realm
                            // transaction.
                            realm.executeTransaction { group.groupName = newName }

                            binding.tvSheetName.setText(newName)

                            binding.btnEditGroup.visibility = View.VISIBLE

                            binding.llEditGroupName.visibility = View.GONE

                            binding.etNewGroupName.setText(null)

                            hideOverlay()


                        }
                    } else {
                        showMessage2("Please connect to the internet and try again")
                    }
                }

                binding.btnCancelEditName.setOnClickListener{

                    binding.btnEditGroup.visibility = View.VISIBLE

                    binding.llEditGroupName.visibility = View.GONE

                    binding.etNewGroupName.setText(null)
                }

            } else {
                showMessage2("Please connect to the internet and try again")
            }
        }

    }

    /**
     * Scrolling to the top first means the sheet shows its beginning next time it opens.
     */
    private fun collapseBottomSheet() {

        binding.nsvBottomSheet.scrollTo(0, 0)

        bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    override fun onBackPressed() {
        // Back first collapses an expanded sheet; only a collapsed or missing sheet lets the
        // activity close.
        if (bottomSheet != null && bottomSheet!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            collapseBottomSheet()
        } else {
            super.onBackPressed()
        }
    }


    /**
     * Opens the payer picker. With payer true it is select-only and spreads the dialog total over
     * the chosen members; with false each member gets a typed amount that must add up to the
     * total. total starts from amount and follows the dialog's amount field; on success both
     * payers and amount are replaced and amountInput is refilled.
     */
    private fun buildPayerDialog(payer: Boolean) {

        val dialogBinding = DataBindingUtil.inflate<GroupMemberSelectionDialogBinding>(LayoutInflater.from(applicationContext), R.layout.dialog_group_member_selection, null, false)
        var total = amount
        val adapter: MemberSelectAdapter

        if (payer) {
            // A multi-payer draft is dropped in select-only mode, so only a single earlier payer
            // carries over as checked.
            if (payers.size > 1)
                payers.clear()

            adapter = MemberSelectAdapter(mPresenter.getMemberAmountLocals(payers, group))
            // The payer kept from before shows checked, so the count starts from it.
            adapter.setSelectedCount(payers.size)
            dialogBinding.tvSubtitle.setText("SELECT PAYER")
            dialogBinding.tvFooter.visibility = View.GONE

            adapter.setSelectOnly(true)
        } else {
            if (payers.size < 1)
                payers.clear()

            adapter = MemberSelectAdapter(mPresenter.getMemberAmountLocals(payers, group))
            dialogBinding.tvSubtitle.setText("ENTER AMOUNT FOR INDIVIDUAL PERSON")

            if (total == 0.0) {
                dialogBinding.tvFooter.visibility = View.GONE
            } else {
                dialogBinding.tvFooter.visibility = View.VISIBLE
                // The footer shows what is left to assign: total 100 with 60 entered reads 40 of
                // 100 left.
                dialogBinding.tvFooter.setText((total - adapter.getAmountSum()).formatCurrencyWithSign() + " of " + total.formatCurrencyWithSign() + " left")

            }

            adapter.setSelectOnly(false)
        }

        adapter.setMemberListener(object : MemberSelectAdapter.MemberListener {
            override fun onMemberChanged(member: MemberAmountLocal, selected: Boolean) {
                // With nobody selected the footer asks for a payer; in the amounts version the
                // lines below overwrite that with the remaining sum.
                if (adapter.getSelectedCount() < 1) {
                    dialogBinding.tvFooter.setText("Select a payer")
                }

                if (!payer) {
                    dialogBinding.tvFooter.visibility = View.VISIBLE
                    dialogBinding.tvFooter.setText((total - adapter.getAmountSum()).formatCurrencyWithSign() + " of "
                            + total.formatCurrencyWithSign() + " left")
                }


            }

        })

        dialogBinding.rvMembers.layoutManager = LinearLayoutManager(applicationContext)
        dialogBinding.rvMembers.adapter = adapter;

        dialogBinding.tvAmountCurrency.setText(Hawk.get<String>("currency"))

        dialogBinding.etAmountTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The amount typed here is the dialog's total; text that does not parse keeps the last one.
                total = if (s.isNullOrEmpty()) 0.0 else s.toString().toDoubleOrNull() ?: total
                if (!payer) {
                    dialogBinding.tvFooter.setText((total - adapter.getAmountSum()).formatCurrencyWithSign() + " of "
                            + total.formatCurrencyWithSign() + " left")
                }
            }
        })

        // Setting the text here also runs the watcher above, so total is read back from the field
        // before the dialog shows.
        dialogBinding.etAmountTitle.setText(formatPlainAmount(amount))

        val dialog = AlertDialog.Builder(this, R.style.AppDialog)
                .setView(dialogBinding.root).setCancelable(false)
                .setNegativeButton("Cancel"){ dialog, _ ->
                    dialog.dismiss()

                    // Cancelling with no payer yet unticks both payer radios, and clearing
                    // nextStep stops a cancelled settlement from continuing.
                    if(payers.size == 0) {
                        binding.rBtnOpponent.setChecked(false)
                        binding.rBtnYou.setChecked(false)
                    }

                    nextStep = false

                }

        if(nextStep) {
            dialog.setPositiveButton("Next", null)
        }else{
            dialog.setPositiveButton("Done", null)
        }

        val payerDialog = dialog.create()


        // The positive button is rewired after show so a failed check keeps the dialog open; a
        // builder listener would dismiss it on any click.
        payerDialog.setOnShowListener { dialog ->
            val button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                if (payer) {
                    if (total != 0.0) {
                        payers = adapter.getEqualSplits(total)

                        // An empty result means no member was selected, and the dialog stays open.
                        if (payers.size == 0) {
                            showMessage2("Please select a payer")
                        } else {

                            payerDialog.dismiss()

                            amount = total

                            for (amount1 in payers) {
                                Logger.v(amount1.uid + "   " + amount1.amount)
                            }

                            // English symbols give a '.' separator that parseDouble in the amount
                            // watcher accepts; the large maximum of fraction digits keeps the
                            // fraction that the plain '0' pattern would otherwise drop.
                            val f = DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH))
                            f.setMaximumFractionDigits(COMPLETE_DOUBLE_DIGITS)

                            binding.amountInput.setText(f.format(amount))

                            // Only the settle flow continues to the paid-to dialog; a normal draft
                            // stops here.
                            if (nextStep) {
                                buildSettleUpDialog()
                            }
                        }
                    } else {
                        showMessage2("Please enter amount")
                    }
                } else {

                    // Leaving the total empty lets the entries define it: total 0 with entries 20
                    // and 30 becomes 50 and passes the check below.
                    if(total == 0.0 && adapter.getAmountSum() != 0.0){
                        total = adapter.getAmountSum()
                    }

                    // The amounts are compared within 0.0001, so the individual entries must
                    // add up to the total for the dialog to accept them.
                    if (Math.abs(total - adapter.getAmountSum()) < 0.0001) {
                        payerDialog.dismiss()

                        payers = adapter.getMemberAmounts()

                        amount = total

                        for (amount1 in payers) {
                            Logger.v(amount1.uid + "   " + amount1.amount)
                        }

                        binding.amountInput.setText(formatPlainAmount(amount))
                    } else {
                        showMessage2("Your individual payer sum does not equal the total amount")
                    }
                }


            }
        }

        payerDialog.show()
    }

    /**
     * Opens the split picker over splitters. Equal mode divides total by the number of selected
     * members; manual mode needs per-member amounts whose sum matches total. total stays equal to
     * amount because the amount field is disabled.
     */
    private fun buildSplitDialog(equally: Boolean) {
        val dialogBinding = DataBindingUtil.inflate<GroupMemberSelectionDialogBinding>(LayoutInflater.from(applicationContext), R.layout.dialog_group_member_selection, null, false)
        var total = amount
        val adapter = MemberSelectAdapter(mPresenter.getMemberAmountLocals(splitters, group))

        if (equally) {
            dialogBinding.tvSubtitle.setText("SPLIT EQUALLY BETWEEN")
            adapter.setSelectOnly(true)

            // An existing split keeps its selection count; a new split starts with every member
            // selected.
            if (splitters.size > 0) {
                adapter.setSelectedCount(splitters.size)
                // Example: total 90 over 3 selected members reads 30 each.
                dialogBinding.tvFooter.setText("Each person's split is " + (total / adapter.getSelectedCount()).formatCurrencyWithSign())
                dialogBinding.tvFooter.visibility = View.VISIBLE
            } else {
                adapter.selectAll()
                dialogBinding.tvFooter.setText("Each person's split is " + (total / adapter.getSelectedCount()).formatCurrencyWithSign())
                dialogBinding.tvFooter.visibility = View.VISIBLE
                dialogBinding.tvSelect.setText("CLEAR")
            }

            dialogBinding.tvSelect.setVisibility(View.VISIBLE)

            // The toggle label follows the starting selection: CLEAR when someone is selected,
            // SELECT ALL otherwise.
            if (adapter.getSelectedCount() != 0) {
                dialogBinding.tvSelect.setText("CLEAR")
            } else {
                dialogBinding.tvSelect.setText("SELECT ALL")
            }

            dialogBinding.tvSelect.setOnClickListener(object : View.OnClickListener {
                // all and clear track what the last press of the toggle did, so the next press
                // undoes it.
                // all starts from the selection the dialog opens with, so a first CLEAR press clears.
                internal var all = adapter.getSelectedCount() != 0

                internal var clear = true

                override fun onClick(v: View) {

                    if (adapter.getSelectedCount() == 0) {
                        // Select all members
                        adapter.selectAll()
                        all = true
                        clear = false
                        dialogBinding.tvSelect.setText("CLEAR")
                    } else if (all) {
                        //Clear all selected members
                        adapter.clearSelection()
                        clear = true
                        all = false
                        dialogBinding.tvSelect.setText("SELECT ALL")
                    }
                    // Neither, select all members
                    else if (clear) {
                        adapter.selectAll()
                        all = true
                        clear = false
                        dialogBinding.tvSelect.setText("CLEAR")
                    }

                }
            })
        } else {
            dialogBinding.tvSubtitle.setText("ENTER AMOUNT FOR INDIVIDUAL PERSON")
            dialogBinding.tvFooter.setText((total - adapter.getAmountSum()).formatCurrencyWithSign() + " of "
                    + total.formatCurrencyWithSign() + " left")
            adapter.setSelectOnly(false)
        }

        adapter.setMemberListener(object : MemberSelectAdapter.MemberListener {
            override fun onMemberChanged(member: MemberAmountLocal, selected: Boolean) {
                if (equally) {
                    if (adapter.getSelectedCount() > 0) {
                        dialogBinding.tvFooter.setText("Each person's split is " + (total / adapter.getSelectedCount()).formatCurrencyWithSign())
                        dialogBinding.tvSelect.setText("CLEAR")
                    } else {
                        dialogBinding.tvFooter.setText("Select recipients")
                        dialogBinding.tvSelect.setText("SELECT ALL")
                    }
                } else {
                    dialogBinding.tvFooter.setText((total - adapter.getAmountSum()).formatCurrencyWithSign() + " of "
                            + total.formatCurrencyWithSign() + " left")
                }
            }

        })

        dialogBinding.rvMembers.layoutManager = LinearLayoutManager(applicationContext)
        dialogBinding.rvMembers.adapter = adapter

        dialogBinding.tvAmountCurrency.setText(Hawk.get<String>("currency"))

        dialogBinding.etAmountTitle.setText(formatPlainAmount(amount))
        // Disabled so the split is always against amount; the watcher bodies are empty.
        dialogBinding.etAmountTitle.isEnabled = false
        dialogBinding.etAmountTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        val dialog = AlertDialog.Builder(this, R.style.AppDialog)
                .setView(dialogBinding.root).setCancelable(false)
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()

                    // Cancelling with no split yet unticks both split radios, so the panel does
                    // not show a split that was never made.
                    if(splitters.size == 0) {
                        binding.rBtnSplitEqually.isChecked = false
                        binding.rBtnSplitManually.isChecked = false
                    }


                }
                .setPositiveButton("Done", null).create()

        dialog.setOnShowListener { dialogG ->
            val button = (dialogG as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                if (equally) {

                    if (adapter.getSelectedCount() == 0) {
                        showMessage2("Please select members")
                    } else {
                        // The equal shares of total for the selected members become the draft's
                        // splitters.
                        splitters = adapter.getEqualSplits(total)
                        dialog.dismiss()

                        for (amount1 in splitters) {
                            Logger.v(amount1.uid + "   " + amount1.amount)
                        }
                    }


                } else {
                    // A manual split with nothing entered is refused before the sum is compared.
                    if (adapter.getAmountSum() != 0.0) {
                        // As with payers, a match against the total within 0.0001 is required; an
                        // amount left over blocks the split.
                        if (Math.abs(total - adapter.getAmountSum()) < 0.0001) {
                            dialog.dismiss()
                            splitters = adapter.getMemberAmounts()

                            for (amount1 in splitters) {
                                Logger.v(amount1.uid + "   " + amount1.amount)
                            }
                        } else {
                            showMessage2("Your individual member sum does not equal the total amount")
                        }
                    } else {
                        showMessage2("Please enter split amounts")
                    }
                }

            }
        }

        dialog.show()
    }

    /**
     * Second step of settling: picks who receives the payment from the members other than the
     * first payer, spreads total over the choice as splitters, and hands over to buildPaymentSheet
     * once validateTransaction accepts the draft. It reads payers[0], so it runs after the payer
     * dialog has set a payer.
     */
    private fun buildSettleUpDialog() {
        val dialogBinding = DataBindingUtil.inflate<GroupMemberSelectionDialogBinding>(LayoutInflater.from(applicationContext), R.layout.dialog_group_member_selection, null, false)
        val total = amount

        val memberList = group.members

        var amountLocals: ArrayList<MemberAmountLocal> = arrayListOf()

        // Everyone but the payer can be paid to
        for (memberAmount in memberList) {

            val payerUid = payers.get(0).uid
            if (payerUid != null && payerUid == memberAmount.uid) {
                continue
            }

            val memberAmountLocal = MemberAmountLocal(memberAmount)
            amountLocals.add(memberAmountLocal)


        }

        // A select-only list with no footer; the listener below has an empty body because nothing
        // changes on selection.
        val adapter = MemberSelectAdapter(amountLocals)

        dialogBinding.tvSubtitle.setText("PAID TO")
        dialogBinding.tvFooter.visibility = View.GONE

        adapter.setSelectOnly(true)

        adapter.setMemberListener(object : MemberSelectAdapter.MemberListener {
            override fun onMemberChanged(member: MemberAmountLocal, selected: Boolean) {
            }

        })


        dialogBinding.rvMembers.layoutManager = LinearLayoutManager(applicationContext)
        dialogBinding.rvMembers.adapter = adapter

        dialogBinding.tvAmountCurrency.setText(Hawk.get<String>("currency"))

        dialogBinding.etAmountTitle.setText(formatPlainAmount(amount))
        dialogBinding.etAmountTitle.isEnabled = false

        val dialog = AlertDialog.Builder(this, R.style.AppDialog)
                .setView(dialogBinding.root).setCancelable(false)
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                    // Cancelling here abandons the whole settlement, not only this step.
                    resetTransactionState()

                }
                .setPositiveButton("Settle Up", null).create()

        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialogI: DialogInterface) {


                val button = (dialogI as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                button.setOnClickListener {

                    splitters = adapter.getEqualSplits(total)

                    // An empty result means no recipient was chosen; the dialog stays open.
                    if (splitters.size == 0) {
                        showMessage2("Please select a member")
                    } else {

                        for (amount1 in splitters) {
                            Logger.v(amount1.uid + "   " + amount1.amount)
                        }

                        if (mPresenter.validateTransaction(binding.etMessage.text?.toString(), binding.amountInput.getText(), payers, splitters)) {

                            // The user pays when the first payer's uid equals the stored uid; that
                            // decides the sheet's wording and whether UPI is offered.
                            if (payers.size > 0 && payers.get(0).uid != null) {
                                // if you pay
                                buildPaymentSheet(payers.get(0).uid == Hawk.get<String>("uid"), binding.amountInput.getText().toString())
                            } else {
                                // someone else pays
                                buildPaymentSheet(false, binding.amountInput.getText().toString())
                            }

                            dialog.dismiss()
                        }
                    }
                }
            }
        })
        dialog.show()
    }

    /**
     * Member picker for the history filter: no amounts, select-only, and Done replaces
     * splittersLocal or payersLocal with the selection. Cancel keeps the previous list, and the
     * checkbox stays as the user left it.
     */
    private fun buildFilterMemberDialog(split: Boolean) {
        val dialogBinding = DataBindingUtil.inflate<GroupMemberSelectionDialogBinding>(LayoutInflater.from(applicationContext), R.layout.dialog_group_member_selection, null, false)
        dialogBinding.tvFooter.visibility = View.GONE
        dialogBinding.tvAmountTitle.visibility = View.GONE
        val adapter: MemberSelectAdapter

        if (split) {
            adapter = MemberSelectAdapter(mPresenter.getSelectableMembers(splittersLocal, group))
            dialogBinding.tvSubtitle.setText("SPLIT BETWEEN")
            if (splittersLocal.size > 0) {
                adapter.setSelectedCount(splittersLocal.size)
            }
        } else {
            adapter = MemberSelectAdapter(mPresenter.getSelectableMembers(payersLocal, group))
            dialogBinding.tvSubtitle.setText("SELECT PAYERS")
            if (payersLocal.size > 0) {
                adapter.setSelectedCount(payersLocal.size)
            }
        }

        adapter.setSelectOnly(true)
        adapter.setMemberListener(object : MemberSelectAdapter.MemberListener {
            override fun onMemberChanged(member: MemberAmountLocal, selected: Boolean) {
            }
        })

        dialogBinding.rvMembers.layoutManager = LinearLayoutManager(applicationContext)
        dialogBinding.rvMembers.adapter = adapter

        // The amount views are hidden because the filter is by member only.
        dialogBinding.llAmount.visibility = View.GONE
        dialogBinding.etAmountTitle.visibility = View.GONE
        dialogBinding.etAmountTitle.isEnabled = false

        val dialog = AlertDialog.Builder(this, R.style.AppDialog)
                .setView(dialogBinding.root).setCancelable(false)
                .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                .setPositiveButton("Done", null).create()

        dialog.setOnShowListener { dialogI ->
            val button = (dialogI as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                if (split) {
                    splittersLocal = adapter.getSelectedLocals()
                    dialog.dismiss()

                    for (local in splittersLocal) {
                        Logger.v(local.uid + "   " + local.amount)
                    }
                } else {
                    payersLocal = adapter.getSelectedLocals()
                    dialog.dismiss()

                    for (local in payersLocal) {
                        Logger.v(local.uid + "   " + local.amount)
                    }
                }
            }
        }

        dialog.show()
    }

    // Buttons ---------------------------------------------------------------------------------------------------------------

    private fun openTransactionPanel(isEditing: Boolean) {
        // Shows the draft panel and expands the sheet. For a new transaction the action button
        // becomes Add with a send listener; in edit mode it is only relabelled Edit, keeping the
        // listener onMessageAction installed.
        transactionOpen = true
        hideSummaryCards()
        binding.rlTransaction.visibility = View.VISIBLE
        binding.btnAddTransaction.visibility = View.GONE
        if(!isEditing) {
            binding.btnSendAction.setText("Add")
            binding.btnSendAction.setOnClickListener {
                if (mPresenter.validateTransaction(binding.etMessage.text?.toString(), binding.amountInput.getText(), payers, splitters)) {
                    mPresenter.sendMessage(binding.etMessage.text?.toString(), binding.amountInput.getText(), payers, splitters, group)
                    resetTransactionState()
                }
            }
        }else{

            binding.btnSendAction.setText("Edit")
        }

        binding.btnCancelAction.setOnClickListener { resetTransactionState() }
        // The settle button is hidden while a draft is open; resetTransactionState shows it again
        // for a non-zero balance.
        binding.btnSheetSettle.visibility = View.GONE

        // Focus moves to the amount so it can be typed straight away.
        binding.amountInput.setFocus(this)

        // open
        bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Returns the screen to its resting state: leaves edit mode, clears the draft fields, radios
     * and lists, forgets saved payment details and collapses the sheet. Every send, edit, delete,
     * cancel and settlement path ends here.
     */
    private fun resetTransactionState(){
        editingMessage = false
        transactionOpen = false
        nextStep = false
        // empty fields

        binding.etMessage.setText(null)
        binding.amountInput.setText(null)

        binding.rBtnYou.setChecked(false)
        binding.rBtnOpponent.setChecked(false)

        binding.rBtnSplitEqually.setChecked(false)
        binding.rBtnSplitManually.setChecked(false)

        // Cleared in place, so whatever list the dialogs last assigned to these fields is emptied.
        payers.clear()
        splitters.clear()

        amountText = "0.0"
        youPay = true
        description = ""

        binding.rlTransaction.visibility = View.GONE

        // Exact comparison with zero, matching onListChanged, which hides the settle button only for
        // a zero balance.
        if (group.balance != 0.0) {
            binding.btnSheetSettle.visibility = View.VISIBLE
        }

        bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 21 && resultCode == Activity.RESULT_OK) {

            // The member list changed, so the group is reread from Realm and names are rebuilt and
            // handed to the message adapter.
            group = realm.where(GroupLocal::class.java).equalTo("groupID", group.groupID).findFirst()
            memberNames = membersToMap(group.members)

            adapter?.setUserNames(memberNames)

            adapter?.notifyDataSetChanged()

            // The draft lists are dropped so payers and splitters are picked again against the new
            // members.
            payers.clear()
            splitters.clear()


        }


        // Code 41 comes from openPaymentUri. The result code is not checked, so the user is always
        // asked whether the payment went through.
        if (requestCode == 41) {
            showPaymentResultDialog();
        }
    }

    /**
     * Last step of settling: a bottom sheet offering cash, UPI or another method. Cash and other
     * submit at once; UPI opens a payment app and the outcome is confirmed in
     * showPaymentResultDialog. youPay and amountText are saved first so Retry can rebuild this
     * sheet.
     */
    private fun buildPaymentSheet(isYouPay: Boolean, settleAmount: String) {

        youPay = isYouPay
        amountText = settleAmount

        val dialog = BottomSheetDialog(this)

        val view = View.inflate(this, R.layout.partial_select_payment, null)

        dialog.setContentView(view)

        dialog.setCancelable(false)

        // The behaviour belongs to the dialog's container, the view's parent, which lets the
        // options expand the sheet.
        val bottomSheetBehavior = BottomSheetBehavior.from((view.getParent() as View))

        val textView = view.findViewById<TextView>(R.id.tvAmount)
        val upiIdButton = view.findViewById<Button>(R.id.btnEnterUpiID)
        val etUpiID = view.findViewById<EditText>(R.id.etUpiID)
        val payUpi = view.findViewById<LinearLayout>(R.id.llPayUpi)
        val upiEntry = view.findViewById<RelativeLayout>(R.id.rlUpiOptions)
        val payCash = view.findViewById<LinearLayout>(R.id.llPayCash)
        val cancelButton = view.findViewById<Button>(R.id.btnCancelSettle)
        val payOther = view.findViewById<LinearLayout>(R.id.llPayOther)
        val otherEntry = view.findViewById<RelativeLayout>(R.id.rlOtherOptions)

        val otherButton = view.findViewById<Button>(R.id.btnEnterOther)

        val etDescription = view.findViewById<EditText>(R.id.etOtherDescription)

        val amount = amountText.toDouble()

        // Name of the member who receives the payment
        val name = memberNames?.get(splitters.get(0).uid) ?: ""

        // The recipient named in both wordings is the first splitter, as set by
        // buildSettleUpDialog.
        if (isYouPay) {
            textView?.setText("Pay " + amount.formatCurrency() + " to " + name)
        } else {

            if (textView != null) {
                textView.setText("" + memberNames?.get(payers.get(0).uid) + " pays " + "" + amount.formatCurrency() + " to " + name)
            }
        }

        // Check country code preference
        val cc = Hawk.get<String>("CC")

        // If country code matches India, show button
        if (cc == "IN" && isYouPay) {
            payUpi.visibility = View.VISIBLE
        } else {
            payUpi.visibility = View.GONE
        }

        if (upiIdButton != null) {
            upiIdButton.setOnClickListener(View.OnClickListener {
                // An address is accepted only when non-empty and containing '@'; then the sheet
                // closes and the UPI link carries the recipient name, a fixed note and the amount
                // through formatAbsoluteAmount.
                if (etUpiID == null || etUpiID.text == null || !etUpiID.text.toString().isEmpty()) {
                    if (etUpiID?.text?.toString()?.contains("@") != false) {
                        dialog.dismiss();
                        openPaymentUri(buildUpiUrl(etUpiID.text.toString(), name, "Settle up in QuickSplit", formatAbsoluteAmount(amount)));
                    } else {
                        showMessage2("Please enter UPI Address");
                    }
                } else {
                    showMessage2("Please enter UPI Address");
                }

            });
        }


        payUpi.setOnClickListener(View.OnClickListener {

            if (upiEntry != null && upiEntry.getVisibility() == View.GONE) {
                upiEntry.setVisibility(View.VISIBLE)
            }
            otherEntry.setVisibility(View.GONE)


            // The description is set on choosing UPI, before paying, so a later YES in
            // showPaymentResultDialog records the settlement as paid via UPI.
            description = "Paid via UPI"


            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        })

        payCash.setOnClickListener(View.OnClickListener {
            description = "Paid in Cash"

            // Cash needs no confirmation: the settlement is sent straight away and the sheet
            // closes.
            submitSettlement(amountText);
            dialog.dismiss();
        })

        // Choosing another method shows the free-text field in place of the UPI entry.
        payOther.setOnClickListener(ShowSplitPanelClickListener(upiEntry, otherEntry, bottomSheetBehavior))

        otherButton.setOnClickListener(View.OnClickListener {

            // The typed text becomes the settlement's description.
            if (etDescription == null || etDescription.text == null) {
                description = ""
            } else {
                description = etDescription.text.toString()
            }

            submitSettlement(amountText)


            dialog.dismiss();
        })

        cancelButton.setOnClickListener(View.OnClickListener {
            // Closing the sheet without paying abandons the settlement.
            dialog.dismiss();
            resetTransactionState();
        })


        dialog.show();

    }

    /**
     * Wraps the link in a chooser so the user picks the app; 41 is the request code
     * onActivityResult sends to the result dialog.
     */
    private fun openPaymentUri(upiUrl: String?) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(upiUrl)
        startActivityForResult(Intent.createChooser(intent, "Pay with..."), 41);
    }

    /**
     * Asks whether the outside payment succeeded. YES sends the settlement with the saved
     * amountText and description, Retry rebuilds the payment sheet from youPay and amountText, and
     * Cancel drops the draft. It relies on payers and splitters still holding the settlement,
     * which holds because no reset runs between the sheet and this dialog.
     */
    private fun showPaymentResultDialog() {
        val bottomSheetDialog = BottomSheetDialog(this)

        val view = layoutInflater.inflate(R.layout.fragment_bottom_sheet_actions, null)

        val header = view.findViewById<TextView>(R.id.tvHeader);

        val description = view.findViewById<TextView>(R.id.tvDescription);

        if (description != null) {
            description.visibility = View.GONE;
        }

        val button = view.findViewById<Button>(R.id.btnTripleActionOne);
        val button1 = view.findViewById<Button>(R.id.btnTripleActionTwo);
        val button2 = view.findViewById<Button>(R.id.btnTripleActionThree);

        val singleActionLayout = view.findViewById<LinearLayout>(R.id.llSingleAction);

        if (singleActionLayout != null) {
            singleActionLayout.visibility = View.GONE;
        }

        val tripleActionLayout = view.findViewById<LinearLayout>(R.id.llTripleAction);

        if (tripleActionLayout != null) {
            tripleActionLayout.visibility = View.VISIBLE;
        }


        if (button != null) {
            button.setText("YES");
        }

        if (button1 != null) {
            button1.setText("Retry");
        }

        if (button2 != null) {
            button2.setText("Cancel");
        }

        button?.setOnClickListener(View.OnClickListener {

            bottomSheetDialog.dismiss();

            submitSettlement(amountText);
        });

        button1?.setOnClickListener(View.OnClickListener {

            bottomSheetDialog.dismiss();
            buildPaymentSheet(youPay, amountText)

        });

        button2?.setOnClickListener(View.OnClickListener {
            resetTransactionState();
            bottomSheetDialog.dismiss();

        });

        if (header != null) {
            header.text = "Was your transaction successful?";
        }

        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.show();
    }

    /**
     * Sends the settlement as a message with description as its text and the draft lists, passing
     * true as the extra last argument, then resets the draft. The loading calls around it have
     * empty bodies in this activity.
     */
    private fun submitSettlement(settleAmount: String?) {
        showLoading()
        mPresenter.sendMessage(description, settleAmount, payers, splitters, group, true)
        resetTransactionState()
        hideLoading()
    }

    /**
     * Hidden while the transaction panel is open so the sheet shows only the draft.
     */
    fun hideSummaryCards() {
        binding.cvBalanceInfo.visibility = View.GONE
        binding.cvFilter.visibility = View.GONE
    }

    fun showSummaryCards() {
        binding.cvBalanceInfo.visibility = View.VISIBLE
        binding.cvFilter.visibility = View.VISIBLE
    }

    /**
     * Shows the free-text option and hides the UPI one, then expands the sheet so the field is
     * visible; every view reference is nullable and skipped when absent.
     */
    private class ShowSplitPanelClickListener internal constructor(private val upiEntry: RelativeLayout?, private val otherEntry: RelativeLayout?, private val bottomSheetBehavior: BottomSheetBehavior<*>?) : View.OnClickListener {
        override fun onClick(v: View) {
            otherEntry?.setVisibility(View.VISIBLE)

            upiEntry?.setVisibility(View.GONE)

            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    companion object {
        /**
         * Used only as the maximum fraction digits when the payer dialog writes the amount back to
         * amountInput.
         */
        private const val COMPLETE_DOUBLE_DIGITS = 340

        /**
         * Returns the Intent that opens the chat of a group
         *
         * @param groupID        - ID of the group to open
         * @param context        - context used to create the Intent
         * @return - returns Intent for this activity
         */
        fun createIntentForGroupId(groupID: String, flowFrom: String, context: Context): Intent {

            val intent = Intent(context, GroupChatActivity::class.java)
            // loadGroup finds the group by this ID in Realm, so it must already be stored locally.
            intent.putExtra("groupID", groupID)
            intent.putExtra("flow_from", flowFrom)

            return intent
        }

        fun createIntent(groupLocal: GroupLocal, flowFrom: String, context: Context): Intent {
            val intent = Intent(context, GroupChatActivity::class.java)
            // The group travels as a Parcelable; loadGroup still swaps in the Realm copy when one
            // with the same ID exists.
            intent.putExtra("group", groupLocal as Parcelable)
            intent.putExtra("flow_from", flowFrom)

            return intent
        }

    }

}

/** Tints the image with the app's accent colour. */
private fun ImageView.applyAccentTint() = setColorFilter(context.getAccentColor())
