/*
 * Binds a weekly schedule panel built on a ConstraintLayout. Each of the seven weekdays has four
 * views: a check box, a day label, a Flow helper and a TimeFrameView, 28 children in all. Only
 * bind is offered here, so the caller inflates the layout and hands its root in. bind checks every
 * child before it constructs anything, so a returned binding always holds the full set.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentarix.client.ViewIds2;
import com.zentarix.client.simpleui.views.TimeFrameView;

import androidx.viewbinding.ViewBindings;

public final class ScheduleBinding {
  /**
   * The root given to bind, cast to ConstraintLayout; it is the layout the Flow helpers belong to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * One check box per day. The fields are declared in alphabetical order of day name (Fri, Mon,
   * Sat, Sun, Thu, Tue, Wed), not in week order.
   */
  @NonNull
  public final CheckBox schedCbxFri;

  @NonNull
  public final CheckBox schedCbxMon;

  @NonNull
  public final CheckBox schedCbxSat;

  @NonNull
  public final CheckBox schedCbxSun;

  @NonNull
  public final CheckBox schedCbxThu;

  @NonNull
  public final CheckBox schedCbxTue;

  @NonNull
  public final CheckBox schedCbxWed;

  /**
   * Day labels, one per day, in the same alphabetical day order as the check boxes.
   */
  @NonNull
  public final TextView schedDayLabelFri;

  @NonNull
  public final TextView schedDayLabelMon;

  @NonNull
  public final TextView schedDayLabelSat;

  @NonNull
  public final TextView schedDayLabelSun;

  @NonNull
  public final TextView schedDayLabelThu;

  @NonNull
  public final TextView schedDayLabelTue;

  @NonNull
  public final TextView schedDayLabelWed;

  /**
   * Flow helpers. Fields are sorted by full name, so the Tue and Wed flows are declared after the
   * time items.
   */
  @NonNull
  public final Flow schedFriFlow;

  @NonNull
  public final Flow schedMonFlow;

  @NonNull
  public final Flow schedSatFlow;

  @NonNull
  public final Flow schedSunFlow;

  @NonNull
  public final Flow schedThuFlow;

  /**
   * One TimeFrameView per day, in the same alphabetical day order.
   */
  @NonNull
  public final TimeFrameView schedTimeItemFri;

  @NonNull
  public final TimeFrameView schedTimeItemMon;

  @NonNull
  public final TimeFrameView schedTimeItemSat;

  @NonNull
  public final TimeFrameView schedTimeItemSun;

  @NonNull
  public final TimeFrameView schedTimeItemThu;

  @NonNull
  public final TimeFrameView schedTimeItemTue;

  @NonNull
  public final TimeFrameView schedTimeItemWed;

  @NonNull
  public final Flow schedTueFlow;

  @NonNull
  public final Flow schedWedFlow;

  /**
   * The constructor takes 29 positional parameters, seven of each view type. A swapped pair of the
   * same type still compiles, so the call in bind must keep exactly this order or one day's views
   * end up in another day's fields.
   */
  private ScheduleBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox schedCbxFri,
      @NonNull CheckBox schedCbxMon, @NonNull CheckBox schedCbxSat, @NonNull CheckBox schedCbxSun,
      @NonNull CheckBox schedCbxThu, @NonNull CheckBox schedCbxTue, @NonNull CheckBox schedCbxWed,
      @NonNull TextView schedDayLabelFri, @NonNull TextView schedDayLabelMon,
      @NonNull TextView schedDayLabelSat, @NonNull TextView schedDayLabelSun,
      @NonNull TextView schedDayLabelThu, @NonNull TextView schedDayLabelTue,
      @NonNull TextView schedDayLabelWed, @NonNull Flow schedFriFlow, @NonNull Flow schedMonFlow,
      @NonNull Flow schedSatFlow, @NonNull Flow schedSunFlow, @NonNull Flow schedThuFlow,
      @NonNull TimeFrameView schedTimeItemFri, @NonNull TimeFrameView schedTimeItemMon,
      @NonNull TimeFrameView schedTimeItemSat, @NonNull TimeFrameView schedTimeItemSun,
      @NonNull TimeFrameView schedTimeItemThu, @NonNull TimeFrameView schedTimeItemTue,
      @NonNull TimeFrameView schedTimeItemWed, @NonNull Flow schedTueFlow,
      @NonNull Flow schedWedFlow) {
    // Assignment is plain storage. The caller has already proved every reference non-null, so no
    // checks are repeated here.
    this.rootView = rootView;
    this.schedCbxFri = schedCbxFri;
    this.schedCbxMon = schedCbxMon;
    this.schedCbxSat = schedCbxSat;
    this.schedCbxSun = schedCbxSun;
    this.schedCbxThu = schedCbxThu;
    this.schedCbxTue = schedCbxTue;
    this.schedCbxWed = schedCbxWed;
    this.schedDayLabelFri = schedDayLabelFri;
    this.schedDayLabelMon = schedDayLabelMon;
    this.schedDayLabelSat = schedDayLabelSat;
    this.schedDayLabelSun = schedDayLabelSun;
    this.schedDayLabelThu = schedDayLabelThu;
    this.schedDayLabelTue = schedDayLabelTue;
    this.schedDayLabelWed = schedDayLabelWed;
    this.schedFriFlow = schedFriFlow;
    this.schedMonFlow = schedMonFlow;
    this.schedSatFlow = schedSatFlow;
    this.schedSunFlow = schedSunFlow;
    this.schedThuFlow = schedThuFlow;
    this.schedTimeItemFri = schedTimeItemFri;
    this.schedTimeItemMon = schedTimeItemMon;
    this.schedTimeItemSat = schedTimeItemSat;
    this.schedTimeItemSun = schedTimeItemSun;
    this.schedTimeItemThu = schedTimeItemThu;
    this.schedTimeItemTue = schedTimeItemTue;
    this.schedTimeItemWed = schedTimeItemWed;
    this.schedTueFlow = schedTueFlow;
    this.schedWedFlow = schedWedFlow;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScheduleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported.
    int id;
    // Lookups run in the same alphabetical order as the fields. The error therefore names the
    // alphabetically first missing ID, not the first one in week order.
    missingId: {
      id = ViewIds2.schedCbxFri;
      CheckBox schedCbxFri = ViewBindings.findChildViewById(rootView, id);
      if (schedCbxFri == null) {
        break missingId;
      }

      id = ViewIds2.schedCbxMon;
      CheckBox schedCbxMon = ViewBindings.findChildViewById(rootView, id);
      if (schedCbxMon == null) {
        break missingId;
      }

      id = ViewIds2.schedCbxSat;
      CheckBox schedCbxSat = ViewBindings.findChildViewById(rootView, id);
      if (schedCbxSat == null) {
        break missingId;
      }

      id = ViewIds2.schedCbxSun;
      CheckBox schedCbxSun = ViewBindings.findChildViewById(rootView, id);
      if (schedCbxSun == null) {
        break missingId;
      }

      id = ViewIds2.schedCbxThu;
      CheckBox schedCbxThu = ViewBindings.findChildViewById(rootView, id);
      if (schedCbxThu == null) {
        break missingId;
      }

      id = ViewIds2.schedCbxTue;
      CheckBox schedCbxTue = ViewBindings.findChildViewById(rootView, id);
      if (schedCbxTue == null) {
        break missingId;
      }

      id = ViewIds2.schedCbxWed;
      CheckBox schedCbxWed = ViewBindings.findChildViewById(rootView, id);
      if (schedCbxWed == null) {
        break missingId;
      }

      // Labels come after all seven check boxes. A layout missing both schedCbxWed and
      // schedDayLabelFri reports only schedCbxWed.
      id = ViewIds2.schedDayLabelFri;
      TextView schedDayLabelFri = ViewBindings.findChildViewById(rootView, id);
      if (schedDayLabelFri == null) {
        break missingId;
      }

      id = ViewIds2.schedDayLabelMon;
      TextView schedDayLabelMon = ViewBindings.findChildViewById(rootView, id);
      if (schedDayLabelMon == null) {
        break missingId;
      }

      id = ViewIds2.schedDayLabelSat;
      TextView schedDayLabelSat = ViewBindings.findChildViewById(rootView, id);
      if (schedDayLabelSat == null) {
        break missingId;
      }

      id = ViewIds2.schedDayLabelSun;
      TextView schedDayLabelSun = ViewBindings.findChildViewById(rootView, id);
      if (schedDayLabelSun == null) {
        break missingId;
      }

      id = ViewIds2.schedDayLabelThu;
      TextView schedDayLabelThu = ViewBindings.findChildViewById(rootView, id);
      if (schedDayLabelThu == null) {
        break missingId;
      }

      id = ViewIds2.schedDayLabelTue;
      TextView schedDayLabelTue = ViewBindings.findChildViewById(rootView, id);
      if (schedDayLabelTue == null) {
        break missingId;
      }

      id = ViewIds2.schedDayLabelWed;
      TextView schedDayLabelWed = ViewBindings.findChildViewById(rootView, id);
      if (schedDayLabelWed == null) {
        break missingId;
      }

      // Only five flows are checked here (Fri, Mon, Sat, Sun, Thu). The Tue and Wed flows are
      // checked last, after the time items, following the name order.
      id = ViewIds2.schedFriFlow;
      Flow schedFriFlow = ViewBindings.findChildViewById(rootView, id);
      if (schedFriFlow == null) {
        break missingId;
      }

      id = ViewIds2.schedMonFlow;
      Flow schedMonFlow = ViewBindings.findChildViewById(rootView, id);
      if (schedMonFlow == null) {
        break missingId;
      }

      id = ViewIds2.schedSatFlow;
      Flow schedSatFlow = ViewBindings.findChildViewById(rootView, id);
      if (schedSatFlow == null) {
        break missingId;
      }

      id = ViewIds2.schedSunFlow;
      Flow schedSunFlow = ViewBindings.findChildViewById(rootView, id);
      if (schedSunFlow == null) {
        break missingId;
      }

      id = ViewIds2.schedThuFlow;
      Flow schedThuFlow = ViewBindings.findChildViewById(rootView, id);
      if (schedThuFlow == null) {
        break missingId;
      }

      // Each TimeFrameView lookup assigns straight to the custom type, so a plain view under one
      // of these IDs fails with ClassCastException rather than reaching the null check.
      id = ViewIds2.schedTimeItemFri;
      TimeFrameView schedTimeItemFri = ViewBindings.findChildViewById(rootView, id);
      if (schedTimeItemFri == null) {
        break missingId;
      }

      id = ViewIds2.schedTimeItemMon;
      TimeFrameView schedTimeItemMon = ViewBindings.findChildViewById(rootView, id);
      if (schedTimeItemMon == null) {
        break missingId;
      }

      id = ViewIds2.schedTimeItemSat;
      TimeFrameView schedTimeItemSat = ViewBindings.findChildViewById(rootView, id);
      if (schedTimeItemSat == null) {
        break missingId;
      }

      id = ViewIds2.schedTimeItemSun;
      TimeFrameView schedTimeItemSun = ViewBindings.findChildViewById(rootView, id);
      if (schedTimeItemSun == null) {
        break missingId;
      }

      id = ViewIds2.schedTimeItemThu;
      TimeFrameView schedTimeItemThu = ViewBindings.findChildViewById(rootView, id);
      if (schedTimeItemThu == null) {
        break missingId;
      }

      id = ViewIds2.schedTimeItemTue;
      TimeFrameView schedTimeItemTue = ViewBindings.findChildViewById(rootView, id);
      if (schedTimeItemTue == null) {
        break missingId;
      }

      id = ViewIds2.schedTimeItemWed;
      TimeFrameView schedTimeItemWed = ViewBindings.findChildViewById(rootView, id);
      if (schedTimeItemWed == null) {
        break missingId;
      }

      // Example: if schedMonFlow and schedTueFlow are both absent, the break happens at
      // schedMonFlow and only that name appears. The Tue gap surfaces on the next bind after Mon
      // is restored.
      id = ViewIds2.schedTueFlow;
      Flow schedTueFlow = ViewBindings.findChildViewById(rootView, id);
      if (schedTueFlow == null) {
        break missingId;
      }

      id = ViewIds2.schedWedFlow;
      Flow schedWedFlow = ViewBindings.findChildViewById(rootView, id);
      if (schedWedFlow == null) {
        break missingId;
      }

      // The arguments mirror the constructor's parameter order. A non-ConstraintLayout root fails
      // the cast here, after all 28 children have already been found.
      return new ScheduleBinding((ConstraintLayout) rootView, schedCbxFri, schedCbxMon, schedCbxSat, schedCbxSun, schedCbxThu, schedCbxTue, schedCbxWed, schedDayLabelFri, schedDayLabelMon, schedDayLabelSat, schedDayLabelSun, schedDayLabelThu, schedDayLabelTue, schedDayLabelWed, schedFriFlow, schedMonFlow, schedSatFlow, schedSunFlow, schedThuFlow, schedTimeItemFri, schedTimeItemMon, schedTimeItemSat, schedTimeItemSun, schedTimeItemThu, schedTimeItemTue, schedTimeItemWed, schedTueFlow, schedWedFlow);
    }
    // id is the ID of the lookup that broke out of the block. getResourceName gives it in
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
