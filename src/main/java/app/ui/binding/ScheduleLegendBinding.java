/*
 * Binds a ConstraintLayout-rooted schedule view with a legend: a copy-to label, a Flow, three
 * record-mode texts (continuous, disabled, events), an included schedule block wrapped by
 * ScheduleBinding, and a ScrollView. inflate builds the view from StringIds.scheduleLegend and
 * hands it to bind, which either returns a binding with every field set or throws. The
 * copyToLabel, scheduleItems and scheduleScroll ids and the ScheduleBinding type also appear in
 * CopyScheduleBinding, but here they are resolved under this root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import androidx.viewbinding.ViewBindings;

public final class ScheduleLegendBinding {
    private final ConstraintLayout rootView;

    public final TextView copyToLabel;

    public final Flow legendFlow;

    public final TextView recordContinuous;

    public final TextView recordDisabled;

    public final TextView recordEvents;

    public final ScheduleBinding scheduleItems;

    public final ScrollView scheduleScroll;

    private ScheduleLegendBinding(ConstraintLayout rootView, TextView copyToLabel, Flow legendFlow,
            TextView recordContinuous, TextView recordDisabled, TextView recordEvents,
            ScheduleBinding scheduleItems, ScrollView scheduleScroll) {
        this.rootView = rootView;
        this.copyToLabel = copyToLabel;
        this.legendFlow = legendFlow;
        this.recordContinuous = recordContinuous;
        this.recordDisabled = recordDisabled;
        this.recordEvents = recordEvents;
        this.scheduleItems = scheduleItems;
        this.scheduleScroll = scheduleScroll;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * The root is created unattached and added with addView only when attachToParent is true. A
     * null parent is accepted only when attachToParent is false.
     */
    public static ScheduleLegendBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        View view = inflater.inflate(StringIds.scheduleLegend, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * Seven ids are checked in this order: copy-to label, legend flow, continuous, disabled,
     * events, schedule items, scroll. The schedule items view is wrapped by ScheduleBinding.bind
     * before the scroll lookup. That nested bind therefore runs even when scheduleScroll turns out
     * to be absent and the call then throws.
     */
    public static ScheduleLegendBinding bind(View rootView) {
        // A missing view breaks out of the block and reports the id that was not found.
        int id;
        missingId: {
            id = ViewIds2.copyToLabel;
            TextView copyToLabel = ViewBindings.findChildViewById(rootView, id);
            if (copyToLabel == null) {
                break missingId;
            }

            id = ViewIds2.legendFlow;
            Flow legendFlow = ViewBindings.findChildViewById(rootView, id);
            if (legendFlow == null) {
                break missingId;
            }

            id = ViewIds2.recordContinuous;
            TextView recordContinuous = ViewBindings.findChildViewById(rootView, id);
            if (recordContinuous == null) {
                break missingId;
            }

            id = ViewIds2.recordDisabled;
            TextView recordDisabled = ViewBindings.findChildViewById(rootView, id);
            if (recordDisabled == null) {
                break missingId;
            }

            id = ViewIds2.recordEvents;
            TextView recordEvents = ViewBindings.findChildViewById(rootView, id);
            if (recordEvents == null) {
                break missingId;
            }

            id = ViewIds2.scheduleItems;
            View scheduleItems = ViewBindings.findChildViewById(rootView, id);
            if (scheduleItems == null) {
                break missingId;
            }
            ScheduleBinding binding_scheduleItems = ScheduleBinding.bind(scheduleItems);

            id = ViewIds2.scheduleScroll;
            ScrollView scheduleScroll = ViewBindings.findChildViewById(rootView, id);
            if (scheduleScroll == null) {
                break missingId;
            }

            return new ScheduleLegendBinding((ConstraintLayout) rootView, copyToLabel, legendFlow,
                recordContinuous, recordDisabled, recordEvents, binding_scheduleItems,
                scheduleScroll);
        }
        // If recordDisabled is missing, for example, id still holds ViewIds2.recordDisabled here,
        // and its resource name is appended to the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
