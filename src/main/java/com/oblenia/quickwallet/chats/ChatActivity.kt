/*
 * Shows one two-person chat where plain messages and money transactions are sent, edited, deleted,
 * filtered and settled, acting as the ChatView for a ChatPresenter that does the storage and sync
 * work. onCreate reads the chat from the intent, either as a parcel or by chatID, and prefers the
 * stored Realm copy. It then builds the presenter on the default Realm and attaches this activity.
 * onViewAttached loads the chat and wires the send form and a collapsible bottom sheet, which
 * holds the balance cards, a date and payer filter, and the transaction form. The flags
 * isEditingMessage and transactionMode, together with whichever click listener is bound to btnSend
 * and btnSendAction at the time, decide whether input adds a new message or updates an existing
 * one. Settling opens a payment sheet whose choice waits in pendingDescription until the presenter
 * records the settlement, either at once or after returning from a UPI payment app.
 */
package com.oblenia.quickwallet.chats

import android.app.Activity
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
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.orhanobut.logger.Logger
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseActivity
import com.oblenia.quickwallet.databinding.ActivityChatBinding
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.ChatMessageLocal
import com.oblenia.quickwallet.data.realmModels.UserChat
import com.oblenia.quickwallet.utils.buildUpiUrl
import com.oblenia.quickwallet.utils.cancelNotification
import com.oblenia.quickwallet.utils.formatAbsoluteAmount
import com.oblenia.quickwallet.utils.formatCurrency
import com.oblenia.quickwallet.utils.formatCurrencyWithSign
import com.oblenia.quickwallet.utils.formatPlainAmount
import com.oblenia.quickwallet.utils.getBorrowedColor
import com.oblenia.quickwallet.utils.getLentColor
import com.oblenia.quickwallet.utils.setCurrencyImage
import io.realm.OrderedCollectionChangeSet
import io.realm.Realm
import java.util.Calendar

/**
 * Receives edit, delete and name taps from message rows through ChatAdapterCallback, and receives
 * display callbacks from the presenter through ChatView.
 */
class ChatActivity : BaseActivity(), ChatAdapter.ChatAdapterCallback, ChatView {


    /**
     * Assigned in onCreate after readIntentExtras, because the presenter calls below need chat to
     * be set.
     */
    private lateinit var mPresenter: ChatPresenter

    /**
     * Stays null until showMessages first runs, so showChanges and onItemInserted use safe calls
     * on it.
     */
    private var adapter: ChatAdapter? = null
    /**
     * Assigned once in readIntentExtras. Balance, ids and UPI address are read from this object
     * each time they are needed, so refreshMessages and clearTransactionForm see its current
     * amounts.
     */
    private lateinit var chat: ChatLocal
    private lateinit var opponentName: String
    private lateinit var flowFrom:String

    /**
     * Null until setupBottomSheet runs, so onBackPressed and every state change go through null
     * checks or safe calls.
     */
    var bottomSheetBehavior: BottomSheetBehavior<NestedScrollView>? = null
        private set
    private var opponentNotRegistered = false    //The opponent was added as a temporary user and is not registered
    /**
     * Set true only by onMessageChanged and reset by clearTransactionForm. It picks between update
     * and send in the edit listener on btnSend, and it is passed to showTransactionPanel from the
     * add buttons so an edit in progress keeps its "Edit" setup.
     */
    private var isEditingMessage = false
    /**
     * Updated by the amount field's watcher: true while the amount text is non-empty.
     */
    private var hasMessageText = false
    /**
     * True from showTransactionPanel until clearTransactionForm. While it is true, expanding or
     * dragging the sheet keeps btnAddTransaction hidden.
     */
    private var transactionMode = false
    /**
     * Set when either filter date is picked.
     */
    private var dateChanged = false

    /**
     * The first access inflates activity_chat and makes it the content view. That first access is
     * in onCreate after super.onCreate, and every later binding read reuses the same instance.
     */
    private val binding by lazy {
        DataBindingUtil.setContentView<ActivityChatBinding>(this@ChatActivity, R.layout.activity_chat)
    }

    /**
     * setupBottomSheet resets this to epoch 0, meaning no start date was chosen. The filter then
     * covers everything since the epoch, and the first picker opens at today.
     */
    private var startDate = Calendar.getInstance()
    /**
     * Holds the construction time until a date is picked. The apply-filter button replaces it with
     * the current time if no end date was picked.
     */
    private var endDate = Calendar.getInstance()
    private var endDatePicked = false

    /**
     * The settlement description chosen in the payment sheet. persistPendingTransaction consumes
     * it, and the cancel paths clear it.
     */
    private var pendingDescription: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touching binding here inflates the layout before readIntentExtras and the toolbar setup,
        // which both rely on the views existing.
        binding.executePendingBindings()
        readIntentExtras()
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Marks this chat id as currently viewed in the application-wide field. onResume sets it
        // again and onPause clears it.
        QuickSplitApplication.currentlyViewedChat = chat.chatID


        val realm = Realm.getDefaultInstance()
        // The presenter is built on the default Realm instance, and attaching the view comes last
        // so that chat and the toolbar are ready first.
        mPresenter = ChatPresenter(realm)
        mPresenter.attachView(this)
        supportActionBar?.title = opponentName

    }

    /**
     * Both factory methods put flow_from and extra_opponent_name, and either extra_chat or chatID.
     * A missing extras bundle or a missing string extra makes the casts below throw.
     */
    private fun readIntentExtras() {
        flowFrom = intent.extras.get("flow_from") as String


        // Null when the activity was started through createIntentForChatId, which puts no
        // extra_chat.
        var tempChat = intent.extras.get("extra_chat") as ChatLocal?
        if (tempChat == null) {
             val chatID: String = intent.extras.get("chatID") as String
            tempChat = Realm.getDefaultInstance().where(ChatLocal::class.java).equalTo("chatID", chatID).findFirst()
        }else{
            // When a parcel was passed, the stored Realm object with the same chatID replaces it
            // if one exists. Otherwise the parcelled copy is used as is.
            val chat:ChatLocal? = Realm.getDefaultInstance().where(ChatLocal::class.java).equalTo("chatID", tempChat.chatID).findFirst()
            if (chat != null) tempChat = chat
        }
        // Throws if the chatID lookup found no stored chat.
        chat = tempChat!!
        opponentName = intent.extras.get("extra_opponent_name") as String

    }

    companion object {
        /**
         * Puts the whole chat as a Parcelable. The cast throws ClassCastException unless ChatLocal
         * implements Parcelable.
         */
        fun createIntentForChat(chat: ChatLocal, opponentName:String,flowFrom: String,context: Context): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("extra_chat", chat as Parcelable)
            intent.putExtra("flow_from", flowFrom)
            intent.putExtra("extra_opponent_name", opponentName)
            return intent
        }

        /**
         * Passes only the id, so readIntentExtras must find the chat already stored in the default
         * Realm.
         */
        fun createIntentForChatId(chatID: String,opponentName:String,flowFrom : String, context: Context): Intent {
            val intent = Intent(context, ChatActivity::class.java)
            intent.putExtra("chatID", chatID)
            intent.putExtra("flow_from", flowFrom)
            intent.putExtra("extra_opponent_name", opponentName)
            return intent
        }
    }

    override fun onViewAttached() {

        // Runs before the messages load. When the tutorial is active, it hides the message list
        // until the sequence finishes.
        showChatTutorial()

        // populateTempUser may call back setTempUser, which sets opponentNotRegistered before any
        // send below reads it.
        mPresenter.populateTempUser(chat)
        mPresenter.populateChat(chat)

        setupBottomSheet()
        // Default send listener for new messages. onMessageChanged later replaces it with one that
        // can also update a message.
        binding.btnSend.setOnClickListener { _ ->

            val message = binding.etMessage.text?.toString()
            val amount = binding.etAmount.getText()
            // Picking the opponent radio yields the opponent's id. Any other state, including no
            // selection, yields the user's own uid stored in Hawk.
            val paidById = getPaidById(binding.radioPaidBy.checkedRadioButtonId)
            val isEqualSplit = isSplitEqualId(binding.radioSplit.checkedRadioButtonId)

            mPresenter.sendMessage(message, amount, paidById, isEqualSplit, chat, opponentNotRegistered)
            // The form is cleared and the sheet collapsed straight after the presenter call,
            // whatever that call does with the input.
            clearTransactionForm()
        }


        binding.tvTitle.text = opponentName
        // Labels the payer radio with the opponent's name so "paid by" reads naturally.
        binding.rBtnOpponent.text = opponentName

        // Fills the balance views from the chat's current amounts.
        refreshMessages()


        // Watches the amount field, not the message field.
        binding.etAmount.addTextWatcher(object : TextWatcher{
            override fun afterTextChanged(editable: Editable?) {
               hasMessageText = editable.toString().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }


    override fun onResume() {
        super.onResume()
        // Dismisses the notification posted under the chat id's hash code, then marks the chat as
        // viewed again after onPause cleared it.
        cancelNotification(this, chat.chatID.hashCode())
        QuickSplitApplication.currentlyViewedChat = chat.chatID
    }


    override fun onPause() {
        super.onPause()
        // Cleared so the chat no longer counts as viewed while the activity is in the background.
        QuickSplitApplication.currentlyViewedChat = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Asks the presenter to stop delivering message updates once the activity is gone.
        mPresenter.stopMessageSync()

    }


    /**
     * Builds a new adapter and layout manager on every call. With stackFromEnd set, a short list
     * sits at the bottom, like a chat, and the final onItemInserted scrolls to the newest message.
     */
    override fun showMessages(chats: List<ChatMessageLocal>) {

        Log.i("Chat: ", "displaying")

        adapter = ChatAdapter(chats, opponentName, this@ChatActivity)
        binding.rvMessages.adapter = adapter
        val llm = LinearLayoutManager(applicationContext)
        llm.stackFromEnd = true

        binding.rvMessages.layoutManager = llm
        binding.rvMessages.adapter?.notifyDataSetChanged()
        onItemInserted()
    }

    /**
     * Applies an incremental Realm change set to the existing adapter. Nothing happens if
     * showMessages has not run yet.
     */
    override fun showChanges(chats: List<ChatMessageLocal>, changeSet: OrderedCollectionChangeSet) {
        this.adapter?.updateMessages(chats, changeSet)
    }

    /**
     * pendingAmount is lent minus borrowed. For example, lent 500 and borrowed 200 gives 300,
     * shown as "owes You" in the lent colour. Lent 100 and borrowed 250 gives -150, shown as "You
     * owe" 150 in the borrowed colour, because Math.abs drops the sign.
     */
    override fun refreshMessages() {
        Logger.i("Refreshing info for chat")

        val pendingAmount = chat.lentAmount - chat.borrowedAmount
        // The settle button starts visible and is hidden only in the all-settled branch below.
        binding.btnSheetSettle.visibility = View.VISIBLE

        if (chat.lentAmount > 0) {
            binding.tvSheetLent.text = "Lent: ${chat.lentAmount.formatCurrencyWithSign()}"
            binding.tvSheetLent.visibility = View.VISIBLE
        } else {
            binding.tvSheetLent.visibility = View.GONE
        }
        if (chat.borrowedAmount > 0) {
            binding.tvSheetBorrowed.text = "Borrowed: ${chat.borrowedAmount.formatCurrencyWithSign()}"
            binding.tvSheetBorrowed.visibility = View.VISIBLE
        } else {
            binding.tvSheetBorrowed.visibility = View.GONE
        }
        if (pendingAmount < 0) {

            binding.tvPendingBalance.text = "You owe ${opponentName}  ${Math.abs(pendingAmount).formatCurrencyWithSign()}"
            binding.tvSheetBalance.text = Math.abs(pendingAmount).formatCurrencyWithSign()
            binding.tvSheetBalance.visibility = View.VISIBLE
            binding.tvSheetSettled.visibility = View.GONE
            binding.tvSheetBalance.setTextColor(applicationContext.getBorrowedColor())
        } else if (pendingAmount > 0) {
            binding.tvPendingBalance.text = "${opponentName} owes You  ${pendingAmount.formatCurrencyWithSign()}"
            binding.tvSheetBalance.text = Math.abs(pendingAmount).formatCurrencyWithSign()
            binding.tvSheetBalance.visibility = View.VISIBLE
            binding.tvSheetBalance.setTextColor(applicationContext.getLentColor())
            binding.tvSheetSettled.visibility = View.GONE
        } else {
            // Reached only when lent and borrowed are exactly equal, for example 200 and 200. It
            // hides the settle button and both amount rows.
            binding.tvPendingBalance.text = "All settled up!"
            binding.btnSheetSettle.visibility = View.GONE
            binding.tvSheetLent.visibility = View.GONE
            binding.tvSheetBorrowed.visibility = View.GONE
            binding.tvSheetSettled.visibility = View.VISIBLE
        }
    }

    override fun contextOrThrow(): Context {
        // Returns the application context, so this never throws.
        return applicationContext
    }

    override fun showError(message: String) {
        // The 0 and false arguments go to showToast in BaseActivity. Their meaning is defined
        // there.
        showToast(applicationContext, message, Toast.LENGTH_SHORT, false)
    }

    override fun showMessage(message: String) {
        // Informational messages use the same short toast as errors.
        showError(message)
    }

    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    override fun onItemInserted() {
        // Scrolls to the last row. With 5 items that is position 4; with no adapter yet, the
        // fallback 1 gives position 0.
        binding.rvMessages.scrollToPosition((adapter?.itemCount ?: 1) - 1)
    }


    /**
     * Keeps the flag for later send, update and delete calls. When it is false, the invite views
     * are left as they are rather than hidden here.
     */
    override fun setTempUser(isTempUser: Boolean) {
        opponentNotRegistered = isTempUser
        if (isTempUser) {
            binding.tvInviteUser.visibility = View.VISIBLE
            binding.btnSheetInvite.visibility = View.VISIBLE
            binding.tvInviteUser.text = "$opponentName is not on QuickSplit. INVITE NOW!"
            binding.btnSheetInvite.text = "Invite $opponentName"

            // One listener, shared by the banner and the sheet button, opens a plain-text
            // ACTION_SEND chooser.
            val onInviteClickListener = View.OnClickListener {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Get QuickSplit")
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Join me on QuickSplit and we can easily manage our transactions. Follow this link:\n" +
                        "https://play.google.com/store/apps/details?id=com.oblenia.quickwallet")
                startActivity(Intent.createChooser(sendIntent, "Share using:"))
            }
            binding.tvInviteUser.setOnClickListener(onInviteClickListener)
            binding.btnSheetInvite.setOnClickListener(onInviteClickListener)

            //Scroll the message list to its last item
            onItemInserted()
        }
    }

    /**
     * Loads the message into the form and rebinds both send buttons to update this message at this
     * position. btnSend keeps this listener until onViewAttached runs again. While isEditingMessage is
     * false it sends a new message instead.
     */
    override fun onMessageChanged(chatMessageLocal: ChatMessageLocal, position: Int) {

        isEditingMessage = true

        // The amount is formatted as plain text so it can be edited and sent back through the same
        // form.
        binding.etAmount.setText(formatPlainAmount(chatMessageLocal.amount))
        binding.etMessage.setText("" + chatMessageLocal.msg)

        // Compares the message's payer with the user's own uid from Hawk to restore the payer
        // radio. The split radio is not restored and keeps its current choice, which
        // clearTransactionForm last set to rBtnNoSplit.
        if (chatMessageLocal.paidBy.equals(Hawk.get<String>("uid"))) {

            binding.radioPaidBy.check(R.id.rBtnYou)
        } else {
            binding.radioPaidBy.check(R.id.rBtnOpponent)
        }

        binding.btnSend.setOnClickListener {

            if (isEditingMessage) {
                val message = binding.etMessage.text?.toString()
                val amount = binding.etAmount.getText()
                val paidById = getPaidById(binding.radioPaidBy.checkedRadioButtonId)
                val isEqualSplit = isSplitEqualId(binding.radioSplit.checkedRadioButtonId)

                mPresenter.updateMessage(chatMessageLocal, message, amount, paidById, isEqualSplit, chat, opponentNotRegistered)
                // Refreshes the row at the position captured when editing began.
                adapter?.notifyItemChanged(position)
            } else {
                val message = binding.etMessage.text?.toString()
                val amount = binding.etAmount.getText()
                val paidById = getPaidById(binding.radioPaidBy.checkedRadioButtonId)
                val isEqualSplit = isSplitEqualId(binding.radioSplit.checkedRadioButtonId)

                mPresenter.sendMessage(message, amount, paidById, isEqualSplit, chat, opponentNotRegistered)
            }
            clearTransactionForm()
        }

        // Always updates this message. showTransactionPanel(true) leaves this listener in place,
        // because it only rebinds btnSendAction when not editing.
        binding.btnSendAction.setOnClickListener {

            val message = binding.etMessage.text?.toString()
            val amount = binding.etAmount.getText()
            val paidById = getPaidById(binding.radioPaidBy.checkedRadioButtonId)
            val isEqualSplit = isSplitEqualId(binding.radioSplit.checkedRadioButtonId)

            mPresenter.updateMessage(chatMessageLocal, message, amount, paidById, isEqualSplit, chat, opponentNotRegistered)
            adapter?.notifyItemChanged(position)
            clearTransactionForm()
        }
        // Opens the form with the "Edit" label and expands the sheet.
        showTransactionPanel(true)
    }

    override fun onMessageSelected(chatMessageLocal: ChatMessageLocal) {
        // Asks for confirmation first. On "Yes" the presenter deletes the message, and any open
        // form is cleared and the sheet collapsed.
        AlertDialog.Builder(this)
                .setMessage("Do you want to delete this transaction? Note this will delete the transaction for all involved people")
                .setPositiveButton("Yes"){
                    dialogInterface, _ ->
                    mPresenter.deleteMessage(chatMessageLocal, chat)
                    clearTransactionForm()
                    dialogInterface.dismiss()
                }
                .setNegativeButton("No",DismissClickListener)
                .show()
    }

    override fun onNameSelected(msg: String) {
        showError(msg)
    }

    /**
     * The user's own uid is read from Hawk on every call, not cached.
     */
    private fun getPaidById(checked: Int): String = if (checked == R.id.rBtnOpponent) chat.userOpponentID() else Hawk.get<String>("uid")

    /**
     * Any other split choice, including none, counts as not equal.
     */
    private fun isSplitEqualId(checked: Int): Boolean = checked == R.id.rBtnSplitEqual

    private fun showChatTutorial() {
        // Defaults to true, so the tutorial runs until the flag has been written once.
        val showTutorial: Boolean = Hawk.get("chatTutorial", true)
        if (showTutorial) {

            binding.rvMessages.visibility = View.GONE
            binding.llDemoTransaction.visibility = View.VISIBLE

            // Three non-cancelable targets in order: the message field, the add-transaction
            // button, then the demo transaction row, which is shown in place of the list.
            TapTargetSequence(this)
                    .targets(
                            TapTarget.forView(binding.etMessage, "Enter your message here",
                                    "You can send and receive normal text messages. When adding a transaction this acts as the description for the transaction.")
                                    .targetCircleColor(R.color.colorSecondary).outerCircleColor(R.color.colorPrimary)
                                    .outerCircleAlpha(.7f).titleTextSize(15).dimColor(R.color.black).descriptionTextSize(12).tintTarget(false).cancelable(false),
                            TapTarget.forView(binding.btnAddTransaction, "Add transactions",
                                    "Click to add a transaction. You can also slide this panel up for more options.")
                                    .targetCircleColor(R.color.colorSecondary).outerCircleColor(R.color.colorPrimary)
                                    .dimColor(R.color.black).outerCircleAlpha(.7f).titleTextSize(15).descriptionTextSize(12).tintTarget(false).cancelable(false),
                            TapTarget.forView(binding.llDemoTransaction, "Messages and transactions",
                                    "All messages and transactions sent and received appear here and are synced between you and your friend or group. Notifications are sent for every transaction or message you send.")
                                    .targetCircleColor(R.color.colorSecondary).outerCircleColor(R.color.colorPrimary)
                                    .dimColor(R.color.black).targetRadius(90).outerCircleAlpha(.7f).titleTextSize(15).descriptionTextSize(12).tintTarget(false).cancelable(false)
                    ).listener(object : TapTargetSequence.Listener {
                        override fun onSequenceFinish() {
                            // Only finishing the sequence brings the real message list back and
                            // hides the demo row.
                            binding.rvMessages.visibility = View.VISIBLE
                            binding.llDemoTransaction.visibility = View.GONE
                        }

                        override fun onSequenceCanceled(lastTarget: TapTarget) {
                        }

                        override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {

                        }
                    }).start()

            // Written right after the sequence starts, not when it finishes, so leaving
            // mid-tutorial still stops it from showing again.
            Hawk.put("chatTutorial", false)
        }
    }

    private fun setupBottomSheet() {

        // Attaches the behaviour to the options sheet and starts it collapsed.
        bottomSheetBehavior = BottomSheetBehavior.from<NestedScrollView>(binding.sheetMessageOptions)
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Darkens the overlay with the slide. Fully expanded (offset 1) gives about 0.83
                // alpha, and half way gives about 0.42.
                binding.flTransparency.alpha = slideOffset / 1.2f
            }

            // Each settled state swaps the toolbar icon and its listener. Expanded shows a close
            // icon that hides the cards and collapses the sheet; collapsed shows an info icon that
            // shows the cards and expands it.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    if (transactionMode) {
                        binding.btnAddTransaction.visibility = View.GONE
                    }
                    binding.ivToolbarInfo.setImageResource(R.drawable.ic_close)

                    binding.ivToolbarInfo.setOnClickListener {
                        hideBalanceInfo()

                        hideBottomSheet()

                    }
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {

                    binding.ivToolbarInfo.setImageResource(R.drawable.ic_info)
                    // Collapsing always brings back the add button, including when
                    // clearTransactionForm collapses the sheet after a send.
                    binding.btnAddTransaction.visibility = View.VISIBLE

                    binding.ivToolbarInfo.setOnClickListener {
                        showBalanceInfo()
                        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    }

                    binding.flTransparency.alpha = 0f
                } else if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    // Dragging always reveals the balance and filter cards, even when the form is
                    // open.
                    showBalanceInfo()
                    if (transactionMode) {
                        binding.btnAddTransaction.visibility = View.GONE
                    }

                }
            }
        }

        )

        binding.ivAddTransaction.setCurrencyImage()

        // Initial listener only expands the sheet. The state callback replaces it on the first
        // expand or collapse.
        binding.ivToolbarInfo.setOnClickListener { bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED }

        // Opens the payment sheet and collapses this one.
        binding.btnSheetSettle.setOnClickListener {
            showPaymentOptions()

            hideBottomSheet()
        }

        binding.btnAddTransaction.setOnClickListener {
            // Passing isEditingMessage keeps an edit in progress on its update listener and "Edit"
            // label when the panel is reopened.
            showTransactionPanel(isEditingMessage)
        }

        binding.ivAddTransaction.setOnClickListener {
            showTransactionPanel(isEditingMessage)
        }

        binding.tvSheetName.text = opponentName
        // Reads the phone number from the UserChat row with the same chatID. If there is no row,
        // the text is set to null.
        val userChat: UserChat? = Realm.getDefaultInstance().where(UserChat::class.java).equalTo("chatID", chat.chatID).findFirst()
        binding.tvSheetNumber.text = userChat?.number?.trim()

        startDate.timeInMillis = 0


        binding.cbOpponent.text = opponentName

        binding.btnStartDate.setOnClickListener {

            // After a start date is picked, the picker reopens at that date; before that, it opens
            // at today. Both pickers cap the date at today.
            if (startDate.timeInMillis != 0L) {
                val datePickerDialog = DatePickerDialog(this@ChatActivity,
                        DatePickerDialog.OnDateSetListener { _, year, month, day ->
                            startDate.set(year, month, day, 0, 0, 0)
                            binding.btnStartDate.text = DateFormat.format("dd MMM yyyy", startDate.timeInMillis)
                            dateChanged = true
                        }, startDate[Calendar.YEAR], startDate[Calendar.MONTH], startDate[Calendar.DAY_OF_MONTH])

                datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
                datePickerDialog.show()
            } else {
                val calendar = Calendar.getInstance()
                val datePickerDialog = DatePickerDialog(this@ChatActivity,
                        DatePickerDialog.OnDateSetListener { _, year, month, day ->
                            startDate.set(year, month, day, 0, 0, 0)
                            binding.btnStartDate.text = DateFormat.format("dd MMM yyyy", startDate.timeInMillis)
                            dateChanged = true
                        }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])

                datePickerDialog.datePicker.maxDate = calendar.timeInMillis
                datePickerDialog.show()
            }
        }

        // Stores the end as the last second of the chosen day: it sets midnight of the next day,
        // then subtracts 1000 ms. Picking 10 Mar gives 11 Mar 00:00:00, then 10 Mar 23:59:59.
        // Calendar's lenient default turns day 32 into the next month.
        binding.btnEndDate.setOnClickListener {

            val datePickerDialog = DatePickerDialog(this@ChatActivity,
                    DatePickerDialog.OnDateSetListener { _, year, month, day ->
                        endDate.set(year, month, day + 1, 0, 0, 0)
                        endDate.timeInMillis = endDate.timeInMillis - 1000
                        binding.btnEndDate.text = DateFormat.format("dd MMM yyyy", endDate.timeInMillis)
                        endDatePicked = true
                        dateChanged = true
                    }, endDate[Calendar.YEAR], endDate[Calendar.MONTH], endDate[Calendar.DAY_OF_MONTH])

            datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
            datePickerDialog.show()

        }

        binding.btnApplyFilter.setOnClickListener {
            // Without a picked end date, the filter runs up to the current moment.
            if (!endDatePicked) endDate.timeInMillis = System.currentTimeMillis()
            val filteredYou = binding.cbYou.isChecked
            val filteredOpponent = binding.cbOpponent.isChecked

            // Neither box ticked sends no user and false. Both ticked sends no user and true.
            // Exactly one ticked sends that person's id and true.
            if (!filteredYou && !filteredOpponent) {
                mPresenter.filterMessages(startDate.timeInMillis, endDate.timeInMillis, null, false, chat.chatID)
            } else if (filteredYou && filteredOpponent) {
                mPresenter.filterMessages(startDate.timeInMillis, endDate.timeInMillis, null, true, chat.chatID)
            } else {
                val userName: String = if (filteredYou) Hawk.get<String>("uid") else chat.userOpponentID()
                mPresenter.filterMessages(startDate.timeInMillis, endDate.timeInMillis, userName, true, chat.chatID)
            }

            hideBottomSheet()
        }
    }

    private fun hideBottomSheet() {
        // Scrolls the sheet content back to the top before collapsing, so the next expand starts
        // at the top.
        binding.sheetMessageOptions.scrollTo(0, 0)
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    override fun onBackPressed() {
        // Back first collapses an expanded sheet and only leaves the screen when the sheet is not
        // expanded.
        if (bottomSheetBehavior != null && bottomSheetBehavior?.state == BottomSheetBehavior.STATE_EXPANDED) {
            hideBottomSheet()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The balance card and filter card are always hidden and shown together.
     */
    fun hideBalanceInfo() {
        binding.cvBalanceInfo.visibility = View.GONE
        binding.cvFilter.visibility = View.GONE
    }

    fun showBalanceInfo() {
        binding.cvBalanceInfo.visibility = View.VISIBLE
        binding.cvFilter.visibility = View.VISIBLE
    }

    /**
     * Opens the form inside the sheet. When not editing, btnSendAction is bound to send a new
     * message; when editing, the update listener set by onMessageChanged stays.
     */
    private fun showTransactionPanel(isEditing: Boolean) {
        transactionMode = true
        hideBalanceInfo()
        binding.rlTransaction.visibility = View.VISIBLE
        binding.btnAddTransaction.visibility = View.GONE

        if (!isEditing) {

            binding.btnSendAction.text = "Add"
            binding.btnSendAction.setOnClickListener {

                val message = binding.etMessage.text?.toString()
                val amount = binding.etAmount.getText()
                val paidById = getPaidById(binding.radioPaidBy.checkedRadioButtonId)
                val isEqualSplit = isSplitEqualId(binding.radioSplit.checkedRadioButtonId)

                mPresenter.sendMessage(message, amount, paidById, isEqualSplit, chat, opponentNotRegistered)
                clearTransactionForm()

            }
        } else {
            binding.btnSendAction.text = "Edit"
        }
        binding.btnCancelAction.setOnClickListener {
            clearTransactionForm()
        }

        // Settle is hidden while the form is open. clearTransactionForm shows it again only if a
        // balance remains.
        binding.btnSheetSettle.visibility = View.GONE

        binding.etAmount.setFocus(this)
        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * Resets both flags, empties the fields and restores the defaults of no split and paid by
     * "You". Collapsing the sheet at the end also makes the collapse callback show the add button
     * again.
     */
    private fun clearTransactionForm() {
        isEditingMessage = false
        transactionMode = false
        binding.etMessage.setText(null)
        binding.etAmount.setText(null)
        binding.radioPaidBy.clearCheck()
        binding.radioSplit.check(R.id.rBtnNoSplit)
        binding.radioPaidBy.check(R.id.rBtnYou)
        binding.rlTransaction.visibility = View.GONE

        val balanceDue = chat.lentAmount - chat.borrowedAmount
        // An exactly zero balance leaves the settle button in whatever visibility it already had.
        if (balanceDue!=0.0){
            binding.btnSheetSettle.visibility = View.VISIBLE
        }

        bottomSheetBehavior?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * A single stateless listener shared by dialogs; it only dismisses.
     */
    private object DismissClickListener : DialogInterface.OnClickListener{
        override fun onClick(dialogInterface: DialogInterface, which: Int) {
            dialogInterface.dismiss()
        }
    }

    /**
     * Builds a non-cancelable sheet, so it closes only through its own buttons. The amount is lent
     * minus borrowed: lent 100 and borrowed 400 gives -300, which reads "Pay … to" the opponent;
     * zero or more reads "pays … to You".
     */
    private fun showPaymentOptions() {
        val dialog = BottomSheetDialog(this)
        val sheetView = View.inflate(this, R.layout.partial_select_payment, null)
        dialog.setContentView(sheetView)
        dialog.setCancelable(false)

        // The behaviour of the dialog's container, used to expand the sheet when extra options
        // appear.
        val behavior = BottomSheetBehavior.from(sheetView.parent as View)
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
        val tvOtherDescription = sheetView.findViewById<EditText>(R.id.etOtherDescription)

        val amount = chat.lentAmount - chat.borrowedAmount
        if (amount < 0) {
            tvAmount?.text = "Pay ${amount.formatCurrency()} to ${chat.displayName()}"
        } else {
            tvAmount?.text = "${chat.displayName()} pays ${amount.formatCurrency()} to You"
        }

        etUpiID?.setText(chat.upiAddress)

        // The UPI row appears only when the stored "CC" value equals "IN" and the user owes money.
        if (Hawk.get<String>("CC").equals("IN") && amount < 0) {
            llPayUpi.visibility = View.VISIBLE
        } else {
            llPayUpi.visibility = View.GONE
        }

        btnEnterUpiID?.setOnClickListener {
            // Rejects an empty address or one without "@" with a toast, and the sheet stays open.
            if (etUpiID?.text?.toString()?.isEmpty() == true || etUpiID?.text?.toString()?.contains("@") == false) {
                showError("Please enter UPI Address")
            } else {
                dialog.dismiss()

                // Changes chat.upiAddress inside a transaction, which a managed Realm object
                // requires. copyToRealmOrUpdate also saves it when chat is an unmanaged copy from
                // the intent.
                Realm.getDefaultInstance().executeTransaction { realm ->
                    chat.upiAddress = etUpiID.text.toString()
                    realm.copyToRealmOrUpdate(chat)
                }

                // Builds the payment URL from the address, display name, a note and the absolute
                // amount, so -300 is passed as 300.
                startPaymentApp(chat.run { buildUpiUrl(etUpiID.text.toString(), displayName(), "Settle up in QuickSplit", formatAbsoluteAmount(amount)) })
            }
        }

        llPayUpi.setOnClickListener {

            if (rlUpiOptions != null && rlUpiOptions.visibility == View.GONE)
                rlUpiOptions.visibility = View.VISIBLE

            rlOtherOptions.visibility = View.GONE


            // Set here so that the "YES" answer in showResultDialog records the settlement as a
            // UPI payment.
            pendingDescription = "Paid via UPI"

            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        llPayCash.setOnClickListener {
            // Cash is recorded at once, with no confirmation step.
            pendingDescription = "Paid in Cash"
            persistPendingTransaction()
            dialog.dismiss()
        }

        llPayOther.setOnClickListener {
            rlUpiOptions?.visibility = View.GONE
            rlOtherOptions?.visibility = View.VISIBLE

            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }

        btnEnterOther.setOnClickListener {
            // Uses whatever was typed, which may be empty.
            pendingDescription = tvOtherDescription?.text?.toString() ?: ""
            persistPendingTransaction()
            dialog.dismiss()
        }

        btnCancelSettle.setOnClickListener {
            dialog.dismiss()
            pendingDescription = ""
        }

        dialog.show()
    }

    private fun startPaymentApp(upiUrl: String) {
        val payIntent = Intent()
        payIntent.action = Intent.ACTION_VIEW
        payIntent.data = Uri.parse(upiUrl)
        // The chooser opens the payment app, and the request code is matched in onActivityResult.
        startActivityForResult(Intent.createChooser(payIntent, "Pay with..."), 41)
    }

    /**
     * Non-cancelable follow-up after the payment app returns. "YES" records the settlement with
     * the pending description, "Retry" reopens the payment sheet and keeps the description, and
     * "Cancel" discards it.
     */
    private fun showResultDialog() {
        val dialog = BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.fragment_bottom_sheet_actions, null)
        val tvHeader: TextView? = view.findViewById(R.id.tvHeader)
        val tvDescription: TextView? = view.findViewById(R.id.tvDescription)
        tvDescription?.visibility = View.GONE
        val btnTripleActionOne: Button? = view.findViewById(R.id.btnTripleActionOne)
        val btnTripleActionTwo: Button? = view.findViewById(R.id.btnTripleActionTwo)
        val btnTripleActionThree: Button? = view.findViewById(R.id.btnTripleActionThree)
        val llSingleAction: LinearLayout? = view.findViewById(R.id.llSingleAction)
        llSingleAction?.visibility = View.GONE
        val llTripleAction: LinearLayout? = view.findViewById(R.id.llTripleAction)
        llTripleAction?.visibility = View.VISIBLE
        btnTripleActionOne?.text = "YES"
        btnTripleActionTwo?.text = "Retry"
        btnTripleActionThree?.text = "Cancel"
        btnTripleActionOne?.setOnClickListener {
            dialog.dismiss()
            persistPendingTransaction()
        }

        btnTripleActionTwo?.setOnClickListener {
            dialog.dismiss()
            showPaymentOptions()

        }

        btnTripleActionThree?.setOnClickListener {
            dialog.dismiss()
            pendingDescription = ""
        }
        tvHeader?.text = "Was your transaction successful?"

        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        Logger.d("REQUEST_CODE: $requestCode")
        Logger.d("RESULT_CODE: $resultCode, Result code ok : ${Activity.RESULT_OK}")

        // The result code is only logged, so the question is asked whatever the payment app
        // returned.
        if (requestCode == 41)
            showResultDialog()

    }

    private fun persistPendingTransaction() {
            showLoading()
            // Records the settlement with the current description, then clears it so a later
            // settlement does not reuse it.
            mPresenter.settlePayment(chat, pendingDescription)
            pendingDescription = ""
        hideLoading()
    }

}
