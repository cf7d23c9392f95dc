/*
 * Requests one runtime permission at a time through RxPermissions and routes the result.
 * requestPermission runs a Runnable when the permission is granted and does nothing on a plain
 * denial. On a denial with never-ask-again, it shows a dialog whose button opens the app's system
 * settings page. requestPermissionWithCallback maps the same three outcomes to the three
 * PermissionCallback methods. Each request replaces the shared rxPermissions instance with one
 * bound to the calling activity.
 */
package com.oblenia.quickwallet.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PermissionGroupInfo
import android.content.pm.PermissionInfo
import android.net.Uri
import android.text.TextUtils
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer

object PermissionHelper {

    private var rxPermissions: RxPermissions? = null

    /**
     * requestEach emits one Permission result for each requested permission, here exactly one, and
     * hands it to PermissionGrantHandler.
     */
    fun requestPermission(activity: Activity, permissionFor: String, runnable: Runnable){
        rxPermissions = RxPermissions(activity)
        rxPermissions!!
            .requestEach(permissionFor)
            .subscribe(PermissionGrantHandler(runnable, activity))

    }

    fun requestPermissionWithCallback(activity: Activity, permissionFor: String, callback: PermissionCallback){
        rxPermissions = RxPermissions(activity)
        rxPermissions!!
            .requestEach(permissionFor)
            .subscribe(PermissionCallbackHandler(callback))
    }

    private class OpenSettingsListener(private val activity: Activity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            openAppSettings(activity)
        }
    }
    /**
     * Reads the label of the permission's group through PackageManager. If either lookup throws
     * NameNotFoundException, the stack trace is printed and the dialog is shown without the
     * explanatory text.
     */
    fun showPermissionDeniedDialog(activity: Activity, permissionFor: String) {
        var groupName: CharSequence = ""
        try {
            val pm: PackageManager = activity.packageManager
            val permissionInfo: PermissionInfo = pm.getPermissionInfo(permissionFor, 0)
            val groupInfo: PermissionGroupInfo = pm.getPermissionGroupInfo(permissionInfo.group, 0)
            groupName = groupInfo.loadLabel(pm)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        Logger.d("Group Name $groupName")
        Logger.e("Not granted..............")
        val message: String = if (!TextUtils.isEmpty(groupName)) {
            "This application will not work without the read contact permission. We need it to suggest contact names and create chats. Please tap on the Open Settings -> Permissions and enable $groupName permission."
        } else {
            ""
        }
        // Only a positive button is set; tapping it dismisses the dialog and opens settings.
        AlertDialog.Builder(activity)
            .setTitle("Change Permissions")
            .setMessage(message)
            .setPositiveButton("Open Settings", OpenSettingsListener(activity))
            .show()
    }

    /**
     * Does nothing when activity is null.
     */
    private fun openAppSettings(activity: Activity?) {
        activity?.apply {
            val intent = Intent()
            // This is the action string behind Settings.ACTION_APPLICATION_DETAILS_SETTINGS; with
            // the package URI below, it opens this app's details page.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            val uri: Uri = Uri.fromParts("package", this.packageName, null)
            intent.data = uri
            this.startActivity(intent)
        }
    }

    private class PermissionGrantHandler(private val runnable: Runnable, private val activity: Activity) : Consumer<Permission> {
        override fun accept(permission: Permission) {
            when {
                permission.granted -> {
                    // `permission.name` is granted !
                    runnable.run()
                }
                // On this branch the runnable is not run and no dialog appears, so a later request
                // can prompt the user again.
                permission.shouldShowRequestPermissionRationale -> {
                    // Denied permission without ask never again
                }
                else -> {
                    // Denied permission with ask never again
                    // Need to go to the settings
                    showPermissionDeniedDialog(activity, permission.name)
                }
            }
        }
    }

    /**
     * Exactly one of these is called for each requested permission.
     */
    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
        fun onPermanentlyDenied()
    }

    /**
     * Same branching as PermissionGrantHandler, with each outcome forwarded to the callback
     * instead of being handled here.
     */
    private class PermissionCallbackHandler(private val callback: PermissionCallback) : Consumer<Permission>  {

        override fun accept(permission: Permission) {
            when {
                permission.granted -> {
                    // `permission.name` is granted !
                    callback.onGranted()
                }
                permission.shouldShowRequestPermissionRationale -> {
                    // Denied permission without ask never again
                    callback.onDenied()
                }
                else -> {
                    // Denied permission with ask never again
                    // Need to go to the settings
                    callback.onPermanentlyDenied()
                }
            }
        }
    }
}
