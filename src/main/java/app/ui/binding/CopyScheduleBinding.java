/*
 * Binds the copy-schedule layout, whose root is a ConstraintLayout, to eight child views: a copy
 * button, a Flow, three labels, a nested schedule block, a ScrollView and a TimeFrameView. inflate
 * builds the tree from the StringIds.copySchedule layout resource and hands the root to bind. bind
 * resolves each id and either returns a binding with every field set or throws a
 * NullPointerException naming the first absent id. getRoot returns the root the instance was built
 * from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.simpleui.views.TimeFrameView;
import androidx.viewbinding.ViewBindings;

public final class CopyScheduleBinding {
    private final ConstraintLayout rootView;

    public final Button copyButton;

    public final Flow copyFromFlow;

    public final TextView copyFromLabel;

    public final TextView copyFromDayLabel;

    public final TextView copyToLabel;

    public final ScheduleBinding scheduleItems;

    public final ScrollView scheduleScroll;

    public final TimeFrameView copyFromTimeFrame;

    /**
     * Parameters arrive in bind's lookup order, with dayLabelCopyFrom after copyToLabel, while the
     * fields are declared in a different order. Match arguments by position in bind's return call,
     * not by field order.
     */
    private CopyScheduleBinding(ConstraintLayout rootView, Button btnCopy, Flow copyFromFlow,
            TextView copyFromLabel, TextView copyToLabel, TextView dayLabelCopyFrom,
            ScheduleBinding scheduleItems, ScrollView scheduleScroll,
            TimeFrameView timeFrameCopyFrom) {
        this.rootView = rootView;
        this.copyButton = btnCopy;
        this.copyFromFlow = copyFromFlow;
        this.copyFromLabel = copyFromLabel;
        this.copyToLabel = copyToLabel;
        this.copyFromDayLabel = dayLabelCopyFrom;
        this.scheduleItems = scheduleItems;
        this.scheduleScroll = scheduleScroll;
        this.copyFromTimeFrame = timeFrameCopyFrom;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * inflate always passes false to the inflater, so the parent only supplies layout params; the
     * view is then added with addView when attachToParent is true. With attachToParent true and a
     * null parent, the addView call throws NullPointerException.
     */
    public static CopyScheduleBinding inflate(LayoutInflater inflater, ViewGroup parent,
        boolean attachToParent) {
        View view = inflater.inflate(StringIds.copySchedule, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    /**
     * The included scheduleItems view is found as a plain View and wrapped by ScheduleBinding.bind
     * before the later lookups continue. That nested bind therefore runs before scheduleScroll and
     * timeFrameCopyFrom are looked up, even when one of them turns out to be absent and the call
     * then throws.
     */
    public static CopyScheduleBinding bind(View rootView) {
        // A missing view breaks out of the block and reports the id that was not found.
        int id;
        missingId: {
            id = ViewIds2.copyBtn;
            Button btnCopy = ViewBindings.findChildViewById(rootView, id);
            if (btnCopy == null) {
                break missingId;
            }

            id = ViewIds2.copyFromFlow;
            Flow copyFromFlow = ViewBindings.findChildViewById(rootView, id);
            if (copyFromFlow == null) {
                break missingId;
            }

            id = ViewIds2.copyFromLabel;
            TextView copyFromLabel = ViewBindings.findChildViewById(rootView, id);
            if (copyFromLabel == null) {
                break missingId;
            }

            id = ViewIds2.copyToLabel;
            TextView copyToLabel = ViewBindings.findChildViewById(rootView, id);
            if (copyToLabel == null) {
                break missingId;
            }

            id = ViewIds2.dayLabelCopyFrom;
            TextView dayLabelCopyFrom = ViewBindings.findChildViewById(rootView, id);
            if (dayLabelCopyFrom == null) {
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

            id = ViewIds2.timeFrameCopyFrom;
            TimeFrameView timeFrameCopyFrom = ViewBindings.findChildViewById(rootView, id);
            if (timeFrameCopyFrom == null) {
                break missingId;
            }

            return new CopyScheduleBinding((ConstraintLayout) rootView, btnCopy, copyFromFlow,
                copyFromLabel, copyToLabel, dayLabelCopyFrom, binding_scheduleItems, scheduleScroll,
                timeFrameCopyFrom);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
