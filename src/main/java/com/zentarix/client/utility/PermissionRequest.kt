/*
 * Runs one runtime permission request: it checks whether the permission is already granted, can
 * explain the reason first, asks the system and reacts to the answer. A caller gets an instance
 * from forRequestCode and calls request or requestWithCancel. The activity's permission results
 * must then reach onRequestPermissionsResult on that same instance, because the success and cancel
 * callbacks are kept there between the two calls. A denial leads to a dialog that can open the
 * app's page in system settings.
 */
package com.zentarix.client.utility

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import com.zentarix.client.R
import dialog.AlertDialogBuilder
import app.ext.hasPermission
import java.security.InvalidParameterException

class PermissionRequest(
    val requestCode: Int,
    private val permission: String,
    @StringRes private val rationaleMessageResId: Int,
    private val forceRationale: Boolean
) {

    private var onCancel: Runnable? = null
    /**
     * This is set only when requestWithCancel finds the permission missing. A granted result that
     * arrives before that would throw on access.
     */
    private lateinit var onSuccess: Runnable

    /**
     * Results with a different request code, or a permission list that lacks this permission, are
     * ignored. grantResults runs parallel to permissions, so pos indexes this permission's answer.
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val pos = permissions.indexOf(permission)
        if (requestCode != this.requestCode || pos == -1) {
            return
        }
        // Only granted and denied are handled, and a denial shows the settings rationale instead
        // of asking again.
        when (grantResults[pos]) {
            PackageManager.PERMISSION_GRANTED -> onSuccess.run()
            PackageManager.PERMISSION_DENIED -> showRationale(activity)
        }
    }

    fun request(activity: Activity, onSuccess: Runnable) {
        requestWithCancel(activity, onSuccess, null)
    }

    /**
     * If the permission is already granted, onSuccess runs at once and nothing is stored.
     * Otherwise both callbacks are kept for the later result.
     */
    fun requestWithCancel(activity: Activity, onSuccess: Runnable, onCancel: Runnable?) {
        if (activity.hasPermission(permission)) {
            onSuccess.run()
        } else {
            this.onSuccess = onSuccess
            this.onCancel = onCancel
            // With forceRationale, an explanation comes before the system prompt: OK launches the
            // prompt and Cancel runs onCancel.
            if (forceRationale) {
                showRationaleDialog(activity)
            } else {
                launchPermissionRequest(activity)
            }
        }
    }

    /**
     * This is shown after a denial. It is skipped when the activity is finishing or the message id
     * is 0, as for code 119, and then onCancel does not run either.
     */
    private fun showRationale(activity: Activity) {
        if (activity.isFinishing || rationaleMessageResId == 0) return

        // The dialog text is the rationale followed by the settings hint, joined by one space. Its
        // OK button opens app settings.
        val phoneSettings = LocalizedStrings.getString(R.string.permission_settings, activity)
        val msgRaw = listOf(
            LocalizedStrings.getString(rationaleMessageResId, activity),
            phoneSettings
        ).joinToString(" ")
        val builder = AlertDialogBuilder(activity)
        builder.setMessage(msgRaw)
        builder.setPositiveButton(R.string.ok) { _, _ -> openAppDetailsSettings(activity) }
        builder.setNegativeButton(android.R.string.cancel) { _, _ -> onCancel?.run() }
        builder.show()
    }

    private fun showRationaleDialog(activity: Activity) {
        if (activity.isFinishing) return

        val builder = AlertDialogBuilder(activity)
        builder.setMessage(LocalizedStrings.getString(rationaleMessageResId, activity))
        builder.setPositiveButton(android.R.string.ok) { _, _ -> launchPermissionRequest(activity) }
        builder.setNegativeButton(android.R.string.cancel) { _, _ -> onCancel?.run() }
        builder.show()
    }

    private fun launchPermissionRequest(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
    }

    companion object {
        @JvmStatic
        @SuppressWarnings("MagicNumber", "CyclomaticComplexMethod")
        fun forRequestCode(requestCode: Int): PermissionRequest {
            return when (requestCode) {
                114 -> PermissionRequest(
                    requestCode,
                    Manifest.permission.GET_ACCOUNTS,
                    R.string.permission_request_accounts,
                    true
                )
                115 -> PermissionRequest(
                    requestCode,
                    Manifest.permission.CAMERA,
                    R.string.permission_request_camera,
                    false
                )
                110 -> PermissionRequest(
                    requestCode,
                    Manifest.permission.RECORD_AUDIO,
                    R.string.permission_request_record_audio,
                    false
                )
                111 -> PermissionRequest(
                    requestCode,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.string.permission_request_write_storage,
                    false
                )
                112 -> PermissionRequest(
                    requestCode,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.string.permission_request_write_storage_new,
                    false
                )
                117 -> PermissionRequest(
                    requestCode,
                    Manifest.permission.READ_PHONE_STATE,
                    R.string.permission_phone_state,
                    true
                )
                113 -> PermissionRequest(
                    requestCode,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    R.string.permission_request_write_storage,
                    false
                )
                // Code 116 asks for fine location on Android Q and later, and for coarse location
                // on older versions.
                116 -> PermissionRequest(
                    requestCode,
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        Manifest.permission.ACCESS_FINE_LOCATION
                    } else {
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    R.string.permission_request_location,
                    false
                )
                119 -> PermissionRequest(
                    requestCode,
                    Manifest.permission.CAMERA,
                    0,
                    false
                )
                118 -> PermissionRequest(
                    requestCode,
                    Manifest.permission.READ_CONTACTS,
                    R.string.permission_request_read_contacts,
                    true
                )
                else -> throw InvalidParameterException("Unknown permission code: $requestCode")
            }
        }

        /**
         * Opens this app's details page in system settings. FLAG_ACTIVITY_NEW_TASK lets it start
         * from a context that is not an activity.
         */
        fun openAppDetailsSettings(context: Context) {
            val intent = Intent()
                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.applicationContext.packageName, null))
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
