/*
 * Assigns the seven child views of one device row to the matching fields of
 * OwnDevAdapter.DeviceHolder. ButterKnife.bind in the holder's constructor reaches this class. No
 * listeners are attached here, so unbind only nulls the fields and refuses a second call.
 */
package com.minedex.blelock.plugins.home.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minedex.blelock.R;

public class OwnDevAdapter$DeviceHolder_ViewBinding implements Unbinder {
  private OwnDevAdapter.DeviceHolder target;

  @UiThread
  public OwnDevAdapter$DeviceHolder_ViewBinding(OwnDevAdapter.DeviceHolder target, View source) {
    this.target = target;

    // contentPanel is assigned as a plain View with no cast because the adapter only sets its
    // enabled state and listeners.
    target.contentPanel = Utils.findRequiredView(source, R.id.contentPanel, "field 'contentPanel'");
    target.deviceImage = Utils.findRequiredViewAsType(source, R.id.device_image, "field 'deviceImage'", ImageView.class);
    target.onlineIv = Utils.findRequiredViewAsType(source, R.id.device_online_iv, "field 'onlineIv'", ImageView.class);
    target.deviceNameTv = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceNameTv'", TextView.class);
    target.unlockTimeTv = Utils.findRequiredViewAsType(source, R.id.unlock_time_tv, "field 'unlockTimeTv'", TextView.class);
    target.userRoleTv = Utils.findRequiredViewAsType(source, R.id.user_role_tv, "field 'userRoleTv'", TextView.class);
    target.moreIv = Utils.findRequiredViewAsType(source, R.id.device_more_iv, "field 'moreIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnDevAdapter.DeviceHolder target = this.target;
    // Once the stored target is null, the bindings are gone, and a repeated unbind throws rather
    // than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentPanel = null;
    target.deviceImage = null;
    target.onlineIv = null;
    target.deviceNameTv = null;
    target.unlockTimeTv = null;
    target.userRoleTv = null;
    target.moreIv = null;
  }
}
