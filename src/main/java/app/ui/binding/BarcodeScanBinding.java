/*
 * Binds a ConstraintLayout-rooted scan screen: a guideline, a Flow helper, a hint text, a circular
 * progress indicator, a button back to manual entry and a ZentarixScannerView. Each one is located
 * by id and stored in a public final field. The private constructor leaves bind as the sole entry
 * point, and bind takes a root that is already inflated. It either yields an instance with every
 * field set or throws a NullPointerException that names the first id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.zentarix.client.ViewIds2;
import com.zentarix.client.ui.wizard.barcode.ZentarixScannerView;
import androidx.viewbinding.ViewBindings;

public final class BarcodeScanBinding {
    private final ConstraintLayout rootView;

    public final Guideline centerGuideline;

    public final Flow helperFlow;

    public final TextView manualHint;

    public final CircularProgressIndicator progressBar;

    public final Button returnToManualButton;

    public final ZentarixScannerView scannerView;

    private BarcodeScanBinding(ConstraintLayout rootView, Guideline centerGuideline,
            Flow helperFlow, TextView manualHint, CircularProgressIndicator progressBar,
            Button returnToManualBtn, ZentarixScannerView scannerView) {
        this.rootView = rootView;
        this.centerGuideline = centerGuideline;
        this.helperFlow = helperFlow;
        this.manualHint = manualHint;
        this.progressBar = progressBar;
        this.returnToManualButton = returnToManualBtn;
        this.scannerView = scannerView;
    }

    /**
     * Checks six ids in this order: guideline, flow, hint, progress bar, manual button, scanner
     * view. The first one that comes back null is the id whose resource name goes into the
     * exception. For example, a layout lacking both progressBar and scannerView reports
     * progressBar.
     */
    public static BarcodeScanBinding bind(View rootView) {
        // A missing view breaks out of the block and reports the id that was not found.
        int id;
        missingId: {
            id = ViewIds2.centerGuideline;
            Guideline centerGuideline = ViewBindings.findChildViewById(rootView, id);
            if (centerGuideline == null) {
                break missingId;
            }

            id = ViewIds2.helperFlow;
            Flow helperFlow = ViewBindings.findChildViewById(rootView, id);
            if (helperFlow == null) {
                break missingId;
            }

            id = ViewIds2.manualHint;
            TextView manualHint = ViewBindings.findChildViewById(rootView, id);
            if (manualHint == null) {
                break missingId;
            }

            id = ViewIds2.progressBar;
            CircularProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = ViewIds2.returnToManualBtn;
            Button btnManual = ViewBindings.findChildViewById(rootView, id);
            if (btnManual == null) {
                break missingId;
            }

            id = ViewIds2.scannerView;
            ZentarixScannerView scannerView = ViewBindings.findChildViewById(rootView, id);
            if (scannerView == null) {
                break missingId;
            }

            return new BarcodeScanBinding((ConstraintLayout) rootView, centerGuideline, helperFlow,
                manualHint, progressBar, btnManual, scannerView);
        }
        // getResourceName turns the numeric id into its package:type/entry name so the message is
        // readable. This line is reached only when the block was left by a break, because a full
        // match returns from inside the block.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
