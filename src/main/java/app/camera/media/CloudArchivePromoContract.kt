/*
 * Launches CloudArchivePromoController with a CameraEvent and reports whether it finished with
 * RESULT_OK.
 */
package app.camera.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.ui.CloudArchivePromoController

class CloudArchivePromoContract : ActivityResultContract<CameraEvent, Boolean>() {
    override fun createIntent(context: Context, input: CameraEvent): Intent {
        return Intent(context, CloudArchivePromoController::class.java)
             .putExtra("EVENT_KEY", input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // A cancel or any other result code gives false, and the returned intent is ignored.
        return resultCode == Activity.RESULT_OK
    }
}
