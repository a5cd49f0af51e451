/*
 * Custom LinearLayout that inflates a groups marketing layout into itself when constructed. It
 * fills a feature list from a string array and looks up an optional screenshot drawable by name.
 * Each time it is made visible it adjusts the change-account button and description to the current
 * user's account type. It also loads the screenshot on the first visible call only, with the user
 * repository and app version holder injected through Koin.
 */
package com.zentarix.client.ui.groups

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.getoco.cloudclient.R
import values.MutableValue as ValueHolder
import app.api.UserRepository as UserPropertiesHelper
import com.zentarix.client.ui.AppFonts
import com.zentarix.client.utility.DownloadUrls
import com.zentarix.client.utility.ResourceText
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

class GroupsMarketingView : LinearLayout, KoinComponent {

    /**
     * Lazily injected; first resolved when updateForAccountType runs.
     */
    private val appUserRepository: UserPropertiesHelper by inject()

    /**
     * The qualifier must match the name used when the holder was registered in Koin.
     */
    private val appVersionHolder: ValueHolder<String> by inject(named("AppVersionHolder"))

    /**
     * These three views are assigned in initViews, which both constructors call.
     */
    private lateinit var marketingDescription: TextView
    private lateinit var buttonChangeAccount: View
    private lateinit var screenshot: ImageView

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews(context)
    }

    private fun getScreenshotResourceId(context: Context): Int {
        // getIdentifier returns 0 when no drawable has this name, which lets the screenshot be
        // optional.
        return context.resources.getIdentifier("groups_marketing_screenshot", "drawable", context.packageName)
    }

    /**
     * 0 means no screenshot resource exists; set once in initViews.
     */
    private var screenshotResId = 0

    /**
     * Items are inflated without a parent, so addView gives each one the container's default
     * layout params.
     */
    @SuppressLint("InflateParams")
    private fun populateFeatures(featuresList: ViewGroup, inflater: LayoutInflater) {
        // One item per array entry, in array order; an empty array leaves the list empty.
        for (feature in resources.getStringArray(R.array.groups_marketing_features)) {
            val featureItem = inflater.inflate(R.layout.features_list_item, null)
            featureItem.findViewById<TextView>(R.id.text).also { textView ->
                textView.text = feature
            }
            featuresList.addView(featureItem)
        }
    }

    fun initViews(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // attachToRoot is true, so the layout's views become children of this LinearLayout.
        inflater.inflate(R.layout.cameras_groups_marketing, this, true)

        findViewById<TextView>(R.id.groups_marketing_header).also { view ->
            view.typeface = AppFonts.getTypeface(context)
        }

        populateFeatures(findViewById(R.id.features_list), inflater)

        buttonChangeAccount = findViewById(R.id.button_change_account)

        marketingDescription = findViewById(R.id.marketing_description)

        screenshot = findViewById(R.id.screenshot_image)

        screenshotResId = getScreenshotResourceId(context)
        // With no screenshot resource the image view is hidden and never loaded.
        if (screenshotResId == 0) {
            screenshot.visibility = GONE
        }
    }

    /**
     * A null user or any account type other than "business" takes the else branch.
     */
    fun updateForAccountType() {
        val user = appUserRepository.userOrNull
        if ("business" == user?.accountType) {
            buttonChangeAccount.visibility = GONE
            marketingDescription.text = ResourceText.format(context.getText(R.string.groups_marketing_available_for_business))
        } else {
            buttonChangeAccount.visibility = VISIBLE
            // Replaces any earlier listener, so repeated calls leave one handler.
            buttonChangeAccount.setOnClickListener {
                // The app version is read when the button is clicked, not when the listener is
                // set.
                val link = DownloadUrls.getUrl(context, appVersionHolder.get())
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                context.startActivity(intent)
            }
            marketingDescription.setText(R.string.groups_marketing_available_for_home)
        }
    }

    override fun setVisibility(visibility: Int) {
        // Every call with VISIBLE refreshes the account-specific content, even if the view is
        // already visible; other values pass straight to super.
        if (visibility == VISIBLE) {
            updateForAccountType()
            // Скриншот загружается только при первом показе
            if (screenshotResId != 0 && screenshot.drawable == null) {
                screenshot.setBackgroundResource(R.drawable.cardview_background)
                screenshot.setImageResource(screenshotResId)
            }
        }
        // Called after the content is updated, so it is ready when the view appears.
        super.setVisibility(visibility)
    }
}
