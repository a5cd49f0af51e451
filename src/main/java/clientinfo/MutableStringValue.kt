package clientinfo

import com.zentarix.client.BuildConfig
import values.MutableValue

/** A string holder; the app version holder starts with this build's version name. */
class MutableStringValue(initial: String? = BuildConfig.VERSION_NAME) : MutableValue<String?>(initial)
