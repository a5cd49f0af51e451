/*
 * Hosts the recording-schedule screens for one camera in landscape and drives navigation from the
 * weekly schedule view model's state. A loading state returns the back stack to the loading
 * fragment. Once a schedule is available, the loading fragment moves on to the week view. A
 * destination listener sets the title and recolours the status bar and toolbar for the adjust
 * screen, restoring the saved toolbar background elsewhere.
 */
package com.zentarix.client.ui.recordingschedule

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ext.findNavController
import com.zentarix.client.AttrIds
import com.zentarix.client.LayoutIds
import com.zentarix.client.ResourceIds
import com.zentarix.client.ViewIds
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.ui.ToolbarActivity
import com.zentarix.client.utility.AppUtils

class RecordingScheduleActivity : ToolbarActivity() {

  // The toolbar's own background, kept on the first recolouring so resetToolbarColor can restore it.
  private var defaultToolbarBackground: android.graphics.drawable.Drawable? = null

  /**
   * Forwards to the inherited status-bar helper under a name that matches setToolbarColorAttr.
   */
  fun setStatusBarColorAttr(@androidx.annotation.AttrRes attrId: Int) = applyStatusBarColorWithTheme(attrId)

  fun applyToolbarColorWithTheme(@androidx.annotation.AttrRes attrId: Int) = setToolbarColorAttr(attrId)

  fun setToolbarColorAttr(@androidx.annotation.AttrRes attrId: Int) {
    val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(ViewIds.toolbar)
    if (defaultToolbarBackground == null) {
      defaultToolbarBackground = toolbar.background ?: android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT)
    }
    // MaterialColors.getColor throws if the theme does not define attrId, and the class name goes
    // into that error message.
    toolbar.setBackgroundColor(com.google.android.material.color.MaterialColors.getColor(this, attrId, javaClass.simpleName))
  }

  fun resetToolbarColor() {
    // Does nothing until setToolbarColorAttr has run at least once.
    defaultToolbarBackground?.let { findViewById<androidx.appcompat.widget.Toolbar>(ViewIds.toolbar).background = it }
  }

  private fun setupViewModel() {
    val viewModel = ViewModelProvider(
        this,
        object : ViewModelProvider.Factory {
          override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val context = createBaseCameraContext()
            // The factory ignores modelClass and always builds the weekly view model for the
            // context's camera. The unchecked cast relies on get() asking for that class.
            return RecordingWeeklyScheduleViewModel(context.cameraId) as T
          }
        }
    ).get(RecordingWeeklyScheduleViewModel::class.java)

    val navController = findNavController(ViewIds.navHost)
    viewModel.state.observe(this) newState@{ state ->
      if (state is ScheduleState.ScheduleLoading) {
        // Passing false keeps the loading fragment itself and removes everything above it.
        navController.popBackStack(ViewIds.scheduleLoadingFragment, false)
        return@newState
      }

      // Navigates only away from the loading fragment, and only for an available schedule; any
      // other state or destination goes nowhere.
      val nextDestinationId = when (navController.currentDestination?.id) {
        ViewIds.scheduleLoadingFragment -> {
          if (state is ScheduleState.ScheduleAvailable) ViewIds.weekScheduleFragment else null
        }
        else -> null
      }

      nextDestinationId?.let { destination ->
        navController.navigate(destination, bundleOf("camera_id_key" to createBaseCameraContext().cameraId))
      }
    }

    navController.addOnDestinationChangedListener { _, destination, arguments ->
      val titleRes = when (destination.id) {
        ViewIds.dayScheduleFragment -> {
          // The day screen needs a non-null arguments bundle holding a WeekDay under weekday_key,
          // or this throws.
          val weekDay = arguments!!.getSerializable("weekday_key") as WeekDay
          weekDay.weekDayShortTitleRes()
        }
        ViewIds.scheduleAdjustFragment -> ResourceIds.recording_schedule_title
        else -> ResourceIds.recording_schedules_title
      }
      setTitle(titleRes)

      when (destination.id) {
        ViewIds.scheduleAdjustFragment -> {
          applyStatusBarColorWithTheme(AttrIds.scheduleAdjustStatusBarColor)
          applyToolbarColorWithTheme(AttrIds.scheduleAdjustToolbarColor)
        }
        else -> {
          // Every other destination goes back to the theme's status bar colour and the saved
          // toolbar background.
          applyStatusBarColorWithTheme(android.R.attr.statusBarColor)
          resetToolbarColor()
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    configureView()
    // Runs after configureView so the content view holding the nav host and toolbar exists before
    // they are looked up.
    setupViewModel()
  }

  private fun configureView() {
    setContentView(LayoutIds.activityRecordingSchedule)
    AppUtils.ScreenOrientation.forceLandscape(this)
    initToolbar()
    setTitle(ResourceIds.recording_schedules_title)
  }

  companion object {
    fun launch(activity: Activity) {
      activity.run {
        startActivity(Intent(this, RecordingScheduleActivity::class.java))
      }
    }
  }
}
