package com.zentarix.client.ui.galletec

import com.zentarix.client.StringIds
import com.zentarix.client.ui.PasscodeLockActivity

/**
 * All behaviour is inherited from PasscodeLockActivity, given StringIds.galleTec.
 */
class GalleTecActivity : PasscodeLockActivity(StringIds.galleTec)
