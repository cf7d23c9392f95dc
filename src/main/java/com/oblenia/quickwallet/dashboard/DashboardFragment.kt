/*
 * Runs the home dashboard: it shows lent, borrowed and net balances, the latest chats and groups,
 * and lets the user settle a balance. onCreateView creates a DashboardPresenter on the default
 * Realm, and each onResume calls loadBalances, which answers through the show* callbacks. Tapping
 * a balance opens showPaymentSheet, which stores selectedBalance and the user picks how to pay,
 * which sets description. Cash and other payments call settleUp at once; UPI payments go through
 * startPayChooser and onActivityResult to showSettleConfirmation first. settleUp reads both
 * fields, records group and chat settlements, reloads balances and clears the fields through
 * resetState.
 */
package com.oblenia.quickwallet.dashboard

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import android.widget.Toast
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.google.firebase.database.FirebaseDatabase
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseFragment
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.chats.ChatActivity
import com.oblenia.quickwallet.chats.groups.GroupChatActivity
import com.oblenia.quickwallet.contacts.SelectContactActivity
import com.oblenia.quickwallet.data.localModels.UserBalance
import com.oblenia.quickwallet.data.models.groups.MemberAmount
import com.oblenia.quickwallet.data.realmModels.ChatLocal
import com.oblenia.quickwallet.data.realmModels.groups.GroupLocal
import com.oblenia.quickwallet.databinding.DashboardFragmentBinding
import com.oblenia.quickwallet.home.MainActivity
import com.oblenia.quickwallet.transaction.AddTransactionActivity
import com.oblenia.quickwallet.utils.buildUpiUrl
import com.oblenia.quickwallet.utils.createGroupMessage
import com.oblenia.quickwallet.utils.createNotification
import com.oblenia.quickwallet.utils.createSettlementMessage
import com.oblenia.quickwallet.utils.createTransactionMessage
import com.oblenia.quickwallet.utils.formatAbsoluteAmount
import com.oblenia.quickwallet.utils.formatCurrency
import com.oblenia.quickwallet.utils.formatMessageTime
import com.oblenia.quickwallet.utils.getChatsRef
import com.oblenia.quickwallet.utils.getDebtMessages
import com.oblenia.quickwallet.utils.inflateBinding
import com.oblenia.quickwallet.utils.logUserOffline
import com.oblenia.quickwallet.utils.logUserOnline
import com.oblenia.quickwallet.utils.refreshLastSettle
import com.oblenia.quickwallet.utils.saveTransactionFromMessage
import com.oblenia.quickwallet.utils.scheduleSync
import com.oblenia.quickwallet.utils.sendNotification
import com.oblenia.quickwallet.utils.setLetterImage
import com.oblenia.quickwallet.utils.updateChatTime

import io.realm.Realm
import io.realm.RealmResults

import java.util.ArrayList

class DashboardFragment : BaseFragment(), DashboardView {

    /**
     * Created in onCreateView with the default Realm instance; every balance reload and group
     * settlement goes through it.
     */
    private var presenter: DashboardPresenter? = null
    /**
     * Stays null when onCreateView gets no container, and every view access uses safe calls, so
     * all UI updates are then skipped.
     */
    private var binding: DashboardFragmentBinding? = null
    private var takeAdapter: UserBalanceAdapter? = null
    private var payAdapter: UserBalanceAdapter? = null
    /**
     * Set by showPaymentSheet and read later by settleUp and by Retry; it must outlive the sheet
     * because a UPI payment leaves for another app before settling.
     */
    private var selectedBalance: UserBalance? = null
    /**
     * Settlement text written into the recorded messages; each payment option sets it before
     * settleUp runs, and resetState empties it.
     */
    private var description: String = ""

    private val viewContext get() = contextOrThrow()

    override fun onViewAttached() {
    }

    override fun showMessage(message: String) = showToast(message)

    override fun showLoading() = showProgress()

    override fun hideLoading() = hideProgress()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If container is null the binding stays null, and this method returns a null view.
        binding = container?.inflateBinding(R.layout.fragment_dashboard)
        binding?.menuImage?.setOnClickListener { (activity as MainActivity).openDrawer() }
        // The presenter is created before attachView, so loadBalances in onResume always finds a
        // view to call back.
        presenter = DashboardPresenter(Realm.getDefaultInstance())
        presenter?.attachView(this)
        return binding?.root
    }

    override fun onDataCleared() {
    }

    override fun showToast(message: String) {
        showToast(viewContext, message, Toast.LENGTH_SHORT, false)
    }

    override fun onShowProgress() {
        showProgress()
    }

    override fun onHideProgress() {
        hideProgress()
    }

    override fun onResume() {
        super.onResume()

        // Listeners are set again on every resume, and balances reload each time, so returning
        // from another screen shows fresh totals.
        binding?.addTransactionCard?.setOnClickListener {
            startActivity(Intent(activity, AddTransactionActivity::class.java))
            activity?.overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay)
        }

        binding?.createChatCard?.setOnClickListener {
            startActivity(SelectContactActivity.createIntent("flowChat", null, viewContext))
            activity?.overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay)
        }

        binding?.createGroupCard?.setOnClickListener {
            startActivity(SelectContactActivity.createIntent("flowGroup", null, viewContext))
            activity?.overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay)
        }

        binding?.supportLayout?.setOnClickListener {
            presenter?.openSupportChat(viewContext)
        }

        presenter?.loadBalances()
    }

    override fun showLentBalances(balances: ArrayList<UserBalance>, total: Double) {
        if (balances.size == 0) {
            binding?.lentBalancesLayout?.visibility = View.GONE
        } else {
            binding?.lentBalancesLayout?.visibility = View.VISIBLE
            binding?.takeTitle?.text = "YOU HAVE TO TAKE ${total.formatCurrency()}"
            // A new adapter is built on every call, so each reload replaces the whole list rather
            // than updating it.
            takeAdapter = UserBalanceAdapter(balances, true)
            // Both balance lists send taps to showPaymentSheet; the listener ignores items that
            // are not UserBalance.
            takeAdapter?.setBalanceListener(object : ContactClickListener {
                override fun onItemClick(view: View, item: Any?) {
                    if (item is UserBalance) {
                        showPaymentSheet(item)
                    }
                }
            })
            // Balances scroll horizontally; an empty list hides the whole section instead of
            // showing an empty row.
            binding?.takeList?.layoutManager = LinearLayoutManager(viewContext, LinearLayoutManager.HORIZONTAL, false)
            binding?.takeList?.adapter = takeAdapter
        }
    }

    override fun showBorrowedBalances(balances: ArrayList<UserBalance>, total: Double) {
        if (balances.size == 0) {
            binding?.borrowedBalancesLayout?.visibility = View.GONE
        } else {
            binding?.borrowedBalancesLayout?.visibility = View.VISIBLE
            binding?.payTitle?.text = "YOU HAVE TO PAY ${total.formatCurrency()}"
            payAdapter = UserBalanceAdapter(balances, false)
            payAdapter?.setBalanceListener(object : ContactClickListener {
                override fun onItemClick(view: View, item: Any?) {
                    if (item is UserBalance) {
                        showPaymentSheet(item)
                    }
                }
            })
            binding?.payList?.layoutManager = LinearLayoutManager(viewContext, LinearLayoutManager.HORIZONTAL, false)
            binding?.payList?.adapter = payAdapter
        }
    }

    override fun showNetBalance(netBalance: Double) {
        // The sign of netBalance picks the text: negative means the user owes money overall,
        // positive means the user is owed, exactly zero means no dues.
        if (netBalance == 0.0) {
            binding?.balanceText?.text = "You have no overall dues"
        } else {
            if (netBalance < 0) {
                binding?.balanceText?.text = "You have to pay ${netBalance.formatCurrency()}"
            } else {
                binding?.balanceText?.text = "You have to take ${netBalance.formatCurrency()}"
            }
        }
    }

    override fun showChats(chats: RealmResults<ChatLocal>) {
        if (chats.size == 0) {
            binding?.chatsLayout?.visibility = View.GONE
        } else {
            binding?.chatsLayout?.visibility = View.VISIBLE
            // With one chat only, the section is hidden when that chat's opponent ID is
            // "infoquicksplit"; otherwise only the first row is filled.
            if (chats.size == 1) {
                val index = chats.size - 1
                if (chats[index].userOpponentID().equals("infoquicksplit")) {
                    binding?.chatsLayout?.visibility = View.GONE
                } else {
                    binding?.chatItem2Layout?.visibility = View.GONE
                    binding?.chatDivider?.visibility = View.GONE
                    binding?.chatItem1Name?.text = chats[index].displayName()
                    binding?.chatItem1Time?.text = chats[index].lastUpdate.formatMessageTime()
                    binding?.chatItem1Image?.setLetterImage(chats[index].displayName())
                    binding?.chatItem1Layout?.setOnClickListener {
                        startActivity(ChatActivity.createIntentForChat(chats[index], chats[index].displayName(), "flowHome", viewContext))
                    }

                }
            } else {
                // the support chat is skipped, so the two latest other chats are shown
                var index = chats.size - 1
                // Rows are filled from the end of the results, so index is the last entry and
                // index2 the one before it.
                var index2 = index - 1

                var showAll = true
                // Example with 3 chats where the last one is "infoquicksplit": index goes from 2
                // to 1 and index2 from 1 to 0, so rows show entries 1 and 0.
                if (chats[index].userOpponentID().equals("infoquicksplit")) {
                    index--
                    index2--
                    showAll = false
                }
                // This check catches an "infoquicksplit" chat in the second-to-last slot; the >= 0
                // guard covers the case where index2 has already dropped to -1.
                if (index2 >= 0 && chats[index2].userOpponentID().equals("infoquicksplit")) {
                    index2--
                    showAll = false
                }

                binding?.chatItem1Name?.text = chats[index].displayName()
                binding?.chatItem1Time?.text = chats[index].lastUpdate.formatMessageTime()
                binding?.chatItem1Image?.setLetterImage(chats[index].displayName())
                binding?.chatItem1Layout?.setOnClickListener {
                    startActivity(ChatActivity.createIntentForChat(chats[index], chats[index].displayName(), "flowHome", viewContext))
                }

                // With two chats and one of them skipped, index2 ends at -1, so the second row
                // must be hidden here or chats[-1] would be read.
                if (chats.size == 2 && !showAll) {
                    binding?.chatItem2Layout?.visibility = View.GONE
                    binding?.chatDivider?.visibility = View.GONE
                } else {
                    binding?.chatItem2Layout?.visibility = View.VISIBLE
                    binding?.chatDivider?.visibility = View.VISIBLE
                    binding?.chatItem2Name?.text = chats[index2].displayName()
                    binding?.chatItem2Time?.text = chats[index2].lastUpdate.formatMessageTime()
                    binding?.chatItem2Image?.setLetterImage(chats[index2].displayName())
                    binding?.chatItem2Layout?.setOnClickListener {
                        startActivity(ChatActivity.createIntentForChat(chats[index2], chats[index2].displayName(), "flowHome", viewContext))
                    }
                }
            }
        }

        // The show-all link is set even when the section is hidden.
        binding?.chatShowAll?.setOnClickListener {
            (activity as MainActivity).showFriends()
        }
    }

    override fun showGroups(groups: RealmResults<GroupLocal>) {
        if (groups.size == 0) {
            binding?.groupsLayout?.visibility = View.GONE
        } else {
            binding?.groupsLayout?.visibility = View.VISIBLE
            // Groups are taken from the start of the results, unlike chats, and no group is
            // skipped.
            if (groups.size == 1) {
                binding?.groupDivider?.visibility = View.GONE
                binding?.groupItem2Layout?.visibility = View.GONE

                binding?.groupItem1Name?.text = groups[0].groupName
                binding?.groupItem1Time?.text = groups[0].lastUpdate.formatMessageTime()
                // A group with a null name gets "*" as the letter for its image.
                binding?.groupItem1Image?.setLetterImage((groups[0].groupName
                        ?: "*"))
                binding?.groupItem1Layout?.setOnClickListener {
                    startActivity(GroupChatActivity.createIntent(groups[0], "flowHome", viewContext))
                }

            } else {
                binding?.groupDivider?.visibility = View.VISIBLE
                binding?.groupItem2Layout?.visibility = View.VISIBLE
                binding?.groupItem1Name?.text = groups[0].groupName
                binding?.groupItem1Time?.text = groups[0].lastUpdate.formatMessageTime()
                binding?.groupItem1Image?.setLetterImage((groups[0].groupName
                        ?: "*"))
                binding?.groupItem1Layout?.setOnClickListener {
                    startActivity(GroupChatActivity.createIntent(groups[0], "flowHome", viewContext))
                }
                binding?.groupItem2Name?.text = groups[1].groupName
                binding?.groupItem2Time?.text = groups[1].lastUpdate.formatMessageTime()
                binding?.groupItem2Image?.setLetterImage((groups[1].groupName
                        ?: "*"))
                binding?.groupItem2Layout?.setOnClickListener {
                    startActivity(GroupChatActivity.createIntent(groups[1], "flowHome", viewContext))
                }
            }
        }

        binding?.groupShowAll?.setOnClickListener {
            (activity as MainActivity).showGroups()
        }
    }

    /**
     * Opens a bottom sheet of payment options for one balance and keeps it in selectedBalance for
     * later settling.
     */
    fun showPaymentSheet(userBalance: UserBalance) {
        selectedBalance = userBalance
        val dialog = BottomSheetDialog(activity!!)
        val sheetView = View.inflate(activity, R.layout.partial_select_payment, null)
        dialog.setContentView(sheetView)
        // The sheet cannot be dismissed by tapping outside, so it only closes through the pay,
        // cash, other or cancel buttons.
        dialog.setCancelable(false)
        // The behavior is looked up from the sheet's parent, which only exists after
        // setContentView above.
        val behavior = BottomSheetBehavior.from(sheetView.parent as View)

        val title = sheetView.findViewById<TextView>(R.id.tvAmount)
        val btnEnterUpiID = sheetView.findViewById<Button>(R.id.btnEnterUpiID)
        val etUpiID = sheetView.findViewById<EditText>(R.id.etUpiID)
        val llPayUpi = sheetView.findViewById<LinearLayout>(R.id.llPayUpi)
        val rlUpi = sheetView.findViewById<RelativeLayout>(R.id.rlUpiOptions)
        val llPayCash = sheetView.findViewById<LinearLayout>(R.id.llPayCash)
        val btnCancelSettle = sheetView.findViewById<Button>(R.id.btnCancelSettle)
        val llPayOther = sheetView.findViewById<LinearLayout>(R.id.llPayOther)
        val rlOtherOptions = sheetView.findViewById<RelativeLayout>(R.id.rlOtherOptions)
        val btnEnterOther = sheetView.findViewById<Button>(R.id.btnEnterOther)
        val etOtherDescription = sheetView.findViewById<EditText>(R.id.etOtherDescription)

        // A negative balance means the user owes this person; a positive one means the person owes
        // the user.
        if (userBalance.balance < 0) {
            title?.text = "Pay ${userBalance.balance.formatCurrency()} to ${userBalance.name}"
        } else {
            title?.text = "${userBalance.name} pays ${userBalance.balance.formatCurrency()} to You"
        }

        // The UPI field is prefilled with the address saved for this contact, if there is one.
        etUpiID?.setText(userBalance.upiID)

        // The UPI option appears only when the value stored under "CC" is "IN" and the user is the
        // one paying.
        if (Hawk.get<String>("CC").equals("IN") && userBalance.balance < 0) {
            llPayUpi.visibility = View.VISIBLE
        } else {
            llPayUpi.visibility = View.GONE
        }

        btnEnterUpiID?.setOnClickListener {
            when {
                // Input that is empty or has no "@" shows a toast and leaves the sheet open.
                etUpiID?.text?.toString()?.isEmpty() == true || etUpiID?.text?.toString()?.contains("@") == false -> showToast("Please enter UPI Address")
                else -> {
                    dialog.dismiss()

                    // The address entered is saved on the matching ChatLocal, so the next sheet
                    // for this contact is prefilled with it; balances without a chatID skip this.
                    if (userBalance.chatID.isNotEmpty()) {
                        Realm.getDefaultInstance().executeTransaction(Realm.Transaction { realm ->
                            var chatLocal = realm.where(ChatLocal::class.java).equalTo("chatID", userBalance.chatID).findFirst()
                            chatLocal.upiAddress = etUpiID.text.toString()
                            realm.insertOrUpdate(chatLocal)
                        })
                    }

                    // The UPI link carries the absolute amount, so a balance of -150 asks the
                    // payment app for 150.
                    startPayChooser(buildUpiUrl(etUpiID.text.toString(), userBalance.name
                            ?: "", "Settle up in QuickSplit", formatAbsoluteAmount(userBalance.balance)))
                }
            }
        }

        llPayUpi.setOnClickListener {
            if (rlUpi != null) {
                if (rlUpi.visibility == View.GONE) {
                    rlUpi.visibility = View.VISIBLE
                }
            }
            rlOtherOptions.visibility = View.GONE
            // Setting description here means the confirmation step later records "Paid via UPI".
            description = "Paid via UPI"

            if (behavior != null) {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        llPayCash.setOnClickListener {
            description = "Paid in Cash"
            // Cash settles at once without any confirmation; settleUp runs before dismiss, while
            // selectedBalance is still set.
            settleUp()
            dialog.dismiss()
        }

        llPayOther.setOnClickListener(PaymentOptionClickListener(rlUpi, rlOtherOptions, behavior))

        btnEnterOther.setOnClickListener {
            // Free text from the user becomes the settlement description; a null text falls back
            // to an empty string.
            description = etOtherDescription?.text?.toString() ?: ""
            settleUp()
            dialog.dismiss()
        }

        btnCancelSettle.setOnClickListener {
            dialog.dismiss()
            // Cancelling clears selectedBalance and description so a later settleUp cannot act on
            // this balance.
            resetState()
        }

        dialog.show()
    }

    /**
     * Opens a chooser of apps that can view the UPI link; request code 41 ties the result to
     * onActivityResult.
     */
    private fun startPayChooser(uri: String) {
        val upiPayIntent = Intent()
        upiPayIntent.action = Intent.ACTION_VIEW
        upiPayIntent.data = Uri.parse(uri)
        val chooser = Intent.createChooser(upiPayIntent, "Pay with...")
        // The result comes back to this fragment's onActivityResult, not the activity's.
        startActivityForResult(chooser, 41, null)
    }

    /**
     * Builds one group settlement for each debt message with the given contact and hands each to
     * presenter.settleGroup.
     */
    private fun createGroupSettlements(uid: String) {
        Realm.getDefaultInstance().apply {
            val messages = getDebtMessages(uid)

            for (debtMessage in messages) {
                var debtAmount = ArrayList<MemberAmount>()
                var creditAmount = ArrayList<MemberAmount>()

                debtAmount.clear()
                creditAmount.clear()

                // Both member lists carry the absolute amount; the sign only decides who is debtor
                // and who is creditor.
                val totalAmount = Math.abs(debtMessage.amount)

                // Negative amount: the current user (the "uid" in Hawk) owes the contact. Example:
                // -250 gives debt of 250 for the current user and credit of 250 for the contact;
                // +250 swaps the two.
                if (debtMessage.amount < 0) {
                    debtAmount.add(MemberAmount().apply {
                        amount = totalAmount
                        this.uid = Hawk.get<String>("uid")
                    })

                    creditAmount.add(MemberAmount().apply {
                        this.uid = uid
                        amount = totalAmount
                    })
                } else {
                    debtAmount.add(MemberAmount().apply {
                        amount = totalAmount
                        this.uid = uid
                    })

                    creditAmount.add(MemberAmount().apply {
                        this.uid = Hawk.get<String>("uid")
                        amount = totalAmount
                    })
                }

                val groupMessage = createGroupMessage(description, Math.abs(debtMessage.amount).toString(), debtAmount, creditAmount)
                // groupID is assigned through a safe call before the null check, so a null message
                // simply skips it and then shows the error toast.
                groupMessage?.groupID = debtMessage.groupID

                if (groupMessage == null) {
                    showToast("Some error occurred")
                } else {
                    presenter?.settleGroup(groupMessage)
                }
            }
        }
    }

    /**
     * Records a direct chat settlement, through Firebase when a network connection is available
     * and only in Realm otherwise.
     */
    private fun recordSettlement(chatLocal: ChatLocal) {
        if (QuickSplitApplication.haveNetworkConnection()) {
            logUserOnline()
            val database = FirebaseDatabase.getInstance()
            // Online path: the settlement message is created remotely, the opponent is notified,
            // the chat's lastUpdate is set to now, and the same message is saved locally as a
            // transaction.
            val settlementMessage = database.createSettlementMessage(chatLocal, description)!!
            database.sendNotification(settlementMessage, chatLocal.userOpponentID())
            database.getChatsRef().child(chatLocal.chatID).child("lastUpdate").setValue(System.currentTimeMillis())
            Realm.getDefaultInstance().saveTransactionFromMessage(settlementMessage)
            Realm.getDefaultInstance().refreshLastSettle(chatLocal.chatID)
            Realm.getDefaultInstance().updateChatTime(chatLocal.chatID, System.currentTimeMillis())
        } else {
            // Offline path: scheduleSync is called and the message and notification are only
            // written to Realm.
            logUserOffline()
            scheduleSync(context)
            val settlementMessage = Realm.getDefaultInstance().createTransactionMessage(chatLocal, description)
            Realm.getDefaultInstance().createNotification(settlementMessage, chatLocal.userOpponentID())
            Realm.getDefaultInstance().refreshLastSettle(chatLocal.chatID)
            Realm.getDefaultInstance().updateChatTime(chatLocal.chatID)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d("REQUEST_CODE: $requestCode")
        Logger.d("RESULT_CODE: $resultCode, Result code ok : ${Activity.RESULT_OK}")

        // The result code is only logged, so any return from the chooser, cancelled or not, asks
        // the user whether payment succeeded.
        when (requestCode) {
            41 -> showSettleConfirmation()
        }
    }

    /**
     * Asks whether the UPI payment worked, with three actions: settle, retry the payment sheet, or
     * cancel.
     */
    private fun showSettleConfirmation() {
        val dialog = BottomSheetDialog(activity!!)
        val view = layoutInflater.inflate(R.layout.fragment_bottom_sheet_actions, null)
        val tvHeader = view.findViewById<TextView>(R.id.tvHeader)
        val tvDescription = view.findViewById<TextView>(R.id.tvDescription)
        tvDescription?.visibility = View.GONE
        val btnYes = view.findViewById<Button>(R.id.btnTripleActionOne)
        val btnRetry = view.findViewById<Button>(R.id.btnTripleActionTwo)
        val btnCancel = view.findViewById<Button>(R.id.btnTripleActionThree)
        // The shared layout has single- and triple-action rows; only the triple-action row is
        // shown here.
        view.findViewById<LinearLayout>(R.id.llSingleAction)?.visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.llTripleAction)?.visibility = View.VISIBLE

        btnYes?.text = "YES"
        btnRetry?.text = "Retry"
        btnCancel?.text = "Cancel"

        btnYes?.setOnClickListener {
            dialog.dismiss()
            // YES settles with the selectedBalance and description still held from the payment
            // sheet.
            settleUp()
        }

        btnRetry?.setOnClickListener {
            dialog.dismiss()
            if (selectedBalance != null) {
                // Retry reopens the sheet for the same balance; description keeps "Paid via UPI"
                // until another option changes it.
                showPaymentSheet(selectedBalance!!)
            }
        }

        btnCancel?.setOnClickListener {
            dialog.dismiss()
            resetState()
        }

        tvHeader?.text = "Was your transaction successful?"
        dialog.setContentView(view)
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun resetState() {
        description = ""
        selectedBalance = null
    }

    /**
     * Settles selectedBalance using the current description, then reloads balances and clears
     * state whether or not a balance was selected.
     */
    private fun settleUp() {
        onShowProgress()
        if (selectedBalance != null) {
            // When balance and chatBalance differ, the difference comes from groups. Example:
            // balance -300 and chatBalance -100 settle both group debts and the chat; balance -200
            // with chatBalance 0 settles only groups.
            if (selectedBalance?.balance != selectedBalance?.chatBalance) {
                // A null uid becomes the string "null" before lookup.
                createGroupSettlements(selectedBalance?.uid ?: "null")
            }

            // A direct chat settlement is recorded only when the one-to-one chat part of the
            // balance is non-zero.
            if (selectedBalance?.chatBalance != 0.0) {
                val chatLocal = Realm.getDefaultInstance().where(ChatLocal::class.java).equalTo("chatID", selectedBalance?.chatID).findFirst()
                recordSettlement(chatLocal)
            }
            showToast("Settled up!")
        }
        // Reloading after the settlement refreshes all dashboard sections through the show*
        // callbacks.
        presenter?.loadBalances()
        resetState()
        onHideProgress()
    }
}
