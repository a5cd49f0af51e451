/*
 * Shows a dialog that asks for the key of one Wi-Fi access point and is titled with its SSID. The
 * static create method stores the point as JSON and an optional list of forbidden characters in
 * the arguments, and onCreateView reads them back. OK passes the typed text to the hosting
 * activity, and a text watcher keeps OK disabled while the text holds a forbidden character.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.getoco.cloudclient.R
import com.zentarix.client.databinding.WirelessNetworkKeyFormBinding
import com.zentarix.sdk.network.data.v5.WifiAccessPoint
import com.zentarix.sdk.network.service.ZentarixNetworkSdk

class WifiPasswordEnterDialog : DialogFragment() {

    override fun onStart() {
        super.onStart()
        // Sets the dialog to full width and lets its height fit the content; this runs in onStart
        // because the shown dialog's window exists by then.
        dialog?.window?.run {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = WirelessNetworkKeyFormBinding.inflate(inflater, container, false)

        view.passwordToggle.setOnCheckedChangeListener(PasswordVisibilityListener(view))

        // Both lookups assert non-null, so the dialog must be built through create, which always
        // stores "point".
        val jsonPoint = requireArguments().getString("point")!!
        val accessPoint = ZentarixNetworkSdk.fromJson(jsonPoint, WifiAccessPoint::class.java)!!

        view.title.text = accessPoint.ssid

        view.btnCancel.setOnClickListener {
            dismiss()
        }

        // If the activity does not implement WifiPasswordCallback, the text is dropped and the
        // dialog still closes.
        view.btnOk.setOnClickListener {
            (activity as? WifiPasswordCallback)?.onPasswordEntered(accessPoint, view.secret.text ?: "")
            dismiss()
        }

        // The key is absent when create got a null list, and then no watcher is added; an empty
        // array adds a watcher that never matches.
        val forbiddenChars = requireArguments().getCharArray("forbidden_chars")
        if (forbiddenChars != null) {
            view.secret.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s == null)
                        return

                    // Only the first offending character is reported. With '#' and '%' forbidden,
                    // "a#b%" names '#' and disables OK, and removing both clears the error. OK
                    // starts enabled because the check runs only after an edit.
                    val firstForbiddenChar = s.indexOfFirst { forbiddenChars.contains(it) }
                        .takeIf { it != -1 }
                        ?.let { s[it] }

                    view.textInputLayout.error = firstForbiddenChar?.let {
                        getString(R.string.unsupported_char_in_password, it)
                    }
                    view.btnOk.isEnabled = firstForbiddenChar == null
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
            })
        }

        return view.root
    }

    companion object {

        @JvmStatic
        fun create(
            point: WifiAccessPoint,
            forbiddenChars: List<Char>?
        ): WifiPasswordEnterDialog {
            return WifiPasswordEnterDialog().apply {
                arguments = Bundle().apply {
                    putString("point", ZentarixNetworkSdk.toJson(point))

                    // A Bundle stores a CharArray, not a List, so the list is copied; a null list
                    // leaves the key out.
                    forbiddenChars
                        ?.let { CharArray(it.size) { idx -> it[idx] } }
                        ?.let { putCharArray("forbidden_chars", it) }
                }
            }
        }

    }

}
