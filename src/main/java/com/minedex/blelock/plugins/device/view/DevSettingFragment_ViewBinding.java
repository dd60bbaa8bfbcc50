/*
 * Connects a DevSettingFragment to its inflated layout through Butter Knife. The constructor looks
 * up each required view under source and casts it into the fragment's matching field. For
 * clickable rows it also installs a DebouncingOnClickListener that forwards to one fragment
 * handler. Each clicked view is kept in its own view… field so that unbind() can later detach its
 * listener. unbind() must run at most once after the constructor; it drops the target, nulls the
 * fragment's view fields and clears every listener it set.
 */
package com.minedex.blelock.plugins.device.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minedex.blelock.R;
import com.minedex.widget.EntranceLayout;
import com.minedex.widget.PublicTitleLayout;

public class DevSettingFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind() sets it to null, which is how a second unbind() call is
   * detected.
   */
  private DevSettingFragment target;

  /**
   * Each view… field holds one clickable view so unbind() can remove the listener attached to it;
   * all are assigned only in the constructor.
   */
  private View view2131558580;

  private View view2131558589;

  private View view2131558583;

  private View view2131558582;

  private View view2131558584;

  private View view2131558574;

  private View view2131558588;

  private View view2131558581;

  @UiThread
  public DevSettingFragment_ViewBinding(final DevSettingFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if R.id.title_bar is absent under source or is not a
    // PublicTitleLayout; the quoted text only names the field in that error message.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", PublicTitleLayout.class);
    // A view that needs both a field and a click handler is found once, cast into the field, then
    // stored for unbinding before its listener is set.
    view = Utils.findRequiredView(source, R.id.entrance_lock_time, "field 'entranceLockTime' and method 'onEntranceLockTime'");
    target.entranceLockTime = Utils.castView(view, R.id.entrance_lock_time, "field 'entranceLockTime'", EntranceLayout.class);
    view2131558580 = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable step runs on the main
    // thread, so a fast double tap calls onEntranceLockTime once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceLockTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.entrance_unlock_record, "field 'entranceUnlockRecord' and method 'onEntranceUnlockRecord'");
    target.entranceUnlockRecord = Utils.castView(view, R.id.entrance_unlock_record, "field 'entranceUnlockRecord'", EntranceLayout.class);
    view2131558589 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceUnlockRecord();
      }
    });
    view = Utils.findRequiredView(source, R.id.entrance_reset, "field 'entranceReset' and method 'onEntranceReset'");
    target.entranceReset = Utils.castView(view, R.id.entrance_reset, "field 'entranceReset'", EntranceLayout.class);
    view2131558583 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.entrance_modify_password, "field 'entranceModifyPassword' and method 'onEntranceModifyPassword'");
    target.entranceModifyPassword = Utils.castView(view, R.id.entrance_modify_password, "field 'entranceModifyPassword'", EntranceLayout.class);
    view2131558582 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceModifyPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.entrance_unbind, "field 'entranceUnbind' and method 'onEntranceUnbind'");
    target.entranceUnbind = Utils.castView(view, R.id.entrance_unbind, "field 'entranceUnbind'", EntranceLayout.class);
    view2131558584 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceUnbind();
      }
    });
    // The field is named entranceShareQRCode while the id is entrance_qrcode; the quoted strings
    // only feed error messages.
    view = Utils.findRequiredView(source, R.id.entrance_qrcode, "field 'entranceShareQRCode' and method 'onEntranceQRCode'");
    target.entranceShareQRCode = Utils.castView(view, R.id.entrance_qrcode, "field 'entranceShareQRCode'", EntranceLayout.class);
    view2131558574 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceQRCode();
      }
    });
    // deviceTypeTv is display-only, so it gets a field but no listener and no view… reference.
    target.deviceTypeTv = Utils.findRequiredViewAsType(source, R.id.device_type_tv, "field 'deviceTypeTv'", TextView.class);
    // The device name label itself is the rename target, so unlike the other labels it is kept for
    // unbinding.
    view = Utils.findRequiredView(source, R.id.device_name_tv, "field 'deviceNameTv' and method 'onEntranceNameEdit'");
    target.deviceNameTv = Utils.castView(view, R.id.device_name_tv, "field 'deviceNameTv'", TextView.class);
    view2131558588 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceNameEdit();
      }
    });
    target.userRoleTv = Utils.findRequiredViewAsType(source, R.id.user_role_tv, "field 'userRoleTv'", TextView.class);
    target.deviceAddressTv = Utils.findRequiredViewAsType(source, R.id.device_address_tv, "field 'deviceAddressTv'", TextView.class);
    target.deviceVersionTv = Utils.findRequiredViewAsType(source, R.id.device_version_tv, "field 'deviceVersionTv'", TextView.class);
    // entrance_reboot has a handler but no fragment field; only view2131558581 holds it.
    view = Utils.findRequiredView(source, R.id.entrance_reboot, "method 'onEntranceReboot'");
    view2131558581 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceReboot();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DevSettingFragment target = this.target;
    // A second unbind() throws IllegalStateException instead of touching fields that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fragment's fields lets the destroyed view hierarchy be released even if the
    // fragment itself lives on.
    target.titleBar = null;
    target.entranceLockTime = null;
    target.entranceUnlockRecord = null;
    target.entranceReset = null;
    target.entranceModifyPassword = null;
    target.entranceUnbind = null;
    target.entranceShareQRCode = null;
    target.deviceTypeTv = null;
    target.deviceNameTv = null;
    target.userRoleTv = null;
    target.deviceAddressTv = null;
    target.deviceVersionTv = null;

    // Each listener captured the fragment as target, so it is removed before the view reference is
    // dropped.
    view2131558580.setOnClickListener(null);
    view2131558580 = null;
    view2131558589.setOnClickListener(null);
    view2131558589 = null;
    view2131558583.setOnClickListener(null);
    view2131558583 = null;
    view2131558582.setOnClickListener(null);
    view2131558582 = null;
    view2131558584.setOnClickListener(null);
    view2131558584 = null;
    view2131558574.setOnClickListener(null);
    view2131558574 = null;
    view2131558588.setOnClickListener(null);
    view2131558588 = null;
    view2131558581.setOnClickListener(null);
    view2131558581 = null;
  }
}
