/*
 * Builds the sign-up form screen state and submits the form. Cloud info and the form definition
 * are registered as sources of formDataMediator; when the definition arrives, fixed agreement,
 * submit and sign-in rows are appended and the rows are keyed by name. A forever observer copies
 * the first non-null row map into formRows, which the UI edits through updateRow. submitForm
 * validates those rows, calls the sign-up API with marketing fields gathered from argument names,
 * then logs in with the same email and password. Submit progress and errors go through
 * signedInUser, while load progress and errors drive submitStateLive.
 */
package com.zentarix.client.ui.signup

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import events.EventBus
import events.FcmEventType
import events.FcmSubscriptionEvent
import app.api.CloudInfoRepository
import app.archive.AuthController
import app.ext.combineLatest
import app.ui.common.AsyncLiveData
import app.ui.common.MergedAsyncLiveData
import app.ui.common.MutableAsyncLiveData
import app.ui.common.hasValue
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.model.data.SignUpFormDataRepository
import com.zentarix.client.utility.kt.awaitState
import com.zentarix.client.utility.kt.onCompleted
import com.zentarix.client.utility.kt.onFailed
import com.zentarix.client.utility.kt.onSuccess
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.SignUpFormRow
import com.zentarix.sdk.network.data.v5.user.User
import com.zentarix.sdk.network.service.ClientInfo
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import signup.form.SignUpFormRowWrapper
import signup.form.findValueTextOrEmpty

internal class SignUpViewModel(
    private val cloudInfoRepository: CloudInfoRepository,
    private val signUpFormDataRepository: SignUpFormDataRepository,
    private val authInteractor: AuthController,
    private val criticalAnalytics: EventBus,
) : ViewModel(), KoinComponent {

  /**
   * Resolved from Koin on first use, which is during a successful-validation submit.
   */
  private val clientInfo by lazy { get<ClientInfo>() }

  sealed class SubmitState {
    object Blocked : SubmitState()
    object Allowed : SubmitState()
  }

  private val formSubmitter = SignUpFormValidator()

  /**
   * Holds the built row map and supplies the load progress and error; formRows is the map the UI
   * edits.
   */
  private val formDataMediator = MergedAsyncLiveData<LinkedHashMap<String, SignUpFormRowWrapper>>()
  private val formRows = MediatorLiveData<LinkedHashMap<String, SignUpFormRowWrapper>>()
  val formRowsLive: LiveData<LinkedHashMap<String, SignUpFormRowWrapper>> = formRows

  private val agreementAccepted = MutableLiveData<Boolean>()
  val agreementAcceptedLive: LiveData<Boolean> = agreementAccepted

  val progressLive = formDataMediator.progress
  val errorLive = formDataMediator.error

  /**
   * Recomputed from the latest load error and progress through mapState.
   */
  val submitStateLive = combineLatest(errorLive, progressLive, ::mapState)

  private val signedInUser: MutableAsyncLiveData<User> = MutableAsyncLiveData()
  val signedInUserLive: AsyncLiveData<User> = signedInUser

  fun isAgreementRequired(): Boolean {
    return true
  }

  /**
   * Copies the first non-null row map, recomputes the agreement flag, then unregisters itself, so
   * later emissions of the form source never replace rows the user has edited.
   */
  private val formRowsObserver = object : Observer<LinkedHashMap<String, SignUpFormRowWrapper>?> {
    override fun onChanged(rows: LinkedHashMap<String, SignUpFormRowWrapper>?) {
      if (rows == null) return
      formRows.value = rows
      updateAgreementState()
      formDataMediator.valueMutable.removeObserver(this)
    }
  }

  init {
    val cloudInfo = cloudInfoRepository.cloudInfoLiveData
    // Cloud info values are not used here
    formDataMediator.mergeSource(cloudInfo) { }
    val signUpForm = signUpFormDataRepository.signUpFormLiveData
    // Null form data is skipped. The extra rows follow the server rows in the order agreement,
    // submit, sign-in; e.g. server rows email and password give keys email, password,
    // agreement_check, submit_button, sign_in_button. The LinkedHashMap keeps that order, and a
    // duplicate name keeps its first position but takes the later row.
    formDataMediator.mergeSource(signUpForm) { data ->
      data ?: return@mergeSource
      val actualRows = run {
        val agreementCheck = if (isAgreementRequired()) {
          SignUpFormRow("", "agreement_check", "check", null, null, null, null, null)
        } else null
        val submitButton = SignUpFormRow("", "submit_button", "button", null, null, null, null, null)
        val signInButton = SignUpFormRow("", "sign_in_button", "text_button", null, null, null, null, null)
        data + listOfNotNull(agreementCheck, submitButton, signInButton)
      }.map { row ->
        val rowLimited = when (row.name) {
          "password" -> row.copy(maxLength = 40)
          else -> row
        }
        // Only the stored row is capped to 40 characters for password; the key is the name in both
        // cases.
        row.name to SignUpFormRowWrapper(rowLimited, null, null)
      }
      formDataMediator.valueMutable.value = actualRows.toMap(LinkedHashMap(actualRows.size))
    }
    // Registered after the sources so it sees the first built map; it stays attached until it
    // fires or removeFormObserver runs.
    formDataMediator.valueMutable.observeForever(formRowsObserver)
    // Updates are requested only when no value is cached yet.
    if (!cloudInfoRepository.cloudInfoLiveData.hasValue()) cloudInfoRepository.requestCloudInfoUpdate()
    if (!signUpFormDataRepository.signUpFormLiveData.hasValue()) signUpFormDataRepository.requestUpdate()
  }

  /**
   * The agreement counts as accepted only when its row exists and its value is exactly true.
   */
  private fun updateAgreementState() {
    val rows = formRows.value ?: return
    val agreement = rows["agreement_check"]
    val isAgreementValid = when {
      !isAgreementRequired() -> true
      agreement == null -> false
      else -> agreement.value == true
    }
    agreementAccepted.value = isAgreementValid
  }

  /**
   * Rows not already in the map are ignored. An edit to a row that had an error stores the row
   * with the error cleared and emits synchronously; otherwise the change is posted. The map is
   * mutated in place either way, so formRows.value already holds the edit.
   */
  fun updateRow(row: SignUpFormRowWrapper) {
    val rows = formRows.value ?: return
    val changedRowName = row.rowAlias.name
    val changedRow = rows[changedRowName] ?: return
    val previousErrorExists = changedRow.error != null
    val updatedRow = when {
      !previousErrorExists -> row
      else -> row.copy(error = null)
    }
    rows[changedRowName] = updatedRow
    when {
      previousErrorExists -> formRows.value = rows
      else -> formRows.postValue(rows)
    }
    if (changedRowName == "agreement_check") {
      updateAgreementState()
    }
  }

  fun submitForm() {
    // Don't allow more than one signIn attempt
    if (signedInUserLive.progress.value == true) return
    val rows = formRows.value ?: return
    // Errors recorded on the wrappers are detected by the scan on the next line.
    formSubmitter.validateInputs(rows)
    val hasSignUpErrors = rows.values.any { row -> row.error != null }
    when {
      // Re-emitting the same map lets the UI show the errors.
      hasSignUpErrors -> formRows.value = rows
      else -> {
        val signUp = createZentarixNetworkSdk().publicApi5Service!!
        viewModelScope.launch {
          // Set inside the coroutine, so the guard above only blocks once this has run.
          signedInUser.progressMutable.value = true

          val password = rows.findValueTextOrEmpty("password")

          val email = rows.findValueTextOrEmpty("email")

          // Rows named like marketing_data.source map to key source; marketing_data.extra.* rows
          // are left for the extra map. For repeated argument names the last row's value wins, and
          // a null value becomes the text null.
          val marketingData = rows.values.filter { rowWrapper ->
            rowWrapper.rowAlias.argumentName.startsWith(SIGN_UP_FORM_MARKETING_ARG_NAME_PREFIX) &&
              !rowWrapper.rowAlias.argumentName.startsWith("$SIGN_UP_FORM_MARKETING_ARG_NAME_PREFIX.$SIGN_UP_FORM_MARKETING_ARG_NAME_EXTRA")

          }
            .groupBy { it.rowAlias.argumentName }
            .mapKeys { it.key.removePrefix("$SIGN_UP_FORM_MARKETING_ARG_NAME_PREFIX.") }
            .mapValues { it.value.last().value.toString() }

          // For example, marketing_data.extra.campaign becomes key campaign.
          val marketingDataExtra = rows.values.filter { rowWrapper ->
            rowWrapper.rowAlias.argumentName.startsWith("$SIGN_UP_FORM_MARKETING_ARG_NAME_PREFIX.$SIGN_UP_FORM_MARKETING_ARG_NAME_EXTRA")
          }
            .groupBy { it.rowAlias.argumentName }
            .mapKeys { it.key.removePrefix("$SIGN_UP_FORM_MARKETING_ARG_NAME_PREFIX.$SIGN_UP_FORM_MARKETING_ARG_NAME_EXTRA.") }
            .mapValues { it.value.last().value.toString() }

          // The extra map is always sent under key extra, even when empty.
          val marketingParam = marketingData + (SIGN_UP_FORM_MARKETING_ARG_NAME_EXTRA to marketingDataExtra)

          signUp.signUpUser(
            email,
            password,
            get<Locale>().language,
            clientInfo.type,
            clientInfo.id,
            false,
            marketingParam,
            clientInfo.name
          )
            .awaitState()
            .onCompleted { signedInUser.progressMutable.postValue(false) }
            .onSuccess {
              criticalAnalytics.post(
                FcmSubscriptionEvent(FcmEventType.REGISTER, true, null)
              )
              // Login runs on the main dispatcher with the credentials just registered.
              withContext(Dispatchers.Main) {
                authInteractor.logInUsingPassword(email, password)
              }
            }
            .onFailed {
              criticalAnalytics.post(
                FcmSubscriptionEvent(
                  FcmEventType.REGISTER,
                  false,
                  "Error: " + (error.message ?: "")
                )
              )
              // Exposed on signedInUserLive until clearSignedInUser resets it.
              signedInUser.errorMutable.postValue(error)
            }
        }
      }
    }
  }

  /**
   * With a load error and no load in progress the result is Blocked; e.g. error set and progress
   * true gives Allowed.
   */
  private fun mapState(error: NetworkError?, isProgress: Boolean) =
    when {
      error == null || isProgress -> SubmitState.Allowed
      else -> SubmitState.Blocked
    }

  /**
   * Same on-demand requests as init, for when a load is still missing.
   */
  fun refreshData() {
    val cloudInfo = cloudInfoRepository.cloudInfoLiveData
    if (!cloudInfo.hasValue()) {
      cloudInfoRepository.requestCloudInfoUpdate()
    }
    val signUpForm = signUpFormDataRepository.signUpFormLiveData
    if (!signUpForm.hasValue()) {
      signUpFormDataRepository.requestUpdate()
    }
  }

  /**
   * Calling this before the first emission leaves formRows empty.
   */
  fun removeFormObserver() {
    formDataMediator.valueMutable.removeObserver(formRowsObserver)
  }

  /**
   * Only the error is reset; progress and value are left as they are.
   */
  fun clearSignedInUser() {
    signedInUser.errorMutable.value = null
  }
  companion object {
    /**
     * Argument-name prefixes that group rows into marketing parameters.
     */
    private const val SIGN_UP_FORM_MARKETING_ARG_NAME_PREFIX = "marketing_data"
    private const val SIGN_UP_FORM_MARKETING_ARG_NAME_EXTRA = "extra"
  }
}
