/*
 * Shows the user's chats with running balances from a Realm-backed ChatsPresenter, with lent and
 * borrowed totals above the list, and runs the settle-up flow. A swipe handled through
 * SettleSwipeCallback reaches onSettle, which stores the selected chat, amounts and row position
 * in fields and opens a payment-method sheet. Cash and free-text options settle at once. The UPI
 * option opens an external payment chooser, and onActivityResult then asks the user whether the
 * payment went through. completeSettlement reads the stored fields, writes group and direct
 * settlements to Firebase or to Realm, and resetSelection clears the fields.
 */
package com.oblenia.quickwallet.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView

import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.google.firebase.database.FirebaseDatabase
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseFragment
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.databinding.HomeFragmentBinding
import com.oblenia.quickwallet.chats.ChatActivity
import com.oblenia.quickwallet.contacts.SelectContactActivity
import com.oblenia.quickwallet.data.models.ChatMessage
import com.oblenia.quickwallet.data.models.groups.GroupMessage
import com.oblenia.quickwallet.data.models.groups.MemberAmount
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.utils.getDebtMessages
import com.oblenia.quickwallet.utils.PermissionHelper
import com.oblenia.quickwallet.utils.*
import com.oblenia.quickwallet.utils.RxEventBus
import com.oblenia.quickwallet.utils.buildUpiUrl
import com.oblenia.quickwallet.utils.createGroupMessage
import com.oblenia.quickwallet.utils.createSettlementMessage
import com.oblenia.quickwallet.utils.formatAbsoluteAmount
import com.oblenia.quickwallet.utils.formatCurrency
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import com.oblenia.quickwallet.utils.getChatsRef
import com.oblenia.quickwallet.utils.inflateBinding
import com.oblenia.quickwallet.utils.logUserOffline
import com.oblenia.quickwallet.utils.logUserOnline
import com.oblenia.quickwallet.utils.scheduleSync
import com.oblenia.quickwallet.utils.sendNotification

import io.reactivex.functions.Consumer
import io.realm.Realm
import io.realm.OrderedCollectionChangeSet

class HomeFragment : BaseFragment(), PopupMenu.OnMenuItemClickListener, ChatsView, ChatListAdapter.ChatActionListener {

    /**
     * Replaced by a new instance on each showChats call, and readable by other classes but only
     * set here.
     */
    var adapter: ChatListAdapter? = null
        private set
    /**
     * Kept across adapters: setListener points the existing callback at each new adapter instead
     * of building a new callback.
     */
    private var touchCallback: SettleSwipeCallback? = null
    private var touchHelper: ItemTouchHelper? = null

    lateinit var presenter: ChatsPresenter

    private var lentAmount = 0.0
    private var borrowedAmount = 0.0

    /**
     * Mirrors the presenter's filter state through setFilterActive, and decides both the popup
     * item's label and which way the toggle goes.
     */
    private var hideSettled = false

    private var titleView: TextView? = null
    private var menuIcon: ImageView? = null

    /**
     * Set by the settled-filter event bus, so the filter stored under "hideSettled" is applied
     * again on the next onResume.
     */
    private var refreshPending = false

    lateinit var binding: HomeFragmentBinding

    private val viewContext get() = contextOrThrow()

    override fun onViewAttached() = setupViews()

    override fun showLoading() = showProgress()

    override fun hideLoading() = hideProgress()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = container.inflateBinding(R.layout.fragment_home)
        setHasOptionsMenu(true)

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The presenter must exist before setupViews runs, since setupViews calls it at once; it
        // is released in onDestroy.
        presenter = ChatsPresenter(Realm.getDefaultInstance())
        presenter.attachView(this)
    }

    override fun setupViews() {
        presenter.observeChats()
        // The menu icon and title views belong to the host activity's layout, not this fragment's
        // binding.
        menuIcon = activity?.findViewById<ImageView>(R.id.ivMenu)
        menuIcon?.setOnClickListener {
            val popup = PopupMenu(viewContext, menuIcon)
            popup.menuInflater.inflate(R.xml.menu_home, popup.menu)
            popup.setOnMenuItemClickListener(this)
            val item = popup.menu.findItem(R.id.action_hide_settled)
            // The label offers the opposite of the current filter state.
            if (hideSettled) {
                item.title = "Show all transactions"
            } else {
                item.title = "Hide settled up transactions"
            }

            popup.show()
        }

        binding.lentToolbar.setOnClickListener {
            presenter.showLentChats()
        }
        binding.borrowedToolbar.setOnClickListener {
            presenter.showBorrowedChats()
        }

        titleView = activity?.findViewById<TextView>(R.id.tvTitle)
        titleView?.setOnClickListener {
            presenter.showAllChats()
        }
        // Registered with this fragment as key, which is what RxEventBus.unsubscribe(this) in
        // onDestroy removes.
        RxEventBus.subscribe(RxEventBus.settledFilter, this, Consumer<Any> {
            refreshPending = true
        })

        //Set crashlytics user info
        Crashlytics.setUserIdentifier(Hawk.get<String>("uid"))
        Crashlytics.setUserName(Hawk.get<String>("UserName"))
    }


    override fun onResume() {
        super.onResume()
        // The stored preference, not hideSettled, chooses the filter, defaulting to showing all
        // chats.
        if (refreshPending) {
            if (Hawk.get("hideSettled", false)) {
                presenter.showUnsettled()
            } else {
                presenter.showAllChats()
            }
            refreshPending = false
        }
        // Totals are recomputed on every resume, even when no refresh is pending.
        onDataChanged()
    }

    /**
     * These fields carry the pending settlement from onSettle through the external payment app and
     * the result dialog; resetSelection clears every one but paymentMethod.
     */
    private var selectedChat: ChatLocal? = null
    private var includeBalance = false
    private var secondaryAmount = 0.0
    private var primaryAmount = 0.0
    private var selectedPosition: Int = 0
    /**
     * Changed only by the payment-option handlers in onSettle.
     */
    private var paymentMethod = "Paid in Cash"


    override fun showMessage(message: String) {
        showToast(viewContext, message, Toast.LENGTH_SHORT, false)
    }

    /**
     * Incremental update for the current adapter; an empty result switches to the empty view
     * instead.
     */
    override fun showChangedChats(chats: List<ChatLocal>, changes: OrderedCollectionChangeSet?) {
        if (chats.isNotEmpty()) {
            binding.rvMessages.visibility = View.VISIBLE
            binding.tvNoTransactions.visibility = View.GONE
            adapter?.updateChats(chats, changes)
        } else {
            showEmptyState("")
        }
    }

    /**
     * Full rebuild: a new adapter and a new ItemTouchHelper replace the old ones, and a non-empty
     * list fades in over 300 ms.
     */
    override fun showChats(chats: List<ChatLocal>) {
        activity?.let {
            binding.rvMessages.layoutManager = LinearLayoutManager(it)
            binding.rvMessages.adapter = null
            adapter = ChatListAdapter(chats, this, it)
            if (touchCallback != null) {
                touchCallback!!.setListener(adapter!!)
            } else
                touchCallback = SettleSwipeCallback(adapter!!)
            val touchHelper = ItemTouchHelper(touchCallback!!)
            // The earlier helper is detached first, so only one helper handles a swipe.
            this.touchHelper?.attachToRecyclerView(null)
            touchHelper.attachToRecyclerView(binding.rvMessages)
            this.touchHelper = touchHelper
            binding.rvMessages.adapter = adapter
            if (chats.size > 0) {
                binding.rvMessages.visibility = View.VISIBLE
                binding.tvNoTransactions.visibility = View.GONE
                binding.rvMessages.adapter = adapter
                binding.rvMessages.alpha = 0f
                binding.rvMessages
                        .animate().alpha(1f)
                        .setDuration(300).start()
            } else {
                showEmptyState("No transactions started")
            }
        }
    }

    override fun showFilterMessage(message: String) {
        // An empty message hides the filter banner; otherwise tapping the banner clears the
        // filter.
        if (message.isEmpty()) {
            binding.tvShowAll.visibility = View.GONE
        } else {
            binding.tvShowAll.visibility = View.VISIBLE
            binding.tvShowAll.text = message
            binding.tvShowAll.setOnClickListener {
                presenter.showAllChats()
            }
        }
    }

    override fun setFilterActive(value: Boolean) {
        hideSettled = value
    }

    override fun onBeforeSettle() {
        showProgress()
    }

    override fun onAfterSettle() {
        hideProgress()
    }

    /**
     * Tapping the group-balance area opens a sheet of group debt messages with this opponent, and
     * tapping one settles it through the presenter; any other view opens the chat screen.
     */
    override fun onItemClick(view: View, data: Any?) {
        val chat = data as ChatLocal
        when (view.id) {
            R.id.llGroupBalance -> {
                activity?.let {
                    val groupDialog = BottomSheetDialog(it)
                    val groupSheetView = it.layoutInflater.inflate(R.layout.partial_group_expenses, null)
                    val expenseList = groupSheetView.findViewById<RecyclerView>(R.id.rvGroupExpenses)
                    expenseList.layoutManager = LinearLayoutManager(it)
                    expenseList.adapter = ExpenseAdapter(Realm.getDefaultInstance().getDebtMessages(chat.userOpponentID()),
                            chat.displayName(), chat.userOpponentID(), object : ContactClickListener {
                        override fun onItemClick(view: View, data: Any?) {
                            val message = data as GroupMessage?
                            if (message != null) {
                                presenter.settleGroup(message)
                                groupDialog.dismiss()
                                showMessage("Settled up!")
                                adapter?.notifyDataSetChanged()
                            } else showMessage("Some error occurred")
                        }
                    })

                    val subHeader = groupSheetView.findViewById<TextView>(R.id.tvGroupExpenseSubHeader)
                    subHeader.text = chat.displayName()

                    groupDialog.setContentView(groupSheetView)
                    groupDialog.show()
                }
            }
            else -> startActivity(ChatActivity.createIntentForChat(chat, chat.displayName(), "flowHome", viewContext))
        }
    }

    /**
     * Request code 41 is the one onActivityResult waits for to ask about the payment result.
     */
    private fun openPaymentChooser(url: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        startActivityForResult(Intent.createChooser(intent, "Pay with..."), 41, null)
    }

    /**
     * Builds one group settlement message per debt message shared with the opponent. The sign
     * picks the direction: -250 makes the current user (uid from Hawk) debtor and the opponent
     * creditor of 250, while 250 or 0 makes the opponent the debtor. The amount text comes from
     * Double.toString, so 250 becomes "250.0".
     */
    fun settleGroupBalances(chat: ChatLocal) {
        val settlementMessages = Realm.getDefaultInstance().getDebtMessages(chat.userOpponentID())
        settlementMessages.forEach {
            var debtors = ArrayList<MemberAmount>()
            var creditors = ArrayList<MemberAmount>()
            debtors.clear()
            creditors.clear()
            val amount = Math.abs(it.amount)
            if (it.amount < 0) {
                val debtor = MemberAmount()
                debtor.amount = amount
                debtor.uid = Hawk.get<String>("uid")
                debtors.add(debtor)

                val creditor = MemberAmount()
                creditor.uid = chat.userOpponentID()
                creditor.amount = amount
                creditors.add(creditor)
            } else {
                val debtor = MemberAmount()
                debtor.amount = amount
                debtor.uid = chat.userOpponentID()
                debtors.add(debtor)

                val creditor = MemberAmount()
                creditor.uid = Hawk.get<String>("uid")
                creditor.amount = amount
                creditors.add(creditor)
            }

            var messageGroup = createGroupMessage(paymentMethod, Math.abs(it.amount).toString(), debtors, creditors)
            // The group ID is copied so the settlement belongs to the same group as the debt.
            messageGroup?.groupID = it.groupID

            if (messageGroup != null) {
                presenter.settleGroup(messageGroup)
                showMessage("Settled up!")
                adapter?.notifyDataSetChanged()
            } else showMessage("Some error occurred")
        }
    }

    /**
     * Online, the settlement message is created in Firebase, the opponent is notified, the chat's
     * lastUpdate is stamped with the current time and the message is mirrored into Realm. Offline,
     * a sync is scheduled and the message and notification are created only in Realm.
     */
    fun recordSettlement(chat: ChatLocal) {
        if (QuickSplitApplication.isOnline) {
            logUserOnline()
            val database = FirebaseDatabase.getInstance()
            val msg: ChatMessage = database.createSettlementMessage(chat, paymentMethod)!!

            database.sendNotification(msg, chat.userOpponentID())
            database.getChatsRef().child(chat.chatID)
                    .child("lastUpdate").setValue(System.currentTimeMillis())
            Realm.getDefaultInstance().saveTransactionFromMessage(msg)
            Realm.getDefaultInstance().refreshLastSettle(chat.chatID)
            Realm.getDefaultInstance().updateChatTime(chat.chatID, System.currentTimeMillis())
        } else {
            logUserOffline()
            scheduleSync(context)
            val localMsg = Realm.getDefaultInstance().createTransactionMessage(chat, paymentMethod)
            Realm.getDefaultInstance().createNotification(localMsg, chat.userOpponentID())
            Realm.getDefaultInstance().refreshLastSettle(chat.chatID)
            Realm.getDefaultInstance().updateChatTime(chat.chatID)
        }
    }

    /**
     * Releases the presenter and drops the event bus subscription made in setupViews.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
        RxEventBus.unsubscribe(this)
    }

    private fun showEmptyState(message: String) {
        binding.rvMessages.visibility = View.GONE
        binding.tvNoTransactions.visibility = View.VISIBLE
    }

    /**
     * Reads the lent and borrowed totals from Realm and shows each with its sign.
     */
    override fun onDataChanged() {
        lentAmount = 0.0
        borrowedAmount = 0.0
        Realm.getDefaultInstance().getBalanceDetails().let {
            lentAmount = it.lent
            borrowedAmount = it.borrowed
        }
        binding.lentAmount.text = lentAmount.formatCurrencyWithSign()
        binding.borrowedAmount.text = borrowedAmount.formatCurrencyWithSign()
    }

    override fun refresh() {
        onDataChanged()
    }

    /**
     * Handles the popup menu from setupViews; ids not matched here go to onOptionsItemSelected.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_hide_settled -> {
                // hideSettled is not changed here; it changes only through setFilterActive.
                if (hideSettled) {
                    presenter.showAllChats()
                    item?.title = "Hide settled up transactions"
                } else {
                    presenter.showUnsettled()
                    item?.title = "Show all transactions"
                }
                return true
            }
            R.id.action_settings -> {
                startActivity(Intent(activity, SettingsActivity::class.java))
                activity!!.overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay)
                return true
            }
            R.id.action_create_group -> {
                // Contacts permission is requested first, and the Runnable opens contact selection
                // in group mode.
                PermissionHelper.requestPermission(activity!!, Manifest.permission.READ_CONTACTS, Runnable {
                    startActivity(SelectContactActivity.createIntent("flowGroup", null, viewContext))
                    activity!!.overridePendingTransition(R.anim.enter_from_right, R.anim.stay)
                })
                return true
            }

            R.id.action_share -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Get QuickSplit")
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Join me on QuickSplit and we can easily manage our transactions. Follow this link:\nhttps://play.google.com/store/apps/details?id=com.oblenia.quickwallet")
                startActivity(Intent.createChooser(shareIntent, "Share using:"))
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        com.orhanobut.logger.Logger.d("REQUEST_CODE: $requestCode")
        com.orhanobut.logger.Logger.d("RESULT_CODE: $resultCode, Result code ok : ${Activity.RESULT_OK}")
        // Only the code and not resultCode decides what happens next.
        when (requestCode) {
            // Payment apps do not report a reliable result, so the user is asked
            41 -> showSettlementResultDialog()
        }
    }

    /**
     * The sheet cannot be dismissed any other way, so the user must pick one choice. YES completes
     * with the stored selection, Retry reopens the payment sheet with the same stored values, and
     * Cancel clears them.
     */
    private fun showSettlementResultDialog() {
        val dialog = BottomSheetDialog(activity!!)
        val sheetView = layoutInflater.inflate(R.layout.fragment_bottom_sheet_actions, null)
        val message = sheetView.findViewById<TextView>(R.id.tvHeader)
        val messageDetail = sheetView.findViewById<TextView>(R.id.tvDescription)
        messageDetail?.visibility = View.GONE
        val btnYes = sheetView.findViewById<Button>(R.id.btnTripleActionOne)
        val btnRetry = sheetView.findViewById<Button>(R.id.btnTripleActionTwo)
        val btnCancel = sheetView.findViewById<Button>(R.id.btnTripleActionThree)
        sheetView.findViewById<LinearLayout>(R.id.llSingleAction)?.visibility = View.GONE
        sheetView.findViewById<LinearLayout>(R.id.llTripleAction)?.visibility = View.VISIBLE

        btnYes?.text = "YES"
        btnRetry?.text = "Retry"
        btnCancel?.text = "Cancel"

        btnYes?.setOnClickListener {
            dialog.dismiss()
            completeSettlement()
        }
        btnRetry?.setOnClickListener {
            dialog.dismiss()
            if (selectedChat != null)
                onSettle(primaryAmount, secondaryAmount, selectedChat!!, includeBalance, selectedPosition)
        }
        btnCancel?.setOnClickListener {
            dialog.dismiss()
            resetSelection()
        }
        message?.text = "Was your transaction successful?"
        dialog.setContentView(sheetView)
        dialog.setCancelable(false)
        dialog.show()
    }

    /**
     * Saves the arguments for later steps and sums the amounts when includeBalance is set: -100
     * and -50 give -150, shown as "Pay" to the contact. A negative total means the user pays, and
     * a positive one means the contact pays.
     */
    override fun onSettle(primaryAmount: Double, secondaryAmount: Double, chat: ChatLocal, includeBalance: Boolean, position: Int) {
        this.selectedChat = chat
        this.includeBalance = includeBalance
        this.selectedPosition = position
        this.secondaryAmount = secondaryAmount
        this.primaryAmount = primaryAmount
        var settlementAmount = primaryAmount
        if (includeBalance)
            settlementAmount += secondaryAmount
        val dialog = BottomSheetDialog(activity!!)
        val sheetView = View.inflate(activity, R.layout.partial_select_payment, null)
        dialog.setContentView(sheetView)
        dialog.setCancelable(false)
        // The sheet's parent is the bottom-sheet container that BottomSheetBehavior controls, and
        // the option handlers use it to expand the sheet.
        val parent = sheetView.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        val tvAmount = sheetView.findViewById<TextView>(R.id.tvAmount)
        val btnEnterUpiID = sheetView.findViewById<Button>(R.id.btnEnterUpiID)
        val etUpiID = sheetView.findViewById<EditText>(R.id.etUpiID)
        val llPayUpi = sheetView.findViewById<LinearLayout>(R.id.llPayUpi)
        val rlUpiOptions = sheetView.findViewById<RelativeLayout>(R.id.rlUpiOptions)
        val llPayCash = sheetView.findViewById<LinearLayout>(R.id.llPayCash)
        val btnCancelSettle = sheetView.findViewById<Button>(R.id.btnCancelSettle)
        val llPayOther = sheetView.findViewById<LinearLayout>(R.id.llPayOther)
        val rlOtherOptions = sheetView.findViewById<RelativeLayout>(R.id.rlOtherOptions)
        val btnEnterOther = sheetView.findViewById<Button>(R.id.btnEnterOther)
        val etOtherDescription = sheetView.findViewById<EditText>(R.id.etOtherDescription)
        if (settlementAmount < 0)
            tvAmount?.text = "Pay ${settlementAmount.formatCurrency()} to ${chat.displayName()}"
        else {
            tvAmount?.text = "${chat.displayName()} pays ${settlementAmount.formatCurrency()} to You"
        }
        // Prefilled with the address saved at the last UPI payment to this chat.
        etUpiID?.setText(chat.upiAddress)

        // UPI is offered only when the stored country code is "IN" and the user is the payer.
        if (Hawk.get<String>("CC") == "IN" && settlementAmount < 0)
            llPayUpi.visibility = View.VISIBLE
        else llPayUpi.visibility = View.GONE
        btnEnterUpiID?.setOnClickListener {
            val address = etUpiID?.text?.toString()
            // A non-empty address containing '@' is saved to the chat in Realm and used to build
            // the payment URL, with the amount formatted without its sign.
            if (address == null || address.isNotEmpty() && address.contains("@")) {
                dialog.dismiss()
                Realm.getDefaultInstance().executeTransaction(Realm.Transaction {
                    chat.upiAddress = etUpiID.text.toString()
                    it.insertOrUpdate(chat)
                })
                openPaymentChooser(buildUpiUrl(payeeAddress = etUpiID.text.toString(),
                        payeeName = chat.displayName(),
                        trxnNote = "Settle up in QuickSplit",
                        payeeAmount = formatAbsoluteAmount(settlementAmount)))
            } else showMessage("Please enter UPI Address")
        }

        // Reveals the UPI address fields, hides the other-payment fields and expands the sheet so
        // both stay visible.
        llPayUpi.setOnClickListener {
            if (rlUpiOptions != null && rlUpiOptions.visibility == View.GONE)
                rlUpiOptions.visibility = View.VISIBLE
            rlOtherOptions.visibility = View.GONE
            paymentMethod = "Paid via UPI"
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Cash settles at once, without any external app or result dialog.
        llPayCash.setOnClickListener {
            paymentMethod = "Paid in Cash"
            completeSettlement()
            dialog.dismiss()
        }

        llPayOther.setOnClickListener(ShowOtherPaymentListener(rlUpiOptions, rlOtherOptions, behavior))

        // The typed description becomes the payment method text, or an empty string if the field
        // is missing.
        btnEnterOther.setOnClickListener {
            paymentMethod = etOtherDescription?.text?.toString() ?: ""
            completeSettlement()
            dialog.dismiss()
        }


        // Clears the selection and redraws the row at position.
        btnCancelSettle.setOnClickListener {
            dialog.dismiss()
            resetSelection()
            adapter?.notifyItemChanged(position)
        }

        dialog.show()
    }

    /**
     * The old row is notified before selectedPosition is reset to 0.
     */
    private fun resetSelection() {
        adapter?.notifyItemChanged(selectedPosition)
        this.secondaryAmount = 0.0
        this.primaryAmount = 0.0
        this.selectedPosition = 0
        this.includeBalance = false
        this.selectedChat = null
    }

    /**
     * Group balances are settled only when includeBalance was set. A direct settlement is recorded
     * only when lent minus borrowed is non-zero, so lent 300 and borrowed 300 record none. Totals
     * are then refreshed and the selection cleared between the progress calls.
     */
    private fun completeSettlement() {
        onBeforeSettle()
        if (selectedChat != null) {
            if (includeBalance)
                settleGroupBalances(selectedChat ?: ChatLocal())

            if ((selectedChat?.lentAmount ?: 0.0) - (selectedChat?.borrowedAmount ?: 0.0) != 0.0)
                recordSettlement(selectedChat ?: ChatLocal())
        }
        refresh()
        resetSelection()
        onAfterSettle()
    }
}
