// Stand-in for cn.pedant.SweetAlert.ProgressHelper of the sweet-alert-dialog library (no registry
// serves the version this app calls). It is a small replacement, not the library.
package cn.pedant.SweetAlert;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

/**
 * Colors the spinner of a SweetAlertDialog.
 */
public class ProgressHelper {

    private final ProgressBar mProgressBar;

    /**
     * This sets only a bar color on a ProgressBar; the library's helper drives a ProgressWheel and
     * has more settings.
     */
    ProgressHelper(ProgressBar progressBar, int barColor) {
        mProgressBar = progressBar;
        setBarColor(barColor);
    }

    public void setBarColor(int barColor) {
        Drawable drawable = mProgressBar.getIndeterminateDrawable();
        if (drawable != null) {
            drawable.mutate().setColorFilter(barColor, PorterDuff.Mode.SRC_IN);
        }
    }
}
