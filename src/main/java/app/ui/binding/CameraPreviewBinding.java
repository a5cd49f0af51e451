/*
 * Gives typed access to the controls, images, text views and constraint helpers of a preview
 * layout whose root is a FrameLayout. inflate builds the tree from StringIds.cameraPreview,
 * optionally adds it to a parent and delegates to bind. bind looks up ten required views in
 * declaration order and stops at the first one absent. Any layout used with this class must carry
 * all ten ids, including the Barrier and the Guideline, which are looked up and typed like any
 * other view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;

import androidx.viewbinding.ViewBindings;

public final class CameraPreviewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckBox cameraSelector;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final Button menuButton;

  @NonNull
  public final ImageView overlay;

  @NonNull
  public final CircularProgressIndicator progress;

  @NonNull
  public final Barrier textEndBarrier;

  @NonNull
  public final Guideline textEndGuideline;

  @NonNull
  public final TextView cameraStatus;

  @NonNull
  public final TextView liveLabel;

  @NonNull
  public final TextView title;

  /**
   * Arguments map to fields purely by position, and several names differ (imgPreview to
   * imagePreview, txtCameraStatus to cameraStatus, txtLive to liveLabel, txtTitle to title).
   * Reordering arguments in bind would therefore compile yet swap same-typed views such as the two
   * ImageViews or the three TextViews.
   */
  private CameraPreviewBinding(@NonNull FrameLayout rootView,
      @NonNull CheckBox cameraSelector, @NonNull ImageView imgPreview,
      @NonNull Button menuButton, @NonNull ImageView overlay,
      @NonNull CircularProgressIndicator progress, @NonNull Barrier textEndBarrier,
      @NonNull Guideline textEndGuideline, @NonNull TextView txtCameraStatus,
      @NonNull TextView txtLive, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.cameraSelector = cameraSelector;
    this.imagePreview = imgPreview;
    this.menuButton = menuButton;
    this.overlay = overlay;
    this.progress = progress;
    this.textEndBarrier = textEndBarrier;
    this.textEndGuideline = textEndGuideline;
    this.cameraStatus = txtCameraStatus;
    this.liveLabel = txtLive;
    this.title = txtTitle;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater takes layout params from parent without attaching, and the explicit addView
    // below attaches only when asked. Because of that, parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(StringIds.cameraPreview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraPreviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The order of these checks decides which id the exception names. With both progress and the
    // title text absent, the message names progress, and nothing after it is looked up.
    missingId: {
      id = ViewIds2.cameraSelector;
      CheckBox cameraSelector = ViewBindings.findChildViewById(rootView, id);
      if (cameraSelector == null) {
        break missingId;
      }

      id = ViewIds2.imgPreview;
      ImageView imgPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgPreview == null) {
        break missingId;
      }

      id = ViewIds2.menuButton;
      Button menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = ViewIds2.overlay;
      ImageView overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      id = ViewIds2.progress;
      CircularProgressIndicator progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = ViewIds2.textEndBarrier;
      Barrier textEndBarrier = ViewBindings.findChildViewById(rootView, id);
      if (textEndBarrier == null) {
        break missingId;
      }

      id = ViewIds2.textEndGuideline;
      Guideline textEndGuideline = ViewBindings.findChildViewById(rootView, id);
      if (textEndGuideline == null) {
        break missingId;
      }

      id = ViewIds2.txtCameraStatus;
      TextView txtCameraStatus = ViewBindings.findChildViewById(rootView, id);
      if (txtCameraStatus == null) {
        break missingId;
      }

      id = ViewIds2.txtLive;
      TextView txtLive = ViewBindings.findChildViewById(rootView, id);
      if (txtLive == null) {
        break missingId;
      }

      id = ViewIds2.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // All ten lookups have succeeded by this point, so the returned binding never holds a null
      // field. Only the FrameLayout cast of the root can still fail.
      return new CameraPreviewBinding((FrameLayout) rootView, cameraSelector, imgPreview,
          menuButton, overlay, progress, textEndBarrier, textEndGuideline, txtCameraStatus,
          txtLive, txtTitle);
    }
    // The resource name, rather than the raw integer, makes the message point at the id as written
    // in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
