/*
 * Binds the fragment's title bar, three password inputs and submit button, and routes a click on
 * that button to the fragment's onSubmit. unbind clears every bound field and removes the click
 * listener.
 */
package com.minedex.blelock.plugins.device.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minedex.blelock.R;
import com.minedex.widget.IconEditTextLayout;
import com.minedex.widget.PublicTitleLayout;
import com.dd.processbutton.iml.ActionProcessButton;

/**
 * Binds the views of PasswordFragment and wires the submit button to onSubmit().
 */
public class PasswordFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which also marks the binding as already cleared.
   */
  private PasswordFragment target;

  /**
   * Kept so unbind() can detach the submit button's listener.
   */
  private View modifySubmitBtnView;

  @UiThread
  public PasswordFragment_ViewBinding(final PasswordFragment target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", PublicTitleLayout.class);
    target.modifyPassword1Et = Utils.findRequiredViewAsType(source, R.id.modify_password_1_et, "field 'modifyPassword1Et'", IconEditTextLayout.class);
    target.modifyPassword2Et = Utils.findRequiredViewAsType(source, R.id.modify_password_2_et, "field 'modifyPassword2Et'", IconEditTextLayout.class);
    target.modifyPassword3Et = Utils.findRequiredViewAsType(source, R.id.modify_password_3_et, "field 'modifyPassword3Et'", IconEditTextLayout.class);
    // The submit button is fetched as a plain View and then cast, because the same view also
    // receives the click listener. The description names both the field and the method so a lookup
    // error points at both.
    view = Utils.findRequiredView(source, R.id.modify_submit_btn, "field 'modifySubmitBtn' and method 'onSubmit'");
    target.modifySubmitBtn = Utils.castView(view, R.id.modify_submit_btn, "field 'modifySubmitBtn'", ActionProcessButton.class);
    modifySubmitBtnView = view;
    // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
    // double tap calls onSubmit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.modifyPassword1Et = null;
    target.modifyPassword2Et = null;
    target.modifyPassword3Et = null;
    target.modifySubmitBtn = null;

    // Removing the listener drops the button's reference to the fragment held by the anonymous
    // listener, so the button no longer calls into a fragment that has been unbound.
    modifySubmitBtnView.setOnClickListener(null);
    modifySubmitBtnView = null;
  }
}
