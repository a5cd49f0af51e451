/*
 * Binds a RelativeLayout-rooted layout with a logo image and a version text. Either inflate
 * overload creates the view from StringIds.splashScreen and passes it to bind. bind finds both
 * children by id and builds the binding, or throws naming the absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentarix.client.StringIds;
import com.zentarix.client.ViewIds2;
import androidx.viewbinding.ViewBindings;

public final class SplashScreenBinding {
    private final RelativeLayout rootView;

    public final ImageView splashLogo;

    public final TextView versionText;

    private SplashScreenBinding(RelativeLayout rootView, ImageView splashLogo,
            TextView versionText) {
        this.rootView = rootView;
        this.splashLogo = splashLogo;
        this.versionText = versionText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Shorthand for inflating with no parent and no attachment, so the root gets no parent-derived
     * layout params.
     */
    public static SplashScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, the parent must be non-null because addView is called on it.
     */
    public static SplashScreenBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View view = inflater.inflate(StringIds.splashScreen, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static SplashScreenBinding bind(View rootView) {
        // A missing view breaks out of the block and reports the id that was not found.
        int id;
        missingId: {
            id = ViewIds2.splashLogo;
            ImageView splashLogo = ViewBindings.findChildViewById(rootView, id);
            if (splashLogo == null) {
                break missingId;
            }

            // The version text uses the id txtAppVersion. It is checked after splashLogo, so when
            // both are absent only splashLogo is reported.
            id = ViewIds2.txtAppVersion;
            TextView txtAppVersion = ViewBindings.findChildViewById(rootView, id);
            if (txtAppVersion == null) {
                break missingId;
            }

            return new SplashScreenBinding((RelativeLayout) rootView, splashLogo, txtAppVersion);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
