/*
 * Connects LoginFragment's annotated fields and click handlers to the views in its layout, and
 * undoes that link on unbind. The constructor looks up each required view, stores it on the
 * fragment, and wires the submit button and the register link to onLoginSubmit and onRegister.
 * unbind clears the same fields and listeners and may run only once.
 */
package com.minedex.blelock.plugins.login.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minedex.blelock.R;
import com.minedex.widget.IconEditTextLayout;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  /**
   * Holds the submit button so that unbind can remove its listener.
   */
  private View view2131558603;

  /**
   * Holds the register link for the same reason.
   */
  private View view2131558605;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field if the view is missing or has the wrong
    // type, so the layout must contain every id.
    target.loginNameEdit = Utils.findRequiredViewAsType(source, R.id.login_username_edit, "field 'loginNameEdit'", IconEditTextLayout.class);
    target.loginPasswordEdit = Utils.findRequiredViewAsType(source, R.id.login_password_edit, "field 'loginPasswordEdit'", IconEditTextLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_login_submit, "field 'loginSubmitBtn' and method 'onLoginSubmit'");
    target.loginSubmitBtn = Utils.castView(view, R.id.btn_login_submit, "field 'loginSubmitBtn'", Button.class);
    view2131558603 = view;
    // The debouncing listener ignores repeat clicks until the main thread runs its posted reset,
    // so a fast double tap calls onLoginSubmit only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginSubmit(p0);
      }
    });
    // The forgot-password text is bound without a click listener, so unbind has no listener to
    // detach for it.
    target.forgetPasswordTv = Utils.findRequiredViewAsType(source, R.id.tv_forget_password, "field 'forgetPasswordTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_go_register, "field 'goRegisterTv' and method 'onRegister'");
    target.goRegisterTv = Utils.castView(view, R.id.tv_go_register, "field 'goRegisterTv'", TextView.class);
    view2131558605 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegister();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // Nulling target before clearing the fields makes a second unbind throw instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginNameEdit = null;
    target.loginPasswordEdit = null;
    target.loginSubmitBtn = null;
    target.forgetPasswordTv = null;
    target.goRegisterTv = null;

    view2131558603.setOnClickListener(null);
    view2131558603 = null;
    view2131558605.setOnClickListener(null);
    view2131558605 = null;
  }
}
