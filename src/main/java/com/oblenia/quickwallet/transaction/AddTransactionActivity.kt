/*
 * Lets the user build a transaction from an amount, chosen contacts, who paid and how the cost is
 * split, then hands it to a TransactionPresenter. onCreate attaches the presenter and wires every
 * control; contacts come in through the autocomplete and phone-number callbacks and end in
 * addContactToSelection. The payer dialog fills `payers`, the split options fill `members`, and
 * the send button passes both lists to the presenter for validation and settlement. The `amount`
 * field is shared by all of this: the amount box's watcher keeps it in step, and both payer dialog
 * paths write it back. The split options refuse to open until `amount` is non-zero.
 */
package com.oblenia.quickwallet.transaction

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseActivity
import com.oblenia.quickwallet.base.ContactClickListener
import com.oblenia.quickwallet.chats.groups.MemberSelectAdapter
import com.oblenia.quickwallet.contacts.PhoneNumberAdapter
import com.oblenia.quickwallet.contacts.SelectedContactsAdapter
import com.oblenia.quickwallet.data.models.Contact
import com.oblenia.quickwallet.data.realmModels.groups.MemberAmountLocal
import com.oblenia.quickwallet.databinding.ActivityAddTransactionBinding
import com.oblenia.quickwallet.databinding.GroupMemberSelectionDialogBinding
import com.oblenia.quickwallet.utils.formatCurrencyWithSign

class AddTransactionActivity : BaseActivity(), ContactClickListener,
        ContactSelectionView {

    lateinit var binding: ActivityAddTransactionBinding
    /**
     * Mirrors the amount box: an empty box gives 0.0, and text that fails to parse leaves the last
     * good value. 0.0 is treated as no amount yet.
     */
    var amount: Double = 0.0
    private lateinit var selectedContactsAdapter: SelectedContactsAdapter
    /**
     * Holds only the phone-number choice dialog, so that onItemClick can dismiss it when a number
     * is tapped.
     */
    private var dialog: AlertDialog? = null

    /**
     * Filled by the payer dialog. Both dialogs replace these lists with new ones from the adapter
     * rather than editing them in place, and resetPayers and resetMembers clear them when the
     * contact set changes.
     */
    var payers = ArrayList<MemberAmountLocal>()
    var members= ArrayList<MemberAmountLocal>()

    private val presenter = TransactionPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_add_transaction)
        setupToolbar(binding.toolbar)
        // Reads the login flag with a default of false. finish() does not return from onCreate, so
        // the presenter is still attached and the listeners set before the activity goes.
        val isLoggedIn: Boolean? = Hawk.get("isLoggedIn", false)
        if (isLoggedIn == false)
            finish()
        // Must run before setupListeners, because that method calls loadContacts on the presenter
        // first.
        presenter.attachView(this)
        setupListeners()
    }

    override val context: Context get() {
        return this
    }

    override fun contextOrThrow(): Context = this

    // Nothing to do here: onCreate calls setupListeners itself once the presenter is attached.
    override fun onViewAttached() {}

    /**
     * selectedContactsAdapter is only assigned at the end of this method. The click lambdas above
     * it only read it when they fire, and by then it is set.
     */
    fun setupListeners() {

        presenter.loadContacts()

        // The three split radio buttons form one group by unchecking each other by hand. "Do not
        // split" opens no dialog: it asks the presenter for the member list straight away, using
        // the current payers, the selection plus self, and the amount.
        binding.rBtnDoNotSplit.setOnClickListener {
            binding.rBtnSplitEqually.isChecked = false
            binding.rBtnSplitManually.isChecked = false
            // With no amount, for example an empty box, the tap is undone and a toast is shown
            // instead.
            if (amount != 0.0) {
                members = presenter.buildSplitMembers(payers,selectedContactsAdapter.buildListWithSelf(),amount)
            } else {
                binding.rBtnDoNotSplit.isChecked = false
                showMessage("Please enter amount first")
            }
        }

        binding.rBtnSplitEqually.setOnClickListener {
            binding.rBtnSplitManually.isChecked = false
            binding.rBtnDoNotSplit.isChecked = false
            if (amount != 0.0) {
                showSplitDialog(true)
            } else {
                binding.rBtnSplitEqually.isChecked = false
                showMessage("Please enter amount first")
            }
        }

        binding.ivToolbarBack.setOnClickListener {
            finish()
        }

        binding.rBtnSplitManually.setOnClickListener {
            binding.rBtnSplitEqually.isChecked = false
            binding.rBtnDoNotSplit.isChecked = false
            if (amount != 0.0) {
                showSplitDialog(false)
            } else {
                binding.rBtnSplitManually.isChecked = false
                showMessage("Please enter amount first")
            }
        }

        // Payer choice: rBtnYou opens the payer dialog in single-select mode, and rBtnOpponent
        // opens it in per-person amount mode.
        binding.rBtnYou.setOnClickListener {
            binding.rBtnOpponent.isChecked = false
            showPayerDialog(true)
        }

        binding.rBtnOpponent.setOnClickListener {
            binding.rBtnYou.isChecked = false
            showPayerDialog(false)
        }

        binding.etAmount.addTextWatcher(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                try {
                    // An empty box gives 0.0. Input such as "." throws NumberFormatException, and
                    // `amount` keeps its previous value.
                    amount = if (!s.isNullOrEmpty()) s.toString().toDouble() else 0.0
                } catch (e:NumberFormatException){
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // Needs at least one selected contact. The raw amount text and both lists go to
        // validateSplit, and settleBalances runs only if that returns true. The message may be
        // null.
        binding.btnSendAction.setOnClickListener {
            if (selectedContactsAdapter.contactList.size > 0) {
                if (presenter.validateSplit(binding.etAmount.getText(),payers,members))
                    presenter.settleBalances(payers,members,binding.etMessage.text?.toString())
            } else {
                showMessage("Please add members")
            }

        }

        binding.btnCancelAction.setOnClickListener {
            close()
        }


        // The chip list stays hidden until addContactToSelection adds the first contact. It
        // scrolls horizontally.
        selectedContactsAdapter = SelectedContactsAdapter(this)
        binding.rvSelectedContacts.visibility = View.GONE
        binding.rvSelectedContacts.layoutManager = LinearLayoutManager(this, OrientationHelper.HORIZONTAL,false)
        binding.rvSelectedContacts.adapter = selectedContactsAdapter
    }

    override fun showMessage(message: String) {
        showToast(this,message,Toast.LENGTH_SHORT,false)
    }

    override fun showLoading() {
        showOverlay()
    }

    override fun hideLoading() {
        hideOverlay()
    }

    /**
     * Dispatches on the id of the tapped view: the remove icon on a chip, a number row in the
     * phone-number dialog, or anything else, which is treated as an autocomplete pick and sent to
     * presenter.checkContact.
     */
    override fun onItemClick(view: View, item: Any?) {
        val contact = item as Contact
        if (view.id == R.id.ivRemoveContact){
            // itemCount is read as the adapter reports it at this moment, and the members row
            // hides only at zero. Payers and members are then reset because they were built for
            // the old set of contacts.
            if (selectedContactsAdapter.itemCount == 0)
                binding.llMembers.visibility = View.GONE
            resetPayers()
            resetMembers()
        } else if (view.id == R.id.tvNumber){
            dialog?.dismiss()
            addContactToSelection(contact)
        } else {
            val phoneNumber = contact.phoneNumber
            Logger.i(phoneNumber?.toString() + "  " + contact.id)
            // A new Contact is built from the tapped one, and that one goes to the presenter.
            val selectedContact = Contact(contact)
            presenter.checkContact(selectedContact)
        }
    }


    /**
     * Both ways out use the slide-down exit animation with no enter animation.
     */
    override fun close() {
        finish()
        overridePendingTransition(0,R.anim.slide_down_bottom)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0,R.anim.slide_down_bottom)
    }

    override fun setContacts(contacts: ArrayList<Contact>) {
        Logger.i("Setting up auto complete")
        // The activity is also the click listener for the autocomplete rows, so picks arrive in
        // onItemClick.
        binding.tvSearchContact.setAdapter(ContactListAdapter(this,R.id.tvContactName, contacts,this))
    }

    override fun onContactSelected(contact: Contact) {
        // A contact with a null number list counts as size 0 and is added directly. With two or
        // more numbers, the user picks one first in a dialog.
        if (contact.phoneNumber?.size?:0 > 1){
            showPhoneNumberDialog(contact)
        } else {
            addContactToSelection(contact)
        }
    }

    private fun showPhoneNumberDialog(contact: Contact) {
        val promptsView = LayoutInflater.from(this).inflate(R.layout.list_with_header,null)
        promptsView.findViewById<TextView>(R.id.tvHeading).text = contact.name
        promptsView.findViewById<TextView>(R.id.tvMessage).text = "The number you select will be used to create the transactions"
        val rvList = promptsView.findViewById<RecyclerView>(R.id.rvList)
        val adapter = PhoneNumberAdapter(contact,this)
        rvList.layoutManager = LinearLayoutManager(this)
        rvList.adapter = adapter
        dialog = AlertDialog.Builder(this)
                .setView(promptsView)
                .create()
        dialog?.show()
    }

    /**
     * A contact already in the selection is refused with a toast. Adding one clears the search box
     * and shows the chip list and the members row.
     */
    private fun addContactToSelection(contact: Contact) {
        if (selectedContactsAdapter.containsContact(contact)){
            showMessage("This contact is already selected")
        } else {
            binding.tvSearchContact.text = null
            binding.rvSelectedContacts.visibility = View.VISIBLE
            binding.llMembers.visibility = View.VISIBLE
            selectedContactsAdapter.addContact(contact)
            binding.rvSelectedContacts.smoothScrollToPosition(0)
            // "Do not split" is offered only for one contact and one payer. Otherwise it is
            // hidden, and any members it produced are cleared so no stale no-split list stays
            // behind.
            if (selectedContactsAdapter.itemCount == 1 && payers.size == 1) {
                binding.llRadioNoSplit.visibility = View.VISIBLE
            } else{
                if (binding.rBtnDoNotSplit.isChecked) {
                    members.clear()
                }
                binding.rBtnDoNotSplit.isChecked = false
                binding.llRadioNoSplit.visibility = View.GONE
            }
        }
    }

    /**
     * Edits a local totalAmount copy. `amount` and `payers` change only when Done passes its
     * checks. In single mode, a payer list left over from per-person entry (more than one payer)
     * is dropped before the list is built.
     */
    private fun showPayerDialog(isSinglePayer: Boolean) {
        val dialogBinding : GroupMemberSelectionDialogBinding = DataBindingUtil.inflate(LayoutInflater.from(applicationContext),R.layout.dialog_group_member_selection,null,false)
        var adapter: MemberSelectAdapter

        var totalAmount = amount
        if (isSinglePayer){
            if (payers.size>1)
                payers.clear()
            val list = presenter.buildMembers(payers,selectedContactsAdapter.buildListWithSelf())
            adapter = MemberSelectAdapter(list)

            dialogBinding.tvSubtitle.text = "SELECT PAYER"
            dialogBinding.tvFooter.visibility = View.GONE
            adapter.setSelectable(true)
        } else {
            if (payers.size<1)
                payers.clear()
            val list = presenter.buildMembers(payers,selectedContactsAdapter.buildListWithSelf())
            adapter = MemberSelectAdapter(list)

            dialogBinding.tvSubtitle.text = "ENTER AMOUNT FOR INDIVIDUAL PERSON"
            if (totalAmount == 0.0){
                dialogBinding.tvFooter.visibility = View.GONE
            } else {
                dialogBinding.tvFooter.visibility = View.VISIBLE
                // The footer shows what is left to assign: for example, a total of 100 with 40
                // entered reads as 60 of 100 left, in the format that formatCurrencyWithSign
                // gives.
                dialogBinding.tvFooter.text = (totalAmount - adapter.getTotalAmount()).formatCurrencyWithSign() + " of " + totalAmount.formatCurrencyWithSign()  + " left"
            }
            adapter.setSelectable(false)
        }

        adapter.setMemberSelectionListener(object : MemberSelectAdapter.MemberSelectionListener{
            // In single mode, checking a member gives that member the whole total. In per-person
            // mode, each amount edit refreshes the remaining-amount footer, unless the total is 0.
            override fun onMemberChecked(member: MemberAmountLocal) {
               if (isSinglePayer) {
                   member.isChecked = true
                   member.amount = totalAmount
                   adapter.updateMember(member)
               }
            }

            override fun onAmountChanged(newAmount: Double) {
               if (!isSinglePayer) {
                   if (totalAmount != 0.0) {
                       dialogBinding.tvFooter.text = (totalAmount - adapter.getTotalAmount()).formatCurrencyWithSign() + " of " + totalAmount.formatCurrencyWithSign()  + " left"
                   }
               }
            }

        })



        dialogBinding.rvMembers.layoutManager = LinearLayoutManager(applicationContext)


        dialogBinding.rvMembers.adapter = adapter
        dialogBinding.tvAmountCurrency.text = Hawk.get("currency")
        // Added before the setText below, so setting the initial text runs this watcher too. That
        // sets totalAmount, the length filter and, in single mode, the adapter's limit.
        dialogBinding.etAmountTitle.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // One extra character is allowed for the decimal point
                if (s != null && s.contains(".")) {
                    dialogBinding.etAmountTitle.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(9))
                } else {
                    dialogBinding.etAmountTitle.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
                }
                if (s != null) {
                    // `amount` of 0.0 is set as the text "0.0". When the field is not focused, it
                    // is blanked instead, which runs this watcher again with empty text and
                    // totalAmount 0.0.
                    if (s.toString() == "0.0") {
                        if (!dialogBinding.etAmountTitle.isFocused)
                            dialogBinding.etAmountTitle.text = null
                    }
                }
                try {
                    totalAmount = if (!s.isNullOrEmpty()) s.toString().toDouble() else 0.0
                } catch (e:NumberFormatException) {
                    e.printStackTrace()
                }
                if (isSinglePayer){
                    // In single mode, the total is handed to the adapter as its amount limit.
                    adapter.setAmountLimit(totalAmount)
                } else {
                    if (totalAmount == 0.0){
                        dialogBinding.tvFooter.visibility = View.GONE
                    }else {
                        dialogBinding.tvFooter.visibility = View.VISIBLE
                        dialogBinding.tvFooter.text = (totalAmount - adapter.getTotalAmount()).formatCurrencyWithSign() + " of " + totalAmount.formatCurrencyWithSign() + " left"
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        dialogBinding.etAmountTitle.setText(amount.toString())

        // The dialog cannot be cancelled by tapping outside. Cancel unchecks both payer buttons
        // only if no payers were saved earlier, so a button never stays checked with nothing
        // behind it.
        val builder = AlertDialog.Builder(this, R.style.AppDialog)
                .setView(dialogBinding.root).setCancelable(false)
                .setNegativeButton("Cancel") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    if (payers.size == 0) {
                        binding.rBtnOpponent.isChecked = false
                        binding.rBtnYou.isChecked = false
                    }

                }
                .setPositiveButton("Done", null)
        // Done gets a null listener here, and its real handler is attached once the dialog is
        // shown. Without that, AlertDialog would close the dialog on every tap, even when the
        // checks fail.
        val dialog = builder.create()
        dialog.setOnShowListener(DialogInterface.OnShowListener {

            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

            button.setOnClickListener {
                // Single mode needs a non-zero total and at least one selected payer. Setting the
                // main amount box also runs its watcher, so `amount` is parsed again from that
                // text.
                if (isSinglePayer) {
                    if (totalAmount != 0.0){
                        payers = adapter.getSelectedMembers()
                        if (payers.size == 0) {
                            showMessage("Please select a payer")
                            return@setOnClickListener
                        }
                        dialog.dismiss()
                        amount = totalAmount
                        for (payer in payers){
                            Logger.v(payer.uid + "   " + payer.amount)
                        }
                        binding.etAmount.setText(amount.toString())
                    } else {
                        showMessage("Please enter amount")
                    }

                } else {
                    // If the total was left blank but amounts were entered, the sum becomes the
                    // total: 0 total with 30 and 20 entered gives 50, which then passes. The
                    // 0.0001 tolerance absorbs floating-point error, since 0.1 + 0.2 is not
                    // exactly 0.3 as a Double.
                    if (totalAmount == 0.0 && adapter.getTotalAmount()!=0.0)
                        totalAmount = adapter.getTotalAmount()
                    // The total and the sum of payer amounts must agree within 0.0001
                    // before the dialog closes.
                    if (Math.abs(totalAmount - adapter.getTotalAmount()) < 0.0001){

                        dialog.dismiss()
                        payers = adapter.getSelectedMembers()
                        amount = totalAmount
                        for (payer in payers){
                            Logger.v(payer.uid + "   " + payer.amount)
                        }
                        binding.etAmount.setText(amount.toString())
                    } else {
                        showMessage("Your individual payer sum does not equal the total amount")
                    }
                }


                // Runs after either branch, even when a check failed and the dialog is still open.
                // It applies the same "do not split" rule as addContactToSelection.
                if (payers.size == 1 && selectedContactsAdapter.itemCount == 1) {
                    binding.llRadioNoSplit.visibility = View.VISIBLE
                } else{
                    if (binding.rBtnDoNotSplit.isChecked) {
                        members.clear()
                    }
                    binding.rBtnDoNotSplit.isChecked = false
                    binding.llRadioNoSplit.visibility = View.GONE
                }
            }


        })
        dialog.show()
    }

    /**
     * The total box is shown but disabled, so the split always uses the current `amount`. The list
     * is built from the existing `members`, so it passes through the previous split to
     * buildMembers.
     */
    private fun showSplitDialog(isEqualSplit: Boolean) {
        val dialogBinding : GroupMemberSelectionDialogBinding = DataBindingUtil.inflate(LayoutInflater.from(applicationContext),R.layout.dialog_group_member_selection,null,false)

        var totalAmount = amount
        val list = presenter.buildMembers(members,selectedContactsAdapter.buildListWithSelf())
        val adapter: MemberSelectAdapter = MemberSelectAdapter(list)

        if (isEqualSplit){

            dialogBinding.tvSubtitle.text = "SPLIT EQUALLY BETWEEN"
            adapter.setSelectable(true)
            // If a split already exists, its size becomes the selected count. Otherwise every
            // member is selected. The footer shows total divided by count: 90 over 3 shows 30
            // each.
            if (members.size>0) {
                adapter.setSelectedCount(members.size)
                dialogBinding.tvFooter.text = "Each person's split is " + (totalAmount / adapter.getSelectedCount()).formatCurrencyWithSign()
                dialogBinding.tvFooter.visibility = View.VISIBLE
            } else {
                adapter.selectAll()
                dialogBinding.tvFooter.text = "Each person's split is " + (totalAmount / adapter.getSelectedCount()).formatCurrencyWithSign()
                dialogBinding.tvFooter.visibility = View.VISIBLE
                dialogBinding.tvSelect.text = "CLEAR"
            }
            dialogBinding.tvSelect.visibility = View.VISIBLE
            // The toggle label follows the count: "CLEAR" while anyone is selected, and "SELECT
            // ALL" when no one is.
            if (adapter.getSelectedCount() != 0) {
                dialogBinding.tvSelect.text = "CLEAR"
            } else {
                dialogBinding.tvSelect.text = "SELECT ALL"
            }
            dialogBinding.tvSelect.setOnClickListener{
                // Clearing hides the per-person footer, because no one is left to divide by.
                // Selecting all shows it again with the new count.
                if (adapter.getSelectedCount() != 0) {
                    adapter.clearSelection()
                    dialogBinding.tvFooter.visibility = View.GONE
                    dialogBinding.tvSelect.text = "SELECT ALL"
                } else {
                    adapter.selectAll()
                    dialogBinding.tvFooter.text = "Each person's split is " +  (totalAmount / adapter.getSelectedCount()).formatCurrencyWithSign()
                    dialogBinding.tvFooter.visibility = View.VISIBLE
                    dialogBinding.tvSelect.text = "CLEAR"
                }
            }
        } else {
            dialogBinding.tvSubtitle.text = "ENTER AMOUNT FOR INDIVIDUAL PERSON"
            // Manual mode starts the footer at the total minus whatever the adapter already holds.
            dialogBinding.tvFooter.text = (totalAmount - adapter.getTotalAmount()).formatCurrencyWithSign() + " of " + totalAmount.formatCurrencyWithSign()  + " left"
            adapter.setSelectable(false)
        }

        adapter.setMemberSelectionListener(object : MemberSelectAdapter.MemberSelectionListener{
            override fun onMemberChecked(member: MemberAmountLocal) {
                if (isEqualSplit) {
                    // Double divided by an Int of 0 gives Infinity rather than throwing, so with
                    // no one selected the footer is hidden instead.
                    if (adapter.getSelectedCount() != 0) {
                        dialogBinding.tvFooter.text = "Each person's split is " + (totalAmount / adapter.getSelectedCount()).formatCurrencyWithSign()
                        dialogBinding.tvFooter.visibility = View.VISIBLE
                        dialogBinding.tvSelect.text = "CLEAR"
                    } else {
                        dialogBinding.tvFooter.visibility = View.GONE
                        dialogBinding.tvSelect.text = "SELECT ALL"
                    }
                }
            }

            override fun onAmountChanged(newAmount: Double) {
                // Manual mode refreshes the remaining amount after every edit. Equal mode ignores
                // amount edits.
                if (!isEqualSplit) {
                    dialogBinding.tvFooter.text = (totalAmount - adapter.getTotalAmount()).formatCurrencyWithSign() + " of " + totalAmount.formatCurrencyWithSign() + " left"
                }
            }

        })
        dialogBinding.rvMembers.layoutManager = LinearLayoutManager(applicationContext)


        dialogBinding.rvMembers.adapter = adapter
        dialogBinding.tvAmountCurrency.text = Hawk.get("currency")
        dialogBinding.etAmountTitle.setText(amount.toString())
        // Added after the setText above, so this watcher does not run for the initial text. It
        // only swaps the length filter.
        dialogBinding.etAmountTitle.isEnabled = false
        dialogBinding.etAmountTitle.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // One extra character is allowed for the decimal point
                if (s != null && s.contains(".")) {
                    // The limit is 8 characters without a decimal point, and 9 with one.
                    dialogBinding.etAmountTitle.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(9))
                } else {
                    dialogBinding.etAmountTitle.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // Cancel unchecks both split buttons only when no split was saved earlier.
        val builder = AlertDialog.Builder(this, R.style.AppDialog)
                .setView(dialogBinding.root).setCancelable(false)
                .setNegativeButton("Cancel") { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    if (members.size == 0) {
                        binding.rBtnSplitEqually.isChecked = false
                        binding.rBtnSplitManually.isChecked = false
                    }
                }
                .setPositiveButton("Done", null)
        val dialog = builder.create()
        dialog.setOnShowListener(DialogInterface.OnShowListener {

            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)

            // As in the payer dialog, this handler replaces the default Done behaviour, so failed
            // checks keep the dialog open.
            button.setOnClickListener {
                if (isEqualSplit) {
                    if (adapter.getSelectedCount() == 0) {
                        showMessage("Please select members")
                        return@setOnClickListener
                    }
                    // Equal mode needs at least one selected member. The adapter then builds the
                    // member list from the total.
                    members = adapter.getSplitMembers(totalAmount)
                    dialog.dismiss()
                    for (member in members){
                        Logger.v(member.uid + "   " + member.amount)
                    }
                } else {
                    // A manual split needs some amounts entered, and their sum must nearly equal
                    // the total.
                    if (adapter.getTotalAmount() != 0.0){
                        // Same 0.0001 tolerance as the payer dialog, with `totalAmount` fixed to
                        // `amount` because the total box is disabled.
                        if (Math.abs(totalAmount - adapter.getTotalAmount()) < 0.0001){
                            dialog.dismiss()
                            members = adapter.getSelectedMembers()
                            for (member in members){
                                Logger.v(member.uid + "   " + member.amount)
                            }
                        } else {
                            showMessage("Your individual member sum does not equal the total amount")
                        }

                    } else {
                        showMessage("Please enter split amounts")
                    }
                }
            }


        })
        dialog.show()
    }

    /**
     * Called when a contact is removed. Clears the payers and unchecks both payer buttons, so a
     * payer choice is made again for the new contact set.
     */
    private fun resetPayers() {
        payers.clear()
        binding.rBtnYou.isChecked = false
        binding.rBtnOpponent.isChecked = false
    }

    /**
     * Clears the split and unchecks all three split buttons, including "do not split".
     */
    private fun resetMembers() {
        members.clear()
        binding.rBtnDoNotSplit.isChecked = false
        binding.rBtnSplitEqually.isChecked = false
        binding.rBtnSplitManually.isChecked = false
    }

}
