/*
 * Runs a phone-number login screen in which a begin panel slides away to reveal a form for name
 * and number. Submitting the form asks the presenter to send an SMS code. The verification
 * callbacks then switch the form into OTP mode and install a button handler and a text watcher,
 * and each of these builds a credential from the verification ID and the entered code. After
 * sign-in, the users node is searched by the formatted number: a match is rewritten with the new
 * account's identity, otherwise a new user and a support chat are created, and both paths open
 * SplashActivity. The country fields, name and phone number are state shared by the country picker
 * result, the submit handlers and the user-record code. resetLoginForm binds the request handlers,
 * so it runs in setupViews before the form can be used.
 */
package com.oblenia.quickwallet.user.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator

import android.widget.Toast
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseActivity
import com.oblenia.quickwallet.base.BaseFragment
import com.oblenia.quickwallet.data.localModels.CountryCode
import com.oblenia.quickwallet.data.models.User
import com.oblenia.quickwallet.databinding.LoginFragmentBinding
import com.oblenia.quickwallet.user.login.country.SelectCountryActivity
import com.oblenia.quickwallet.utils.createChat
import com.oblenia.quickwallet.utils.createChatMessage
import com.oblenia.quickwallet.utils.createUser
import com.oblenia.quickwallet.utils.formatPhoneNumber
import com.oblenia.quickwallet.utils.getChatsRef
import com.oblenia.quickwallet.utils.getConnectionRef
import com.oblenia.quickwallet.utils.getUsersRef
import com.oblenia.quickwallet.utils.inflateBinding
import com.oblenia.quickwallet.utils.saveChatNumber
import com.oblenia.quickwallet.utils.sendMessage

class LoginFragment : BaseFragment(), LoginView {
    /**
     * Dialling prefix put in front of the typed number when an OTP is requested; it is replaced by
     * the country picker result.
     */
    var numberPrefix : String = "+91"
        private set

    /**
     * Currency symbol shown in the form and stored in Hawk under "currency" on each OTP request.
     */
    var currency : String = "\u20b9"
        private set

    /**
     * Passed to the presenter when login begins and stored under "CCBucket"; the defaults here
     * match the India label set in setupViews.
     */
    var currencyBucket : String = "inr"
        private set

    /**
     * Filled from the name field only after sign-in succeeds, then used for the profile update and
     * the user record.
     */
    var name : String = ""

    /**
     * Full number with prefix: prefix "+91" and typed "98765" give "+9198765". It is formatted
     * with countryCode before the user lookup or creation.
     */
    var phoneNumber : String = ""

    /**
     * Country code used to format the number, stored on the user record and saved under "CC".
     */
    var countryCode : String = "IN"
        private set

    /**
     * Kept so resetLoginForm can detach the watcher added in onCodeSent; it stays null until a
     * code has been sent.
     */
    var otpTextWatcher : TextWatcher? = null

    /**
     * True while the begin panel is on screen; showLoginInput clears it and showBeginScreen sets
     * it again.
     */
    var loginShown: Boolean = true
        private set

    fun isLoginShown() = loginShown

    /**
     * Gets this fragment as its view in onActivityCreated.
     */
    val loginPresenter = LoginPresenter()

    lateinit var binding: LoginFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = container.inflateBinding(R.layout.fragment_login)
        binding.root.tag = 3
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Adds a persistent listener on the connection reference that logs every value it reports.
        attachDatabaseLogger()
        loginPresenter.attachView(this)
    }

    override fun setupViews() {
        // The token is only written to the log.
        val token = FirebaseInstanceId.getInstance().token
        Logger.d("Firebase token: $token")
        // Puts the form into its request-OTP state and binds its handlers before the user can
        // reach it.
        resetLoginForm()
        // Starting login tells the presenter the current currency bucket, then slides the form in.
        binding.loginStartButton.setOnClickListener {
            loginPresenter.onBeginLogin(currencyBucket, getViewContext())
            showLoginInput()
        }
        // Default country label; onActivityResult replaces it with the name of the chosen country.
        binding.tvCountry.text = "India"
    }

    /**
     * Registers this fragment as the back interceptor on every resume; the cast requires the host
     * to be a BaseActivity.
     */
    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).setBackInterceptor(this)
    }

    override fun showMessage(message: String) {
        showToast(getViewContext(), message, Toast.LENGTH_SHORT, false)
    }

    /**
     * Left empty; the loader is driven through showLoader and hideLoader instead.
     */
    override fun onLoadingStarted() {
    }

    override fun onLoadingStopped() {
    }

    /**
     * Signs in with a phone credential and, on success, links the account to a user record found
     * by number. The completion listener is scoped to the activity, so the activity must be
     * attached when this is called.
     */
    private fun signInWithCredential(credential: PhoneAuthCredential) {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(activity!!, object: OnCompleteListener<AuthResult> {
            override fun onComplete(task: Task<AuthResult>) {
                if (task.isSuccessful) {
                    Logger.d("signInWithCredential:success")
                    val user = task.result.user

                    // The name is read here, after sign-in, not when the OTP was requested.
                    name = binding.etName.text.toString()
                    val profileUpdates = UserProfileChangeRequest.Builder().setDisplayName(name).build()
                    // The profile update is started without waiting for its result.
                    user.updateProfile(profileUpdates)

                    val firebaseDatabase = FirebaseDatabase.getInstance()

                    // Handles the one-time query for users whose number equals the formatted
                    // number.
                    val postListener = object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot?) {
                            // A null snapshot is treated as a connection problem; only the message
                            // is shown.
                            if (dataSnapshot != null) {
                                if (dataSnapshot.exists()) {
                                    for (dataSnapshotChild in dataSnapshot.children) {
                                        // Each child is parsed as a User. Its existing uid is
                                        // kept, so the record is written back under the same key
                                        // with the new Firebase id.
                                        val tempUser =  dataSnapshotChild.getValue(User::class.java)
                                        Logger.i("Found user ${tempUser?.name}")
                                        // Turns the matched temporary record into this account's
                                        // permanent user.
                                        tempUser?.firebaseId = user.uid
                                        tempUser?.isTempUser = false
                                        tempUser?.name = name
                                        tempUser?.number = phoneNumber.formatPhoneNumber(countryCode).trim()
                                        tempUser?.countryCode = countryCode
                                        // The device ID is read from Hawk under "UserDeviceID".
                                        tempUser?.deviceId = Hawk.get<String>("UserDeviceID")
                                        tempUser?.saveDefaultUser()
                                        firebaseDatabase.getUsersRef().child(tempUser?.uid).setValue(tempUser)

                                        // Marks the session as logged in, hands over to
                                        // SplashActivity and closes this activity.
                                        Hawk.put("isLoggedIn", true)
                                        getViewContext().startActivity(Intent(getViewContext(), SplashActivity::class.java))
                                        activity?.finish()
                                        hideLoader()
                                        // Only the first matching user is used
                                        return
                                    }
                                } else {
                                    Logger.i("Creating user: empty results")
                                    // No record matched, so a new user is built from the formatted
                                    // number, name, auth uid and country code; the result is
                                    // assumed non-null.
                                    val newUser = firebaseDatabase.createUser(phoneNumber.formatPhoneNumber(countryCode), name,
                                            user.uid, countryCode)
                                    newUser!!.saveDefaultUser()
                                    // The support chat reads "UserNumber" and "uid" from Hawk, so
                                    // those keys must already hold this user's values.
                                    createSupportChat(firebaseDatabase)
                                    Hawk.put("isLoggedIn", true)
                                    getViewContext().startActivity(Intent(getViewContext(), SplashActivity::class.java))
                                    activity?.finish()
                                    hideLoader()
                                }
                            } else {
                                showMessage("Please make sure you are connected to the internet")
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError?) {
                            Logger.wtf("Cancelled get user")
                            showMessage("Please make sure you are connected to the internet")
                        }
                    }
                    // Formatted and trimmed number used as the exact-match key in the query below.
                    val userNumber = phoneNumber.formatPhoneNumber(countryCode).trim()
                    Logger.i(userNumber)
                    // When offline, the lookup is skipped and the form is reset, even though
                    // sign-in already succeeded.
                    if (QuickSplitApplication.ConnectivityChecker.isNetworkAvailable()) {
                        // Exact match on the stored number
                        firebaseDatabase.getUsersRef()
                                .orderByChild("number")
                                .equalTo(userNumber)
                                .addListenerForSingleValueEvent(postListener)
                    } else {
                        hideLoader()
                        resetLoginForm()
                        showMessage("Please make sure you are connected to the internet and try again")
                    }

                } else {
                    Logger.w("signInWithCredential:failure", task.exception)
                    // Any failure resets the form and hides the loader; an invalid OTP also says so.
                    if (task.exception is FirebaseAuthInvalidCredentialsException) {
                        showMessage("Invalid OTP entered")
                    }
                    resetLoginForm()
                    hideLoader()
                }
            }
        })
    }

    /**
     * Applies the country chosen in SelectCountryActivity; other results and a null intent are
     * ignored. All four country fields change together, so the prefix, currency and bucket saved
     * on the next OTP request match the country shown.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK &&
                requestCode == SelectCountryActivity.REQUEST_CODE) {
            if (intent != null) {
                // The result must carry a CountryCode under "extra_cc".
                val countryCodeResult = intent.getParcelableExtra<CountryCode>("extra_cc")
                countryCode = countryCodeResult.countryCode
                numberPrefix = countryCodeResult.numberPrefix
                currency = countryCodeResult.currency
                currencyBucket = countryCodeResult.currencyBucket
                Logger.i("$countryCode ::: $numberPrefix ::: $currency")
                binding.tvCountryCode.text = numberPrefix
                binding.codeText.text = numberPrefix
                binding.tvCountry.text = countryCodeResult.countryName
                binding.currencyText.text = currency
            }
        }
    }

    /**
     * Over 250 ms, slides the begin panel left by its own width and brings the form in from the
     * right, while enlarging the image. With a width of 1080, the panel moves to -1080 and the
     * form moves from 1080 to 1.
     */
    private fun showLoginInput() {
        binding.rlBegin.animate().translationX(-1f * binding.rlBegin.width).withEndAction {
            binding.rlBegin.visibility = View.GONE
        }.setDuration(250).start()
        binding.rlLoginInput.visibility = View.VISIBLE
        binding.rlLoginInput.translationX = binding.rlBegin.width.toFloat()
        binding.rlLoginInput.animate().translationX(1f).setDuration(250)
                .setInterpolator(AccelerateDecelerateInterpolator()).start()
        binding.onboardImage.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250)
                .setInterpolator(AccelerateDecelerateInterpolator()).start()
        loginShown = false
    }

    /**
     * Reverses showLoginInput and also resets the form, which drops any OTP flow still in
     * progress.
     */
    fun showBeginScreen() {
        binding.rlBegin.visibility = View.VISIBLE
        binding.rlBegin.animate().translationX(1f).setDuration(250)
                .setInterpolator(AccelerateDecelerateInterpolator()).start()
        binding.rlLoginInput.animate().translationX(binding.rlLoginInput.width.toFloat())
                .withEndAction {
                    binding.rlLoginInput.visibility = View.GONE
                }.setDuration(250).start()
        binding.onboardImage.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250)
                .setInterpolator(AccelerateDecelerateInterpolator()).start()
        resetLoginForm()

        loginShown = true
    }

    /**
     * Returns the form to its request-OTP state: the name and country inputs are enabled again,
     * the OTP views are hidden, the button is relabelled and its animation reverted, and the
     * watcher from the last onCodeSent is detached before the OTP field is cleared.
     */
    private fun resetLoginForm() {
        binding.tvCountryCode.setOnClickListener {
            val intent = Intent(getViewContext(), SelectCountryActivity::class.java)

            activity?.overridePendingTransition(R.anim.slide_up_bottom, 0)

            startActivityForResult(intent, SelectCountryActivity.REQUEST_CODE)
        }

        binding.tvAddName.visibility = View.VISIBLE
        binding.etName.visibility = View.VISIBLE
        binding.etPhoneNumber.isFocusable = true
        binding.etPhoneNumber.isFocusableInTouchMode = true
        binding.etName.isFocusableInTouchMode = true
        binding.etName.isFocusable = true

        binding.tvOTP.visibility = View.GONE
        binding.etOTP.visibility = View.GONE
        binding.tvResendOTP.visibility = View.GONE
        // A new timer is made on each reset and started when an OTP is requested; 15 s later it
        // shows the resend link. onTick does nothing, so the 1 ms interval has no effect.
        val finishedCountDownTimer = object : CountDownTimer(15000, 1) {
            override fun onTick(millis: Long) {

            }

            override fun onFinish() {
                binding.tvResendOTP.visibility = View.VISIBLE
                // Resend repeats the submit button's request steps and hides the link. The delayed
                // task below runs 25 s later whatever the outcome, replacing the link text with a
                // connection message and removing its click handler.
                binding.tvResendOTP.setOnClickListener {
                    if (isNetworkConnected()) {
                        if (binding.etName.text.isNullOrEmpty() ||
                                binding.etPhoneNumber.text.isNullOrEmpty()) {
                            showMessage("Please enter number and name")
                        } else {
                            binding.btnSubmit.startAnimation()
                            binding.etPhoneNumber.isFocusable = false
                            binding.tvCountryCode.setClickable(false)
                            binding.etName.isFocusable = false
                            phoneNumber = numberPrefix + binding.etPhoneNumber.text
                            loginPresenter.verifyPhoneNumber(phoneNumber, activity as BaseActivity, verificationCallbacks)
                            Hawk.put("currency", currency)
                            Hawk.put("CC", countryCode)
                            Hawk.put("CCBucket", currencyBucket)
                            binding.tvResendOTP.visibility = View.GONE
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                binding.tvResendOTP.text = "Please check your internet connection and try again"
                                binding.tvResendOTP.visibility = View.VISIBLE
                                binding.tvResendOTP.setOnClickListener(null)
                            }, 25000)
                        }
                    } else {
                        showMessage("Connect to the internet and try again")
                    }
                }
            }
        }

        // Request mode: the button gets its first label and handler here, and onCodeSent later
        // replaces both.
        binding.btnSubmit.text = "Request OTP"
        binding.btnSubmit.revertAnimation()
        // Checks both fields, locks them, builds the full number and asks the presenter to send a
        // code with verificationCallbacks. It then stores the country settings in Hawk and starts
        // the resend timer.
        binding.btnSubmit.setOnClickListener {
            if (isNetworkConnected()) {
                if (binding.etName.text.isNullOrEmpty() ||
                        binding.etPhoneNumber.text.isNullOrEmpty()) {
                    showMessage("Please enter number and name")
                } else {
                    binding.btnSubmit.startAnimation()
                    binding.etPhoneNumber.isFocusable = false
                    binding.tvCountryCode.setClickable(false)
                    binding.etName.isFocusable = false
                    phoneNumber = numberPrefix + binding.etPhoneNumber.text
                    loginPresenter.verifyPhoneNumber(phoneNumber, activity as BaseActivity, verificationCallbacks)
                    Hawk.put("currency", currency)
                    Hawk.put("CC", countryCode)
                    Hawk.put("CCBucket", currencyBucket)
                    finishedCountDownTimer.start()
                }
            } else {
                showMessage("Connect to the internet and try again")
            }
        }
        binding.etOTP.removeTextChangedListener(otpTextWatcher)
        binding.etOTP.setText(null)

        // A second way into the country picker, without the slide-up transition that tvCountryCode
        // uses.
        binding.countryLayout.setOnClickListener {
            val intent = Intent(getViewContext(), SelectCountryActivity::class.java)
            startActivityForResult(intent, SelectCountryActivity.REQUEST_CODE)
        }
    }

    /**
     * Receives the outcome of the phone verification requested through the presenter. It is
     * created with the fragment, so it exists before any request is made.
     */
    private val verificationCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        override fun onVerificationCompleted(credential: PhoneAuthCredential?) {
            // Instant verification gives a credential without an SMS code: it signs in as it is.
            if (credential != null && credential.smsCode == null) {
                showLoader()
                signInWithCredential(credential)
                return
            }
            // Otherwise the auto-retrieved SMS code goes into the OTP field. If the watcher from
            // onCodeSent is attached, a six-character code starts sign-in.
            binding.etOTP.setText(credential?.smsCode)
        }

        // Unlocks the inputs and reverts the button so the user can retry; the type checks below
        // take no further action.
        override fun onVerificationFailed(e: FirebaseException?) {
            Logger.w("onVerificationFailed " + e?.message)
            showMessage("Verification failed")

            if (e is FirebaseAuthInvalidCredentialsException) {
                // Invalid request
            } else if (e is FirebaseTooManyRequestsException) {
                // The SMS quota for the project has been exceeded
            }

            binding.etPhoneNumber.isFocusableInTouchMode = true
            binding.etPhoneNumber.isClickable = true
            binding.etName.isFocusableInTouchMode = true
            binding.tvCountryCode.isClickable = true
            binding.btnSubmit.revertAnimation()
        }

        // Switches to OTP mode: hides the name inputs, shows the OTP field, relabels the button
        // once its revert animation ends, and rebinds the button to sign in with this
        // verificationId.
        override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
            Logger.d("onCodeSent:$verificationId")
            binding.tvAddName.visibility = View.GONE
            binding.etName.visibility = View.GONE
            binding.etPhoneNumber.isClickable = false
            binding.tvCountryCode.isClickable = false
            binding.tvOTP.visibility = View.VISIBLE
            binding.etOTP.visibility = View.VISIBLE
            binding.btnSubmit.revertAnimation(object : br.com.simplepass.loading_button_lib.interfaces.OnAnimationEndListener {
                override fun onAnimationEnd() {
                    binding.btnSubmit.text = "Submit OTP"
                }
            })
            showMessage("You will receive an OTP")
            // Replaces the request-OTP handler; the next resetLoginForm puts it back.
            binding.btnSubmit.setOnClickListener {
                if (isNetworkConnected()) {
                    if (binding.etOTP.text.isNullOrEmpty()) {
                        showMessage("Please enter OTP")
                    } else {
                        showLoader()
                        val credential = PhoneAuthProvider.getCredential(verificationId, binding.etOTP.text.toString())
                        signInWithCredential(credential)
                    }
                } else {
                    showMessage("Connect to the internet and try again")
                }
            }
            // Signs in as soon as the field holds exactly six characters, for example when the
            // sixth digit of 123456 is typed; codes of any other length must be sent with the
            // button.
            otpTextWatcher = object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                }

                override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                    if (charSequence != null && charSequence.length == 6) {
                        if (isNetworkConnected()) {
                            showLoader()
                            val credential = PhoneAuthProvider.getCredential(verificationId, binding.etOTP.text.toString())

                            signInWithCredential(credential)
                        } else {
                            showMessage("Connect to the internet and try again")
                        }
                    }
                }

                override fun afterTextChanged(editable: Editable?) {
                }
            }
            // Only the newest watcher is held in otpTextWatcher, and that is the one
            // resetLoginForm detaches.
            binding.etOTP.addTextChangedListener(otpTextWatcher)
        }
    }

    /**
     * Tells the base class this screen needs no internet; the handlers check connectivity
     * themselves.
     */
    override fun isInternetRequired(): Boolean = false

    private fun attachDatabaseLogger() {
        val firebaseDatabase = FirebaseDatabase.getInstance()

        firebaseDatabase.getConnectionRef().addValueEventListener(DataSnapshotLogger())
    }

    /**
     * Creates a chat with a fixed support user, records the chat under each side's number and
     * fills it with starter messages.
     */
    private fun createSupportChat(firebaseDatabase: FirebaseDatabase) {
        val user = User()
        user.uid = "infoquicksplit"
        user.name = "QuickSplit Support"
        user.number = "support@mail.example"
        // createChat must return a chat here; a null result throws.
        val chat = firebaseDatabase.createChat(user)!!
        // Stores the chat for the support uid against this user's saved number, and for this
        // user's saved uid against the support number.
        firebaseDatabase.saveChatNumber(user.uid, chat.chatID, Hawk.get<String>("UserNumber"))
        firebaseDatabase.saveChatNumber(Hawk.get<String>("uid"), chat.chatID, user.number)
        addSupportMessages(chat.chatID, firebaseDatabase)
    }

    /**
     * Posts supportMessage1 through supportMessageN from remote config, where N is
     * supportMessageCount; a count of 2 sends two messages, and 0 gives an empty range that sends
     * nothing. Each post also updates the chat's lastUpdate.
     */
    private fun addSupportMessages(chatID: String, firebaseDatabase: FirebaseDatabase) {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val messageCount = firebaseRemoteConfig.getLong("supportMessageCount")
        for (i in 1..messageCount) {
            val supportMessage = firebaseRemoteConfig.getString("supportMessage$i")
            Logger.i("supportMessage$i $supportMessage")
            val chatMessage = createChatMessage(supportMessage, "", "", false)
            if (chatMessage != null) {
                chatMessage.sender = "infoquicksplit"
                firebaseDatabase.sendMessage(chatID, chatMessage)

                // Push update timestamp
                firebaseDatabase.getChatsRef().child(chatID).child("lastUpdate").setValue(System.currentTimeMillis())
            }
        }
    }

    private fun getViewContext() = contextOrThrow()

    /**
     * The loader is shown before every sign-in attempt and hidden on the paths that finish it.
     */
    private fun showLoader() = showProgress()

    private fun hideLoader() = hideProgress()
}
