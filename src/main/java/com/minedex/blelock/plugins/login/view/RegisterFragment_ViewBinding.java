/*
 * Connects RegisterFragment's title bar, name field, two password fields and submit button to its
 * layout, and releases them on unbind. Only the submit button gets a listener here, which calls
 * onRegisterSubmit. The title bar's listener is set by the fragment itself.
 */
package com.minedex.blelock.plugins.login.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minedex.blelock.R;
import com.minedex.widget.IconEditTextLayout;
import com.minedex.widget.PublicTitleLayout;

public class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  /**
   * Kept so that unbind can detach the submit button's listener.
   */
  private View view2131558614;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    // Each required view must exist with the named type, or the lookup fails with a message naming
    // the field.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", PublicTitleLayout.class);
    target.loginNameEdit = Utils.findRequiredViewAsType(source, R.id.login_username_edit, "field 'loginNameEdit'", IconEditTextLayout.class);
    target.registerPassword1Et = Utils.findRequiredViewAsType(source, R.id.register_password_1_et, "field 'registerPassword1Et'", IconEditTextLayout.class);
    target.registerPassword2Et = Utils.findRequiredViewAsType(source, R.id.register_password_2_et, "field 'registerPassword2Et'", IconEditTextLayout.class);
    view = Utils.findRequiredView(source, R.id.register_submit_btn, "field 'registerSubmitBtn' and method 'onRegisterSubmit'");
    target.registerSubmitBtn = Utils.castView(view, R.id.register_submit_btn, "field 'registerSubmitBtn'", Button.class);
    view2131558614 = view;
    // Repeat taps that come before the main thread resets the debouncer are ignored, so a fast
    // double tap submits only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterFragment target = this.target;
    // A second call to unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.loginNameEdit = null;
    target.registerPassword1Et = null;
    target.registerPassword2Et = null;
    target.registerSubmitBtn = null;

    // The fields were nulled above, and the listener is removed through this kept reference.
    view2131558614.setOnClickListener(null);
    view2131558614 = null;
  }
}
