/*
 * Binds a scrolling settings screen whose root is a NestedScrollView holding apply and plan
 * buttons, a label and a RecyclerView of modes. inflate creates it from
 * StringIds.recordingSettings and hands it to bind. bind checks four children in order and uses
 * the root itself as the fifth reference. Since recordingRoot and getRoot refer to the same view,
 * either reaches the scroll container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class RecordingSettingsBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final TextView archiveDaysLabel;

  /**
   * Same object as rootView. bind assigns the cast root here without a lookup, so it can never be
   * reported missing.
   */
  @NonNull
  public final NestedScrollView recordingRoot;

  @NonNull
  public final Button managePlanButton;

  @NonNull
  public final RecyclerView recordingModesList;

  /**
   * Some parameter names differ from the fields: applyBtn becomes applyButton, managePlanBtn
   * becomes managePlanButton and fragmentRecordingRoot becomes recordingRoot. The two Buttons
   * share a type, so swapping their positions in bind would compile and bind them the wrong way
   * round.
   */
  private RecordingSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull Button applyBtn, @NonNull TextView archiveDaysLabel,
      @NonNull NestedScrollView fragmentRecordingRoot, @NonNull Button managePlanBtn,
      @NonNull RecyclerView recordingModesList) {
    this.rootView = rootView;
    this.applyButton = applyBtn;
    this.archiveDaysLabel = archiveDaysLabel;
    this.recordingRoot = fragmentRecordingRoot;
    this.managePlanButton = managePlanBtn;
    this.recordingModesList = recordingModesList;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent while attaching is left to the check below. A null parent
    // therefore works only when attachToParent is false.
    View root = inflater.inflate(StringIds.recordingSettings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordingSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = ViewIds2.applyBtn;
      Button applyBtn = ViewBindings.findChildViewById(rootView, id);
      if (applyBtn == null) {
        break missingId;
      }

      id = ViewIds2.archiveDaysLabel;
      TextView archiveDaysLabel = ViewBindings.findChildViewById(rootView, id);
      if (archiveDaysLabel == null) {
        break missingId;
      }

      NestedScrollView fragmentRecordingRoot = (NestedScrollView) rootView;

      id = ViewIds2.managePlanBtn;
      Button managePlanBtn = ViewBindings.findChildViewById(rootView, id);
      if (managePlanBtn == null) {
        break missingId;
      }

      id = ViewIds2.recordingModesList;
      RecyclerView recordingModesList = ViewBindings.findChildViewById(rootView, id);
      if (recordingModesList == null) {
        break missingId;
      }

      // Both NestedScrollView arguments come from the same cast of rootView, so if the root has
      // another type the earlier cast for fragmentRecordingRoot fails first.
      return new RecordingSettingsBinding((NestedScrollView) rootView, applyBtn, archiveDaysLabel,
          fragmentRecordingRoot, managePlanBtn, recordingModesList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
