// Stand-in for cn.pedant.SweetAlert.OptAnimationLoader of the sweet-alert-dialog library (no
// registry serves the version this app calls). It is a small replacement, not the library.
package cn.pedant.SweetAlert;

import android.content.Context;
import android.content.res.Resources;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Loads a view animation resource. The app's animations (modal_in_quick) only use the framework
 * animation tags, so AnimationUtils reads them; a {@code <set>} comes back as an AnimationSet.
 */
public class OptAnimationLoader {

    public static Animation loadAnimation(Context context, int id)
            throws Resources.NotFoundException {
        return AnimationUtils.loadAnimation(context, id);
    }
}
