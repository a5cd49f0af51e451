/*
 * Backs the on-screen-display settings screens for one camera. It watches the camera and preview
 * live data, turns the camera's OSD configs into lists of display rows, and publishes the rows for
 * whichever SettingsScreen is current. Clicks and toggles either move between screens, edit the
 * shown rows in place, or store them as drafts keyed by screen in tempDateAndTextSettingsScreen.
 * computeOsdPatch compares the shown rows plus the drafts with rows rebuilt purely from the camera
 * and maps each difference to a config patch, which applyChanges sends before reloading the
 * camera. The observers attached in init must be removed in onCleared, and _screen must be set
 * before publishRows can publish anything.
 */
package ui.osd

import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zentarix.client.DrawableIds
import com.zentarix.client.ResourceIds
import com.zentarix.client.di.createZentarixNetworkSdk
import com.zentarix.client.utility.kt.NetworkCallController
import com.zentarix.client.utility.kt.CameraPreviewLiveData
import com.zentarix.client.utility.toToggleState
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.Camera
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraBooleanConfig
import com.zentarix.sdk.network.data.v5.cameraconfig.CameraConfigState
import com.zentarix.sdk.network.data.v5.cameraconfig.osd.OsdConfigMapper
import com.zentarix.sdk.network.networkcall.NetworkCallState
import app.ui.common.ResourceDimens
import app.ui.common.ResourceStringProvider
import app.ui.common.awaitNextResult
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import logging.Logger
import ui.osd.SettingsScreen.*

class OsdSettingsViewModel internal constructor(
    private val cameraId: String,
    private val cameraLiveData: NetworkCallController<Camera?>,
    private val cameraPreviewLiveData: CameraPreviewLiveData,
    private val stringSupplier: ResourceStringProvider,
    private val dimenSupplier: ResourceDimens,
) : ViewModel(), KoinComponent {

    // One Spacing instance placed first on every built screen; it is the same object in the shown
    // rows and in the camera-built baseline, and computeOsdPatch also filters Spacing rows out
    // before mapping.
    private val headerRow = Spacing(dimenSupplier.getDimension(DrawableIds.d16dp))

    // Observers are kept in fields so the very same instances can be passed to removeObserver in
    // onCleared; the bitmap, preview progress and camera ones end in publishRows, while the error
    // and enabled ones do nothing.
    private val enabledObserver = Observer<Boolean?> { onEnabledObserved(it) }

    private val cameraErrorObserver = Observer<NetworkError?> { onCameraErrorObserved(it) }

    private val cameraObserver = Observer<Camera?> { onCameraChanged(it) }

    private val previewToggleObserver = Observer<Boolean?> { onPreviewToggled(it) }

    private val previewErrorObserver = Observer<NetworkError?> { onPreviewErrorObserved(it) }

    private val previewBitmapObserver = Observer<Bitmap?> { onPreviewBitmapChanged(it) }

    // Resolved lazily through Koin on first use; only onItemClicked logs through it.
    private val logger: Logger by inject()

    // Current screen; publishRows does nothing while it is null, and goBack treats null like a
    // first-level sub-screen and returns to COMMON_SETTINGS_SCREEN.
    private val _screen: MutableLiveData<SettingsScreen> = MutableLiveData()
    // Reports the update sent by applyChanges: Prepared when the request starts, then Failed with
    // the NetworkError, or Succeeded once the camera has been reloaded.
    private val _callState: MutableLiveData<NetworkCallState<Unit>> = MutableLiveData()
    // Rows of the current screen, which are both the UI output and the working draft: edit
    // handlers rewrite them in place, and computeOsdPatch and the draft store read them back.
    private val _rows: MutableLiveData<List<OsdRow>> = MutableLiveData()

    // черновики строк внутренних экранов
    private val tempDateAndTextSettingsScreen: MutableMap<SettingsScreen, List<OsdRow>> = HashMap()

    val screen: LiveData<SettingsScreen>
        get() = _screen
    val callState: LiveData<NetworkCallState<Unit>>
        get() = _callState
    val rows: LiveData<List<OsdRow>>
        get() = _rows

    // Observers are attached before loadPreview and restartCall start, so their results reach
    // publishRows; the screen is set first because publishRows returns early while it is null. The
    // final publishRows builds from whatever camera and bitmap are cached right now, giving an
    // empty list while no camera is cached.
    init {
        cameraPreviewLiveData.value.observeForever(previewBitmapObserver)
        cameraPreviewLiveData.error.observeForever(previewErrorObserver)
        cameraPreviewLiveData.progress.observeForever(previewToggleObserver)

        cameraLiveData.progress.observeForever(enabledObserver)
        cameraLiveData.value.observeForever(cameraObserver)
        cameraLiveData.error.observeForever(cameraErrorObserver)
        _screen.value = SettingsScreen.COMMON_SETTINGS_SCREEN
        cameraPreviewLiveData.loadPreview()
        cameraLiveData.restartCall()

        publishRows()
    }

    // observeForever is not tied to a lifecycle, so each observer added in init is removed here;
    // otherwise the controllers would keep calling into this cleared view model.
    override fun onCleared() {
        super.onCleared()
        cameraLiveData.progress.removeObserver(enabledObserver)
        cameraLiveData.value.removeObserver(cameraObserver)
        cameraLiveData.error.removeObserver(cameraErrorObserver)
        cameraPreviewLiveData.value.removeObserver(previewBitmapObserver)
        cameraPreviewLiveData.error.removeObserver(previewErrorObserver)
        cameraPreviewLiveData.progress.removeObserver(previewToggleObserver)
    }

    private fun onPreviewErrorObserved(error: NetworkError?) {
        // ничего не делаем
    }

    // A null bitmap is ignored, so clearing the image does not rebuild rows; the preview row's
    // loading and error states are refreshed through onPreviewToggled instead.
    private fun onPreviewBitmapChanged(bitmap: Bitmap?) {
        if (bitmap == null) return
        publishRows()
    }

    // Runs on each progress change of the preview so the PreviewRow state can move between
    // LOADING, DONE and ERROR; a null progress value is skipped.
    private fun onPreviewToggled(isLoading: Boolean?) {
        if (isLoading != null) {
            publishRows()
        }
    }

    private fun onEnabledObserved(enabled: Boolean?) {
        // ничего не делаем
    }

    private fun onCameraErrorObserved(error: NetworkError?) {
        // ничего не делаем
    }

    private fun onCameraChanged(newCamera: Camera?) {
        // без конфига камеры строить нечего - перезапрашиваем
        if (newCamera?.rawConfigMap == null) {
            cameraLiveData.restartCall()
            return
        }
        publishRows()
    }

    // Last cached camera of the controller, or null before the first result; every row builder
    // returns an empty list for a null camera.
    private fun getCamera(): Camera? = cameraLiveData.value.value

    // With fillWithTempProgressStates false the result depends only on the camera and the preview
    // bitmap, the baseline that buildAllScreens gives computeOsdPatch; with true, the date screens
    // are restored from the drafts stored under their keys. The name screen always starts from the
    // camera, since null is passed as its switch input.
    private fun buildScreenRows(screen: SettingsScreen, fillWithTempProgressStates: Boolean = false): List<OsdRow> {
        return when (screen) {

            COMMON_SETTINGS_SCREEN -> {
                buildCommonSettingsRows(getCamera(), cameraPreviewLiveData.value.value)
            }

            CAMERA_NAME_SCREEN -> buildCameraNameRows(null, getCamera())

            DATE_AND_TEXT_STYLE_SCREEN -> {
                buildDateAndTextStyleRows(
                    null,
                    getCamera(),
                    if (fillWithTempProgressStates) tempDateAndTextSettingsScreen[DATE_AND_TEXT_STYLE_SCREEN]
                        ?: emptyList()
                    else emptyList(),
                    if (fillWithTempProgressStates) tempDateAndTextSettingsScreen[DATE_FORMAT_SCREEN]
                        ?: emptyList()
                    else emptyList(),
                    if (fillWithTempProgressStates) tempDateAndTextSettingsScreen[DATE_FORMAT_24H_SCREEN]
                        ?: emptyList()
                    else emptyList()
                )
            }


            DATE_FORMAT_SCREEN -> {
                buildDateFormatRows(
                    null,
                    getCamera(),
                    if (fillWithTempProgressStates) tempDateAndTextSettingsScreen[DATE_FORMAT_SCREEN]
                        ?: emptyList() else emptyList()
                )
            }

            // The text positioning screen reuses the common settings rows.
            TEXT_POSITIONING_SCREEN -> {
                buildCommonSettingsRows(getCamera(), cameraPreviewLiveData.value.value)
            }

            DATE_FORMAT_24H_SCREEN -> {
                buildDateFormat24hRows(
                    null,
                    getCamera(),
                    if (fillWithTempProgressStates) tempDateAndTextSettingsScreen[DATE_FORMAT_24H_SCREEN]
                        ?: emptyList() else emptyList()
                )
            }

        }
    }

    // Navigation is two levels deep: the date format and 24h screens return to the date and text
    // style screen, and every other sub-screen returns to the common screen.
    fun goBack() {
        val previousScreen = when (val s = _screen.value) {

            // Leaving a first-level sub-screen drops every draft, so edits not applied on the name
            // or date screens are discarded here.
            null, TEXT_POSITIONING_SCREEN, CAMERA_NAME_SCREEN, DATE_AND_TEXT_STYLE_SCREEN -> {
                tempDateAndTextSettingsScreen.clear()
                COMMON_SETTINGS_SCREEN
            }

            // The shown format rows are kept as a draft before leaving, so the date and text style
            // screen can show the picked value in its subtitle and computeOsdPatch still sees it.
            // For example, backing out of DATE_FORMAT_SCREEN with the second format checked stores
            // those rows under DATE_FORMAT_SCREEN.
            DATE_FORMAT_24H_SCREEN, DATE_FORMAT_SCREEN -> {
                tempDateAndTextSettingsScreen[s] = _rows.value ?: emptyList()
                DATE_AND_TEXT_STYLE_SCREEN
            }

            // Already at the top: nothing changes and no rows are republished.
            COMMON_SETTINGS_SCREEN -> return

        }
        _screen.value = previousScreen
        publishRows()
    }

    // Ids are compared by identity with ===, so each OsdRowId value must be a single instance; a
    // DateFormatId is matched by type instead. Branches that only change _screen fall through to
    // publishRows, which rebuilds for the new screen because the previous screen's rows do not
    // satisfy its guards.
    fun onItemClicked(id: ItemId) {
        if (id === OsdRowId.CAMERA_NAME_ON_OFF)
            _screen.value = CAMERA_NAME_SCREEN
        else if (id === OsdRowId.DATE_ON_OFF) {
            _screen.value = DATE_AND_TEXT_STYLE_SCREEN
        } else if (id === OsdRowId.PREVIEW_IMAGE) {
            // With a bitmap present the image opens the positioning screen; without one the click
            // retries the load and stays on the common screen.
            if (cameraPreviewLiveData.value.value != null) {
                _screen.value = TEXT_POSITIONING_SCREEN
            } else {
                cameraPreviewLiveData.loadPreviewOnce()
            }
        } else if (id === OsdRowId.DATE_FORMAT) {
            // The date and text style rows are saved before leaving, so the date switch and day of
            // week toggle set there come back through buildScreenRows when the user returns.
            tempDateAndTextSettingsScreen[DATE_AND_TEXT_STYLE_SCREEN] = _rows.value ?: emptyList()

            _screen.value = DATE_FORMAT_SCREEN

        } else if (id === OsdRowId.DATE_FORMAT_24H) {
            tempDateAndTextSettingsScreen[DATE_AND_TEXT_STYLE_SCREEN] = _rows.value ?: emptyList()
            _screen.value = DATE_FORMAT_24H_SCREEN
        } else if (id === OsdRowId.PREVIEW_RENEW) {
            // A null progress counts as idle; a reload starts only for a controller that is not
            // already loading, so repeated taps do not restart running calls.
            if (cameraLiveData.progress.value != true) {
                cameraLiveData.restartCall()
            }
            if (cameraPreviewLiveData.progress.value != true) {
                cameraPreviewLiveData.loadPreviewOnce()
            }
        } else if (id === OsdRowId.PREVIEW_CHANGE) {
            _screen.value = TEXT_POSITIONING_SCREEN
        } else if (id is DateFormatId) {
            // Rebuilt from the camera's format list with the clicked pattern checked and every
            // other entry unchecked; the return skips publishRows, whose format-screen guard would
            // keep these rows anyway.
            _rows.value = buildDateFormatRows(id.pattern, getCamera(), emptyList())
            return
        } else
            logger.warn("wrong or unClickable item id $id")
        publishRows()
    }

    // Only the text of the edit row changes; the rows are not rebuilt, and publishRows keeps them
    // while the name switch row is shown.
    fun onNameTextChanged(id: ItemId, newText: CharSequence) {
        if (id === OsdRowId.CAMERA_NAME_EDIT) {
            _rows.value = _rows.value?.replace(OsdRowId.CAMERA_NAME_EDIT) { editTextRow: EditableRow ->
                editTextRow.copy(content = newText)
            }
        }
    }

    fun onToggleChanged(id: ItemId, isChecked: Boolean) {
        if (id === OsdRowId.CAMERA_NAME_ON_OFF_SWITCH) {
            // The name screen is rebuilt with the new switch value: switching on adds the title
            // and an edit row filled with the camera's current text, switching off removes both.
            _rows.value = buildCameraNameRows(isChecked, getCamera())
        } else if (id === OsdRowId.DATE_ON_OFF_SWITCH) {
            // The shown rows are passed as this screen's state so an edited day of week row is
            // kept, and the stored format drafts keep the format and time format subtitles.
            _rows.value =
                buildDateAndTextStyleRows(
                    isChecked,
                    getCamera(),
                    _rows.value ?: emptyList(),
                    tempDateAndTextSettingsScreen[DATE_FORMAT_SCREEN] ?: emptyList(),
                    tempDateAndTextSettingsScreen[DATE_FORMAT_24H_SCREEN] ?: emptyList()
                )
        } else if (id === OsdRowId.DAY_OF_THE_WEEK) {
            _rows.value = _rows.value?.replace(OsdRowId.DAY_OF_THE_WEEK) { toggleRow: ToggleRow ->
                toggleRow.copy(switchIsOn = isChecked)
            }
        } else if (id === OsdRowId.TRANSPARENCY) {
            _rows.value = _rows.value?.replace(OsdRowId.TRANSPARENCY) { toggleRow: ToggleRow ->
                toggleRow.copy(switchIsOn = isChecked)
            }
            // Transparency and flashing have no sub-screen, so each toggle is applied at once; on
            // the common screen applyChanges sends the patch straight away.
            applyChanges()
        } else if (id === OsdRowId.FLASHING) {
            _rows.value = _rows.value?.replace(OsdRowId.FLASHING) { toggleRow: ToggleRow ->
                toggleRow.copy(switchIsOn = isChecked)
            }
            applyChanges()
        } else if (id === OsdRowId.DATE_FORMAT_24H && _screen.value == DATE_FORMAT_24H_SCREEN) {
            // The same id belongs to a LabelRow on the date and text style screen, so the screen
            // check keeps this cast on the segmented row. isChecked becomes isFirstChosen, so true
            // selects the 12-hour segment.
            _rows.value = _rows.value?.replace(OsdRowId.DATE_FORMAT_24H) { segmentedRow: TwoSegmentsRow ->
                segmentedRow.copy(isFirstChosen = isChecked)
            }
        }
    }

    // если экран статуса какой-то - то это локально применить, а если основной то еще и на камеру отправить
    fun applyChanges() {
        // Three outcomes: on a format screen the rows become a draft and nothing is sent; with no
        // differences the screen just goes back; otherwise the patch is sent in a coroutine while
        // the screen changes synchronously below.
        val s = _screen.value
        // если сейчас выбрали формат - то это надо проложить к черновику, здесь не отсылая
        if (s == DATE_FORMAT_SCREEN || s == DATE_FORMAT_24H_SCREEN) {
            // сохраняем выбор формата как временный
            tempDateAndTextSettingsScreen[s] = _rows.value ?: emptyList()
            _screen.value = DATE_AND_TEXT_STYLE_SCREEN
            publishRows()
            return
        }

        // Computed before any screen change, so it covers the rows shown on the current screen as
        // well as the drafts of the other screens.
        val config: Map<String, Any?> = computeOsdPatch()

        // если пустой конфиг - то ничего не шлем, назад
        if (config.isEmpty()) {
            goBack()
            return
        }

        // The request runs in viewModelScope and is cancelled if the view model is cleared; the
        // screen change after this block runs right away and does not wait for it.
        viewModelScope.launch {
            // With no api5Service the coroutine ends before any call state is set, and the drafts
            // stay in place.
            val service = createZentarixNetworkSdk().api5Service ?: return@launch

            _callState.value = NetworkCallState.Prepared(null)

            // Only a NetworkError thrown by the update or by the reload wait becomes Failed.
            try {
                service.updateCameraConfig(cameraId, config, 1500L, 4000L)
                cameraLiveData.restartCall()
                // Succeeded is reported only after the controller delivers the reloaded camera,
                // not as soon as the update request returns.
                cameraLiveData.awaitNextResult()
            } catch (e: NetworkError) {
                _callState.value = NetworkCallState.Failed(null, e)
                return@launch
            }
            _callState.value = NetworkCallState.Succeeded(null, Unit)
            // Drafts are cleared only after success; on failure they stay, so hasChanges still
            // reports the unsent edits.
            tempDateAndTextSettingsScreen.clear()
            // Preview sync starts only after a successful update.
            cameraPreviewLiveData.syncForcedRepeat(3, 3000L)

        }
        // publishRows here builds the common rows from the camera still cached, before the reload
        // arrives; onCameraChanged rebuilds them when the new camera comes in.
        if (s != COMMON_SETTINGS_SCREEN) { // на экранах подгрупп нет далее возвращения, просто назад к основным
            _screen.value = COMMON_SETTINGS_SCREEN
            publishRows()
        }
    }

    // True without checking on the common and format screens; on the name, date and text style and
    // positioning screens it is true only when the shown rows plus drafts all match the camera.
    fun canLeaveWithoutSaving(): Boolean {
        val s = _screen.value ?: return true
        return if (s != COMMON_SETTINGS_SCREEN && s != DATE_FORMAT_SCREEN && s != DATE_FORMAT_24H_SCREEN)
            computeOsdPatch().isEmpty()
        else true
    }

    // Unlike canLeaveWithoutSaving, this checks on every screen, the common one included.
    fun hasChanges(): Boolean = computeOsdPatch().isNotEmpty()

    // Returns config keys mapped to new values, or an empty map when no row differs from the
    // camera; applyChanges, canLeaveWithoutSaving and hasChanges all rely on that emptiness test.
    private fun computeOsdPatch(): Map<String, Any?> {
// получить черновик на экране
        val draftRows = (_rows.value ?: emptyList())

        // Current rows and all drafts are merged, and every row equal to one built purely from the
        // camera is removed. What remains differs from the camera. For example, DAY_OF_THE_WEEK
        // switched on while the camera has it off stays in the set. The shown screen's rows stand
        // for it, not its older stored draft.
        val allDraftRows =
            ArrayList(draftRows.union(tempDateAndTextSettingsScreen.filterKeys { it != _screen.value }.values.flatten().toSet()))

        // убрать строки, совпадающие с текущим состоянием камеры - остаются только изменения
        val allDrafts = allDraftRows - buildAllScreens()

        if (allDrafts.isEmpty()) {
            return emptyMap()
        }
        val customConfig: MutableMap<String, Any?> = mutableMapOf()

        // теперь по каждой измененный настройке нужно добавить такой паттерн
        val changedRows = (allDrafts
            .filterNot { it is Spacing || it is TitleRow || it is PreviewRow })

        // Each changed row adds the mapper's patch for its setting; a later putAll overwrites a
        // key an earlier patch already set. Navigation LabelRows such as DATE_ON_OFF or
        // DATE_FORMAT fall to the else branch.
        changedRows.forEach { newRow ->
            when (newRow.id) {
                OsdRowId.CAMERA_NAME_ON_OFF_SWITCH -> {
                    customConfig.putAll(
                        OsdConfigMapper.createNameOsdMainConfigPatch((newRow as ToggleRow).switchIsOn)
                    )
                }
                OsdRowId.CAMERA_NAME_EDIT -> {
                    customConfig.putAll(
                        OsdConfigMapper.createNameDisplayTextPatch((newRow as EditableRow).content.toString())
                    )
                }

                OsdRowId.DATE_ON_OFF_SWITCH -> {
                    customConfig.putAll(
                        OsdConfigMapper.createDateOsdMainConfigPatch((newRow as ToggleRow).switchIsOn)
                    )
                }

                OsdRowId.DAY_OF_THE_WEEK -> {
                    customConfig.putAll(
                        OsdConfigMapper.createDayOfWeekOsdConfigPatch((newRow as ToggleRow).switchIsOn)
                    )
                }

                OsdRowId.TRANSPARENCY -> {
                    customConfig.putAll(
                        OsdConfigMapper.createTransparentOsdConfigPatch((newRow as ToggleRow).switchIsOn)
                    )
                }

                OsdRowId.FLASHING -> {
                    customConfig.putAll(
                        OsdConfigMapper.createFlashingOsdConfigPatch((newRow as ToggleRow).switchIsOn)
                    )
                }

                // This id is also carried by the LabelRow on the date and text style screen, which
                // can land here when its subtitle differs from the baseline, so only the segmented
                // row is mapped. Example: the camera has 24-hour display on, so its baseline row
                // has isFirstChosen false; a draft with 12-hour chosen has isFirstChosen true,
                // stays in the set, and adds createDateDisplay24hOsdConfigPatch(false).
                OsdRowId.DATE_FORMAT_24H -> {
                    if (newRow is TwoSegmentsRow) {
                        customConfig.putAll(
                            OsdConfigMapper.createDateDisplay24hOsdConfigPatch(!newRow.isFirstChosen)
                        )
                    }
                }
                else -> {}
            }
        }

        // Format rows are handled after the loop because only the checked one matters. Example:
        // the camera has the first of two formats chosen and the user checks the second; both
        // draft rows differ from the baseline, and the checked second one supplies the pattern.
        // Picking the format the camera already has leaves no changed row, so no format key is
        // sent.
        val chosenDateFormatItems = changedRows.filter {
            it.id is DateFormatId
        }

        val chosenDateFormatItem: OsdRow? = chosenDateFormatItems.find { it is LabelRow && it.isChecked }

        if (chosenDateFormatItem != null) {
            val pattern = (chosenDateFormatItem.id as DateFormatId).pattern
            customConfig.putAll(
                OsdConfigMapper.createDateDisplayFormatOsdConfigPatch(pattern)
            )
        }
        // Logs the patch at error level on every call, which includes each hasChanges and
        // canLeaveWithoutSaving check.
        Log.e(OsdRowId::class.java.simpleName, " calc diff patch = $customConfig")
        return customConfig
    }

    // User input wins when given: true forces on, false forces off, and null falls back to the
    // camera config, with a missing config read as off. Example: config enabled and input false
    // gives false; config null and input null gives false.
    private fun isSwitchOn(config: CameraBooleanConfig?, isSwitchOnDuringIntraScreenUserInput: Boolean?) =
        (config?.isEnabled == true || isSwitchOnDuringIntraScreenUserInput == true) && isSwitchOnDuringIntraScreenUserInput != false

    // Rows appear only for configs the camera reports. The preview, transparency and flashing rows
    // need the name or the date overlay to be enabled, and the spacer before transparency and
    // flashing is the same headerRow instance again.
    private fun buildCommonSettingsRows(camera: Camera?, previewImage: Bitmap?): List<OsdRow> {
        val list = mutableListOf<OsdRow>()

        if (camera == null) return emptyList()

        val nameOsdConfig: CameraBooleanConfig? = camera.osdCameraConfigs.nameOsdMainConfig
        val dateOsdConfig: CameraBooleanConfig? = camera.osdCameraConfigs.dateOsdMainConfig

        if (nameOsdConfig != null || dateOsdConfig != null) {
            list.add(headerRow)

            if (nameOsdConfig != null) {
                val row = LabelRow(
                    id = OsdRowId.CAMERA_NAME_ON_OFF,
                    title = stringSupplier.loadString(ResourceIds.osdCameraName),
                    status = nameOsdConfig.toToggleState(),
                )
                list.add(row)
            }
            if (dateOsdConfig != null) {
                val row = LabelRow(
                    id = OsdRowId.DATE_ON_OFF,
                    title = stringSupplier.loadString(ResourceIds.osdDate),
                    status = dateOsdConfig.toToggleState(),
                )
                list.add(row)
            }
            if ((nameOsdConfig != null && nameOsdConfig.isEnabled) || (dateOsdConfig != null && dateOsdConfig.isEnabled)) {

                list.add(
                    TitleRow(
                        text = stringSupplier.loadString(ResourceIds.osdPreviewTitle)
                    )
                )

                list.add(
                    PreviewRow(
                        bitmap = previewImage,
                        renewButtonId = OsdRowId.PREVIEW_RENEW,
                        changeButtonId = OsdRowId.PREVIEW_CHANGE,
                        state = when {
                            // Progress is checked first, so a reload shows LOADING even while an
                            // older bitmap is present; with no progress and no bitmap the state is
                            // ERROR.
                            cameraPreviewLiveData.progress.value == true -> PreviewRow.PreviewState.LOADING
                            cameraPreviewLiveData.value.value != null -> PreviewRow.PreviewState.DONE
                            else -> PreviewRow.PreviewState.ERROR
                        }
                    )
                )

                val transparentConfig: CameraBooleanConfig? = camera.osdCameraConfigs.transparentOsdConfig
                val flashingConfig: CameraBooleanConfig? = camera.osdCameraConfigs.flashingOsdConfig
                if (transparentConfig != null || flashingConfig != null) {
                    list.add(headerRow)

                    if (transparentConfig != null) {
                        val row = ToggleRow(
                            id = OsdRowId.TRANSPARENCY,
                            title = stringSupplier.loadString(ResourceIds.osdTransparency),
                            subTitle = "",
                            switchIsOn = transparentConfig.isEnabled,
                            isInProgress = transparentConfig.state == CameraConfigState.SYNCING
                        )
                        list.add(row)
                    }
                    if (flashingConfig != null) {
                        val row = ToggleRow(
                            id = OsdRowId.FLASHING,
                            title = stringSupplier.loadString(ResourceIds.osdFlashing),
                            subTitle = stringSupplier.loadString(ResourceIds.osdFlashingDescription),
                            switchIsOn = flashingConfig.isEnabled,
                            isInProgress = flashingConfig.state == CameraConfigState.SYNCING
                        )
                        list.add(row)
                    }
                }
            }

        }


        return list.toList()
    }

    // The 24h screen is one segmented row whose first segment carries the 12-hour title and second
    // the 24-hour title.
    private fun buildDateFormat24hRows(
        isSwitchOnDuringIntraScreenUserInput: Boolean?,
        camera: Camera?,
        screenStateDuringIntraScreenUserInput: List<OsdRow>
    ): List<OsdRow> {
        if (camera == null) return emptyList()
        // A stored draft is returned as is, so a choice made before going back is shown again
        // instead of the camera value.
        if (screenStateDuringIntraScreenUserInput.isNotEmpty()) return screenStateDuringIntraScreenUserInput

        val config = camera.osdCameraConfigs.dateDisplay24hOsdConfig ?: return emptyList()

        return mutableListOf<OsdRow>().apply {
            add(headerRow)
            val id: ItemId = OsdRowId.DATE_FORMAT_24H
            val firstSegmentTitle = stringSupplier.loadString(ResourceIds.osdTimeFormat12h)
            val secondSegmentTitle = stringSupplier.loadString(ResourceIds.osdTimeFormat24h)
            // Example: with no input and the camera's 24h config enabled, isFirstChosen is false
            // and the 24-hour segment is selected.
            val firstSegmentIsChosen = isSwitchOnDuringIntraScreenUserInput ?: !config.isEnabled
            val row = TwoSegmentsRow(
                id = id,
                firstText = firstSegmentTitle,
                secondText = secondSegmentTitle,
                isFirstChosen = firstSegmentIsChosen
            )
            add(row)
        }.toList()

    }

    // The three lists are drafts of this screen, of the format screen and of the 24h screen; empty
    // lists make each row fall back to the camera values.
    private fun buildDateAndTextStyleRows(
        isSwitchOnDuringIntraScreenUserInput: Boolean?,
        camera: Camera?,
        screenStateDuringIntraScreenUserInput: List<OsdRow>,
        dateFormatIntraScreenState: List<OsdRow>,
        dateFormat24hIntraScreenState: List<OsdRow>
    ): List<OsdRow> {
        if (camera == null) return emptyList()
        val dateOsdConfig = camera.osdCameraConfigs.dateOsdMainConfig
        val date24hOsdConfig = camera.osdCameraConfigs.dateDisplay24hOsdConfig
        val dateFormatConfig = camera.osdCameraConfigs.dateDisplayFormatOsdConfig
        val weekDayConfig = camera.osdCameraConfigs.dayOfWeekOsdConfig

        // The switch's value comes first from the passed input, then from the stored draft row,
        // then from the camera config.
        val dateOnOffExistingSwitchInCurrentRows = screenStateDuringIntraScreenUserInput.find { it.id == OsdRowId.DATE_ON_OFF_SWITCH } as? ToggleRow
        val switchIsOnData = isSwitchOnDuringIntraScreenUserInput
            ?: dateOnOffExistingSwitchInCurrentRows?.switchIsOn
            ?: isSwitchOn(dateOsdConfig, null)

        val list = mutableListOf<OsdRow>()
        list.add(headerRow)
        list.add(
            ToggleRow(
                id = OsdRowId.DATE_ON_OFF_SWITCH,
                title = stringSupplier.loadString(ResourceIds.osdDate),
                subTitle = "",
                switchIsOn = switchIsOnData,
                isInProgress = dateOsdConfig?.state == CameraConfigState.SYNCING
            )
        )

        // The subtitle is the checked pattern from the format draft, falling back to the camera's
        // chosen format when no draft row is checked.
        if (dateFormatConfig != null) {
            val labelId = (dateFormatIntraScreenState.find { it is LabelRow && it.isChecked }
                ?.id as? DateFormatId)
            list.add(
                LabelRow(
                    id = OsdRowId.DATE_FORMAT,
                    title = stringSupplier.loadString(ResourceIds.osdDateFormat),
                    subTitle = (labelId?.pattern ?: dateFormatConfig.chosenFormat),
                )
            )

        }
        if (weekDayConfig != null) {
            // A draft day of week row is reused whole, progress flag included, so a value set
            // before visiting a format screen survives the return.
            val existingRow = screenStateDuringIntraScreenUserInput.find { it.id == OsdRowId.DAY_OF_THE_WEEK } as ToggleRow?
            val row: ToggleRow = if (existingRow != null) {
                existingRow
            } else {
                val title = stringSupplier.loadString(ResourceIds.osdDayOfWeek)
                ToggleRow(
                    id = OsdRowId.DAY_OF_THE_WEEK,
                    title, "",
                    switchIsOn = weekDayConfig.isEnabled,
                    isInProgress = weekDayConfig.state == CameraConfigState.SYNCING
                )
            }
            list.add(row)
        }
        // ВСЕГДА если смотреть на формат с выбором локально, то ставить выбор 24 или 12 , зависит этот выбор от того, что в черновике
        //   если черновика никак не менялось локально (например на экране формата он не менял), то извлечь из основнй модели камеры
        if (date24hOsdConfig != null) {

            // Example: a 24h draft with isFirstChosen true gives the 12-hour label even if the
            // camera has 24-hour display on; without a draft the label follows the camera's
            // isEnabled.
            val draft24hRow = dateFormat24hIntraScreenState.find { it.id == OsdRowId.DATE_FORMAT_24H } as? TwoSegmentsRow
            val labelStringId = if (draft24hRow?.let { !it.isFirstChosen } ?: date24hOsdConfig.isEnabled)
                ResourceIds.osdTimeFormat24h
            else ResourceIds.osdTimeFormat12h
            val firstSegmentIsChosenTitle = stringSupplier.loadString(labelStringId)
            val secondDateFormatTitle = stringSupplier.loadString(ResourceIds.osdTimeFormat)
            list.add(
                LabelRow(
                    id = OsdRowId.DATE_FORMAT_24H,
                    title = secondDateFormatTitle,
                    subTitle = firstSegmentIsChosenTitle,
                )
            )
        }

        return list.toList()
    }

    // Lists every format the camera offers; labelTextToCheck picks the checked entry, otherwise
    // the camera's chosen format is checked, and if neither matches an entry no row is checked.
    private fun buildDateFormatRows(
        labelTextToCheck: String?,
        camera: Camera?,
        stateFromScreenSpecified: List<OsdRow>
    ): List<OsdRow> {
        if (camera == null) return emptyList()
        // A stored draft is returned unchanged, so the camera's list and labelTextToCheck are not
        // consulted.
        if (stateFromScreenSpecified.isNotEmpty()) return stateFromScreenSpecified

        val config = camera.osdCameraConfigs.dateDisplayFormatOsdConfig ?: return emptyList()
        if (config.formats.isEmpty()) return emptyList()

        val list = mutableListOf<OsdRow>()
        list.add(headerRow)
        config.formats.forEach {
            val id = DateFormatId(it)
            val labelTitle = it
            val isChecked = (labelTextToCheck ?: config.chosenFormat) == it
            list.add(
                LabelRow(
                    id = id,
                    title = labelTitle,
                    isChecked = isChecked
                )
            )
        }
        return list.toList()
    }

    // A switch row comes first, then, only while the switch is on, a title and an edit row bounded
    // by the config's minimum and maximum lengths. The edit row is left out when the camera has no
    // name text config.
    private fun buildCameraNameRows(
        isSwitchOnDuringIntraScreenUserInput: Boolean?,
        camera: Camera?
    ): List<OsdRow> {
        val list = mutableListOf<OsdRow>()
        if (camera == null) return emptyList()
        val cameraNameConfig = camera.osdCameraConfigs.nameOsdMainConfig
        val cameraNameTextConfig = camera.osdCameraConfigs.nameDisplayText
        val switchIsOn: Boolean = isSwitchOn(cameraNameConfig, isSwitchOnDuringIntraScreenUserInput)
        list.add(headerRow)
        list.add(
            ToggleRow(
                id = OsdRowId.CAMERA_NAME_ON_OFF_SWITCH,
                title = stringSupplier.loadString(ResourceIds.osdCameraName),
                subTitle = "",
                switchIsOn = switchIsOn,
                isInProgress = cameraNameConfig?.state == CameraConfigState.SYNCING
            )
        )
        if (switchIsOn) {
            list.add(
                TitleRow(text = stringSupplier.loadString(ResourceIds.osdCameraNameText))
            )
            if (cameraNameTextConfig != null) {
                val id = OsdRowId.CAMERA_NAME_EDIT
                list.add(
                    EditableRow(
                        id = id,
                        content = cameraNameTextConfig.currentText,
                        minContentLength = cameraNameTextConfig.minLength,
                        maxContentLength = cameraNameTextConfig.maxLength
                    )
                )
            }
        }
        return list.toList()
    }

    // Baseline for computeOsdPatch: rows of every screen built from the camera alone, with no
    // drafts and no user input. The common rows appear twice because the text positioning screen
    // builds them too.
    private fun buildAllScreens(): List<OsdRow> {
        return SettingsScreen.values().map {
            buildScreenRows(it)
        }.flatten()
    }

    // Each guard checks for a row only that screen builds, so rows left over from the previous
    // screen never block a rebuild after navigation. Example: opening the name screen from the
    // common screen finds no name switch row in _rows, so the name rows are built.
    private fun publishRows() {
        val s = _screen.value ?: return
        // The name and date screens' rows hold what the user set (switches, typed text, formats)
        // until Apply or back: a preview reload or a camera update does not rebuild them from the camera.
        if (s == CAMERA_NAME_SCREEN && _rows.value?.any { it.id == OsdRowId.CAMERA_NAME_ON_OFF_SWITCH } == true) return
        if (s == DATE_AND_TEXT_STYLE_SCREEN && _rows.value?.any { it.id == OsdRowId.DATE_ON_OFF_SWITCH } == true) return
        if (s == DATE_FORMAT_SCREEN && _rows.value?.any { it.id is DateFormatId } == true) return
        if (s == DATE_FORMAT_24H_SCREEN && _rows.value?.any { it is TwoSegmentsRow } == true) return
        val list = buildScreenRows(s, fillWithTempProgressStates = true)
        _rows.value = list
    }

    // заменяет строки с данным id результатом modificator
    private fun <T : OsdRow> List<OsdRow>.replace(id: OsdRowId, modificator: (T) -> T): List<OsdRow> {
        // Returns a new list, so assigning it to _rows notifies observers; rows with other ids
        // pass through unchanged, and the caller's T must match the type of the rows carrying that
        // id.
        return map {
            if (it.id == id) {
                @Suppress("UNCHECKED_CAST")
                modificator(it as T)
            } else {
                it
            }
        }
    }

}
