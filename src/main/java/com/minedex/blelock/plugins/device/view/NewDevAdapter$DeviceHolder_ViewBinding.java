/*
 * Fills a NewDevAdapter.DeviceHolder's four view fields from one list row view and clears them
 * again in unbind(). No click listeners are set here; NewDevAdapter.getView attaches the row click
 * itself.
 */
package com.minedex.blelock.plugins.device.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minedex.blelock.R;

public class NewDevAdapter$DeviceHolder_ViewBinding implements Unbinder {
  private NewDevAdapter.DeviceHolder target;

  @UiThread
  public NewDevAdapter$DeviceHolder_ViewBinding(NewDevAdapter.DeviceHolder target, View source) {
    this.target = target;

    // contentPanel is bound as a plain View with no cast; getView only sets a click listener on
    // it.
    target.contentPanel = Utils.findRequiredView(source, R.id.contentPanel, "field 'contentPanel'");
    target.deviceNameTv = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceNameTv'", TextView.class);
    target.deviceAddressTv = Utils.findRequiredViewAsType(source, R.id.device_address, "field 'deviceAddressTv'", TextView.class);
    target.deviceSignalTv = Utils.findRequiredViewAsType(source, R.id.device_signal, "field 'deviceSignalTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewDevAdapter.DeviceHolder target = this.target;
    // unbind() works once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentPanel = null;
    target.deviceNameTv = null;
    target.deviceAddressTv = null;
    target.deviceSignalTv = null;
  }
}
