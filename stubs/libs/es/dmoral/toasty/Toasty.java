// Stand-in for es.dmoral.toasty.Toasty of the Toasty library (not served by any registry this
// build uses). It is a small replacement, not the library: plain Toasts, no colored backgrounds.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/**
 * Every kind gives a plain Toast with the text as is, so the text a user (or a test) reads is
 * exactly the message. withIcon is accepted and ignored. The caller shows the Toast.
 */
public class Toasty {

    private Toasty() {
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
