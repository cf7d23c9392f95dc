/*
 * Hosts the app's main screen: a fragment container that swaps between a dashboard, a friends list
 * and a group list, driven by the bottom tabs, the navigation drawer and the back key. onCreate
 * wires the toolbar, tabs, drawer and floating action menu, schedules sync, may show a rating
 * sheet keyed on a value stored with Hawk, and starts three background downloads of currency
 * images whose URLs come from Firebase Remote Config. The three show methods share one rule: each
 * replaces the container only when a different fragment is there, then adjusts the bars, tab
 * colours and the drawer's checked item. onResume may show a blocking update prompt.
 */
package com.oblenia.quickwallet.home

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v4.view.GravityCompat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.orhanobut.hawk.Hawk
import com.oblenia.quickwallet.QuickSplitApplication
import com.oblenia.quickwallet.R
import com.oblenia.quickwallet.base.BaseActivity
import com.oblenia.quickwallet.contacts.SelectContactActivity
import com.oblenia.quickwallet.dashboard.DashboardFragment
import com.oblenia.quickwallet.databinding.MainBinding
import com.oblenia.quickwallet.home.groups.GroupListFragment
import com.oblenia.quickwallet.transaction.AddTransactionActivity
import com.oblenia.quickwallet.utils.getAccentColor
import com.oblenia.quickwallet.utils.getCurrencyName
import com.oblenia.quickwallet.utils.getSecondaryTextColor
import com.oblenia.quickwallet.utils.scheduleSync
import com.oblenia.quickwallet.utils.setLetterImage
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable

class MainActivity : BaseActivity() {
    /**
     * Set true by showGroups and false by showFriends and showDashboard, so it tracks whether the
     * group list was the last tab opened.
     */
    private var groupsTabActive = false
    /**
     * Holds the three currency download subscriptions; loadCurrencyImages clears it before adding
     * new ones.
     */
    private val disposables = CompositeDisposable()
    /**
     * Assigned in onCreate before any other method touches it, so every listener and show method
     * can rely on it being set.
     */
    lateinit var binding: MainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates the layout and binds its views in one step; all later view access goes through
        // binding rather than findViewById.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)

        //Setup toolbar
        setSupportActionBar(binding.toolbar)

        //set dashboard as default fragment and setup bottom navigation view
        showDashboard()

        setupTabListeners()

        //setup navigation drawer
        setupNavigationDrawer()

        //setup fab events
        setupFabActions()

        //schedule sync
        scheduleSync(applicationContext)

        // Checked on every onCreate, so the rating sheet can reappear whenever the activity is
        // recreated and the stored count still matches the remote threshold.
        showRatingDialog()

        // The currency name is cached under "CCBucket"; only on a miss is it derived from the
        // stored "CC" code and written back. The lambda after the elvis operator is invoked at
        // once, so its last expression becomes the value.
        val currencyName: String = Hawk.get<String>("CCBucket") ?: {
            val cc: String = Hawk.get("CC")
            val currency = getCurrencyName(cc)
            Hawk.put("CCBucket", currency)
            currency
        }()

        //Download currency images
        loadCurrencyImages(currencyName, this)
    }

    override fun onResume() {
        super.onResume()
        // Placed in onResume rather than onCreate so the version check runs again each time the
        // user returns to this screen.
        showUpdateDialog()

        // Clears any connectivity listener that another screen may have registered while it was in
        // front.
        QuickSplitApplication.ConnectivityChecker.setConnectivityListener(null)
    }

    /**
     * Setup listeners for friends and groups tabs
     */
    private fun setupTabListeners() {
        binding.tvFriends.setOnClickListener { showFriends() }
        binding.tvGroups.setOnClickListener { showGroups() }
    }

    /**
     * On Back pressed goto dashboard instead of backstack
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.flContainer)
        // Any fragment other than the dashboard sends the user back to the dashboard; only from
        // the dashboard does the default back handling run.
        if (fragment !is DashboardFragment) {
            showDashboard()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Dismiss fab menu if activity is paused
     */
    override fun onPause() {
        super.onPause()
        // Collapsing here means the action menu is closed when the user comes back from another
        // screen.
        binding.fabAddMenu.collapse()
    }

    /**
     * Check if the current version code is below the minimum version code,
     * if so show the update sheet
     */
    private fun showUpdateDialog() {
        val firebaseConfig = FirebaseRemoteConfig.getInstance()
        com.orhanobut.logger.Logger.i("min version code: " + firebaseConfig.getLong("minimumVersionCode"))

        // The prompt appears only when the remote value is above 28: a remote value of 30 shows
        // it, 28 or lower does not.
        if (28 < firebaseConfig.getLong("minimumVersionCode")) {
            //Show update dialog
            val dialog = Dialog(this@MainActivity, R.style.DialogSlideAnim)
            // The window is anchored to the bottom, made full width and given a transparent
            // background, so the dialog looks like a bottom sheet drawn by its own layout.
            val window = dialog.window
            if (window != null) {
                window.setGravity(Gravity.BOTTOM)
                val windowAttr = window.attributes
                windowAttr.width = WindowManager.LayoutParams.MATCH_PARENT
                windowAttr.height = WindowManager.LayoutParams.WRAP_CONTENT
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            dialog.setContentView(R.layout.fragment_bottom_sheet_actions)
            // Neither back nor an outside tap closes the dialog, so the Update button is the only
            // way to dismiss it.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            val tvTitle = dialog.findViewById<TextView>(R.id.tvHeader)
            val tvDescription = dialog.findViewById<TextView>(R.id.tvDescription)
            val btnYes = dialog.findViewById<Button>(R.id.btnSingleAction)

            tvTitle.text = "Update QuickSplit"
            tvDescription.text = "Please update QuickSplit for the best user experience"
            tvDescription.visibility = View.VISIBLE
            btnYes.visibility = View.VISIBLE
            btnYes.text = "Update"

            btnYes.setOnClickListener {
                dialog.dismiss()
                try {
                    // Tries the store app's market URI first; when no activity can handle it the
                    // catch opens the same listing as a web page instead.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.oblenia.quickwallet")))
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.oblenia.quickwallet")))
                }
            }

            dialog.show()
        }
    }

    private fun setupNavigationDrawer() {
        val headerView = binding.navView.getHeaderView(0)
        val tvName = headerView.findViewById<TextView>(R.id.tvNavHeaderName)
        // Name and number come straight from Hawk; the name is reused to draw a letter avatar in
        // the header.
        tvName.text = Hawk.get("UserName")
        val ivNavHeaderProfile = headerView.findViewById<ImageView>(R.id.ivNavHeaderProfile)
        val profileImageName: String = Hawk.get("UserName")
        ivNavHeaderProfile.setLetterImage(profileImageName)
        val tvNumber = headerView.findViewById<TextView>(R.id.tvNavHeaderNumber)
        tvNumber.text = Hawk.get<String>("UserNumber").trim()
        binding.ivDrawerMenu.setOnClickListener { openDrawer() }

        // Only the three fragment entries mark themselves checked; settings and share open other
        // activities. Returning true tells the view the selection was handled.
        binding.navView.setNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_dashboard -> {
                    showDashboard()
                    item.isChecked = true
                }
                R.id.nav_friends -> {
                    showFriends()
                    item.isChecked = true
                }
                R.id.nav_groups -> {
                    showGroups()
                    item.isChecked = true
                }
                R.id.nav_settings -> {
                    startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
                    overridePendingTransition(R.anim.slide_up_bottom, R.anim.stay)
                }
                R.id.nav_share -> {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Get QuickSplit")
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Join me on QuickSplit and we can easily manage our transactions. Follow this link:\nhttps://play.google.com/store/apps/details?id=com.oblenia.quickwallet")
                    startActivity(Intent.createChooser(shareIntent, "Share using:"))
                }
            }
            true
        }
    }

    private fun setupFabActions() {
        binding.fabAddTransaction.setOnClickListener {
            startActivity(Intent(this@MainActivity, AddTransactionActivity::class.java))
            binding.fabAddMenu.collapse()
        }

        binding.fabCreateChat.setOnClickListener {
            // The two chat and group actions reuse SelectContactActivity, told apart only by the
            // flow string passed in.
            startActivity(SelectContactActivity.createIntent("flowChat", null, applicationContext))
            overridePendingTransition(R.anim.enter_from_right, R.anim.stay)
            binding.fabAddMenu.collapse()
        }

        binding.fabCreateGroup.setOnClickListener {
            startActivity(SelectContactActivity.createIntent("flowGroup", null, applicationContext))
            overridePendingTransition(R.anim.enter_from_right, R.anim.stay)
            binding.fabAddMenu.collapse()
        }
    }

    private fun showRatingDialog() {
        // The stored value defaults to 0 when absent. The sheet shows only when it equals the
        // remote "ratingDialogThreshold" exactly: with a remote value of 5, a stored 5 shows it
        // and a stored 0 or Long.MIN_VALUE does not.
        val remindLaterCount: Long? = Hawk.get("ratingThreshold", 0L)
        val threshold = FirebaseRemoteConfig.getInstance().getLong("ratingDialogThreshold")
        if (remindLaterCount == threshold) {
            val dialog = BottomSheetDialog(this@MainActivity)
            val view = layoutInflater.inflate(R.layout.fragment_bottom_sheet_actions, null)
            val tvHeader = view.findViewById<TextView>(R.id.tvHeader)
            val tvDescription = view.findViewById<TextView>(R.id.tvDescription)
            val btnRate = view.findViewById<Button>(R.id.btnTripleActionOne)
            val btnRemindLater = view.findViewById<Button>(R.id.btnTripleActionTwo)
            val btnNeverAsk = view.findViewById<Button>(R.id.btnTripleActionThree)

            val singleAction = view.findViewById<LinearLayout>(R.id.llSingleAction)
            // The shared layout holds both a single-button and a three-button row; this sheet
            // hides the first and shows the second, the reverse of the update dialog.
            singleAction?.visibility = View.GONE

            val tripleAction = view.findViewById<LinearLayout>(R.id.llTripleAction)
            tripleAction?.visibility = View.VISIBLE

            btnRate?.text = "Rate \nNow"
            btnRemindLater?.text = "Remind me\n later"
            btnNeverAsk?.text = "Never ask\n again"

            btnRate?.setOnClickListener {
                dialog.dismiss()
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.oblenia.quickwallet")))
                } catch (e: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.oblenia.quickwallet")))
                }

                // Writing Long.MIN_VALUE makes the equality check fail for any ordinary remote
                // threshold, so the sheet stops appearing.
                Hawk.put("ratingThreshold", Long.MIN_VALUE)
            }

            // Both listeners receive the dialog in their constructor so they can dismiss it
            // without holding the activity.
            btnRemindLater?.setOnClickListener(RemindLaterListener(dialog))

            btnNeverAsk?.setOnClickListener(NeverAskListener(dialog))

            tvHeader?.text = "RATE US"
            tvDescription?.text = "Please take some time to rate us on Playstore. Your feedback is important to us and helps us improve our services."

            dialog.setContentView(view)
            dialog.show()
        }
    }

    private class RemindLaterListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
            // Sets the stored count to 5, so the sheet returns on a later onCreate only when the
            // remote threshold is also 5.
            Hawk.put("ratingThreshold", 5L)
        }
    }

    private class NeverAskListener(private val dialog: BottomSheetDialog) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog.dismiss()
            // Same sentinel as the Rate button, so choosing Never ask or Rate both stop further
            // prompts.
            Hawk.put("ratingThreshold", Long.MIN_VALUE)
        }
    }

    private fun loadCurrencyImages(currencyName: String, context: Context) {
        //download currency images
        val remoteConfig = FirebaseRemoteConfig.getInstance()

        // Clearing disposes any downloads still running from an earlier call before the new ones
        // start.
        disposables.clear()

        //Download default image
        var url = remoteConfig.getString(currencyName)
        disposables.add(downloadFileAsync(url, currencyName + ".png", context))

        //Download red image
        url = remoteConfig.getString(currencyName + "_red")
        disposables.add(downloadFileAsync(url, currencyName + "_red.png", context))


        //Download green image
        url = remoteConfig.getString(currencyName + "_green")
        disposables.add(downloadFileAsync(url, currencyName + "_green.png", context))
    }

    /**
     * Download file asynchronously and save to internal storage
     *
     * @param url      location of the image
     * @param fileName name of the file to be saved as
     * @param context  context used to resolve the files directory
     * @return Disposable
     */
    private fun downloadFileAsync(url: String, fileName: String, context: Context): Disposable {
        // The download runs on the io scheduler and the consumers run on the main thread, so the
        // Hawk writes in SaveSuccessConsumer happen on the main thread.
        return Flowable.fromCallable(FileDownloadTask(context, fileName, url))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(SaveSuccessConsumer(fileName), SaveErrorConsumer(fileName))
    }

    /**
     * Holds only what it needs to build the target path, so the download does not keep the
     * activity as its outer instance.
     */
    private class FileDownloadTask internal constructor(private val context: Context, private val fileName: String, private val url: String) : Callable<String> {
        /**
         * On failure this returns null; RxJava 2 does not let null through fromCallable, so that
         * case reaches SaveErrorConsumer rather than the success consumer.
         */
        override fun call(): String? {
            return downloadToFile()
        }

        fun downloadToFile(): String? {
            // Files go to the app's internal files directory under the given name, overwriting any
            // earlier copy with the same name.
            val filePath = context.filesDir.absolutePath + "/" + fileName
            var input: InputStream? = null
            var output: OutputStream? = null
            try {
                val mUrl = URL(url)
                val connection = mUrl.openConnection() as HttpURLConnection
                connection.connect()

                // only logged, the response is saved regardless
                if (connection.responseCode != HttpURLConnection.HTTP_OK)
                    com.orhanobut.logger.Logger.e("Server returned 404")

                // download the file
                input = connection.inputStream
                output = FileOutputStream(filePath)

                // Copies in 4096-byte chunks; read returns -1 at end of stream, which ends the
                // loop, and only the bytes actually read are written.
                val data = ByteArray(4096)
                while (true) {
                    val count = input!!.read(data)
                    if (count == -1) break
                    output.write(data, 0, count)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            } finally {
                // Closing happens in finally so the streams are released on both the success and
                // the failure path; close errors are ignored.
                try {
                    output?.close()
                    input?.close()
                } catch (ignored: IOException) {
                }
            }
            return filePath
        }
    }

    /**
     * Function to display the user's dashboard again
     */
    private fun showDashboard() {
        // The guard stops a tap on the current screen from replacing the fragment and replaying
        // its animation.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) !is DashboardFragment) {
            binding.appBar.setExpanded(false)
            // The dashboard collapses the app bar and hides the bottom tabs and the action menu,
            // which the friends and groups screens make visible again.
            binding.llBottomNav.visibility = View.GONE
            binding.fabAddMenu.visibility = View.GONE

            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_left, 0)
                    .replace(R.id.flContainer, DashboardFragment())
                    .commit()

            groupsTabActive = false
            binding.fabAddMenu.collapse()
            binding.navView.setCheckedItem(R.id.nav_dashboard)
            binding.drawerLayout.closeDrawers()//close drawer
        }
    }

    /**
     * Fragment transaction to display friend list
     */
    fun showFriends() {
        // Same guard as showDashboard, but it checks for HomeFragment, the fragment used for the
        // friends list.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) !is HomeFragment) {
            binding.appBar.visibility = View.VISIBLE
            binding.llBottomNav.visibility = View.VISIBLE
            binding.fabAddMenu.visibility = View.VISIBLE

            binding.friendBar.visibility = View.VISIBLE
            binding.groupBar.visibility = View.GONE

            // Friends slide in from the left and groups from the right, matching the order of the
            // two tabs.
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_left, 0)
                    .replace(R.id.flContainer, HomeFragment())
                    .commit()

            // The active tab takes the accent colour and the other the secondary text colour;
            // showGroups swaps the two.
            binding.tvFriends.setTextColor(applicationContext.getAccentColor())
            binding.tvGroups.setTextColor(applicationContext.getSecondaryTextColor())

            groupsTabActive = false
            binding.fabAddMenu.collapse()
            binding.navView.setCheckedItem(R.id.nav_friends)
            binding.drawerLayout.closeDrawers()//close drawer
        }
    }

    /**
     * Fragment transaction to display group list
     */
    fun showGroups() {
        // Mirrors showFriends with the bars, colours and animation reversed, and it is the only
        // method that sets groupsTabActive to true.
        if (supportFragmentManager.findFragmentById(R.id.flContainer) !is GroupListFragment) {
            binding.appBar.visibility = View.VISIBLE
            binding.llBottomNav.visibility = View.VISIBLE
            binding.fabAddMenu.visibility = View.VISIBLE

            binding.friendBar.visibility = View.GONE
            binding.groupBar.visibility = View.VISIBLE

            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_right, 0)
                    .replace(R.id.flContainer, GroupListFragment())
                    .commit()

            binding.tvGroups.setTextColor(applicationContext.getAccentColor())
            binding.tvFriends.setTextColor(applicationContext.getSecondaryTextColor())

            groupsTabActive = true
            binding.fabAddMenu.collapse()
            binding.navView.setCheckedItem(R.id.nav_groups)
            binding.drawerLayout.closeDrawers()//close drawer
        }
    }

    /**
     * Open the left side navigation drawer from the button click
     */
    fun openDrawer() {
        // Opens the drawer from the start edge with animation; it is called from the menu icon set
        // up in setupNavigationDrawer.
        binding.drawerLayout.openDrawer(GravityCompat.START, true)
    }

    private class SaveSuccessConsumer internal constructor(private val fileName: String) : io.reactivex.functions.Consumer<String> {
        override fun accept(path: String?) {
            com.orhanobut.logger.Logger.i("Downloaded file " + fileName)
            // An empty or null path is only logged, so whatever path Hawk held before stays
            // unchanged.
            if (!path.isNullOrEmpty()) {

                // The Hawk key is chosen by the file name, with "_red" checked first: for currency
                // name X, "X_red.png" goes to currency_red, "X_green.png" to currency_green, and
                // "X.png" to currency_url.
                when {
                    fileName.contains("_red") -> Hawk.put("currency_red", path)
                    fileName.contains("_green") -> Hawk.put("currency_green", path)
                    else -> Hawk.put("currency_url", path)
                }
            } else {
                com.orhanobut.logger.Logger.i("Empty path")
            }
        }
    }

    private class SaveErrorConsumer internal constructor(private val fileName: String) : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // Failures are only logged, so after an error the previously stored path for that
            // image is kept.
            com.orhanobut.logger.Logger.e("error saving file " + fileName)
        }
    }
}
