/*
 * Binds DeviceEditFragment's fields to views under source with Butter Knife. It routes clicks on
 * the QR code, device name and avatar rows to the fragment's handlers through
 * DebouncingOnClickListener. The three clicked views are kept in view… fields so unbind() can
 * detach their listeners, and unbind() may run only once.
 */
package com.minedex.blelock.plugins.device.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minedex.blelock.R;
import com.minedex.widget.EntranceLayout;
import com.minedex.widget.PublicTitleLayout;

public class DeviceEditFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind(); a non-null value marks the binding as live.
   */
  private DeviceEditFragment target;

  private View view2131558574;

  private View view2131558573;

  private View view2131558571;

  @UiThread
  public DeviceEditFragment_ViewBinding(final DeviceEditFragment target, View source) {
    this.target = target;

    View view;
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", PublicTitleLayout.class);
    target.deviceImage = Utils.findRequiredViewAsType(source, R.id.device_image, "field 'deviceImage'", ImageView.class);
    // The QR row is both a field and a click target, so it is looked up once and reused for the
    // cast and the listener.
    view = Utils.findRequiredView(source, R.id.entrance_qrcode, "field 'entranceQrcode' and method 'onEntranceQRCode'");
    target.entranceQrcode = Utils.castView(view, R.id.entrance_qrcode, "field 'entranceQrcode'", EntranceLayout.class);
    view2131558574 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceQRCode();
      }
    });
    view = Utils.findRequiredView(source, R.id.entrance_device_name, "field 'entranceDeviceName' and method 'onEntranceNameEdit'");
    target.entranceDeviceName = Utils.castView(view, R.id.entrance_device_name, "field 'entranceDeviceName'", EntranceLayout.class);
    view2131558573 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceNameEdit();
      }
    });
    // The avatar row only triggers onMadeAvatar and has no field in the fragment, so only
    // view2131558571 holds it.
    view = Utils.findRequiredView(source, R.id.entrance_device_avatar, "method 'onMadeAvatar'");
    view2131558571 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMadeAvatar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceEditFragment target = this.target;
    // A second call throws here before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.deviceImage = null;
    target.entranceQrcode = null;
    target.entranceDeviceName = null;

    // Removing each listener drops its captured reference to the fragment.
    view2131558574.setOnClickListener(null);
    view2131558574 = null;
    view2131558573.setOnClickListener(null);
    view2131558573 = null;
    view2131558571.setOnClickListener(null);
    view2131558571 = null;
  }
}
