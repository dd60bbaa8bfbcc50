/*
 * Looks up the title bar, device list and refresh layout in the given view and assigns them to the
 * fragment's fields. unbind clears those fields again.
 */
package com.minedex.blelock.plugins.device.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.minedex.blelock.R;
import com.minedex.widget.PublicTitleLayout;
import com.cjj.MaterialRefreshLayout;

/**
 * Binds the three views of BindDevFragment; no clicks are wired here.
 */
public class BindDevFragment_ViewBinding implements Unbinder {
  private BindDevFragment target;

  @UiThread
  public BindDevFragment_ViewBinding(BindDevFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or the view has
    // another type, so a layout mismatch shows up at bind time.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", PublicTitleLayout.class);
    target.deviceListView = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'deviceListView'", ListView.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mRefreshLayout'", MaterialRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindDevFragment target = this.target;
    // unbind works once. target is cleared right here, so a second call throws instead of clearing
    // the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleBar = null;
    target.deviceListView = null;
    target.mRefreshLayout = null;
  }
}
