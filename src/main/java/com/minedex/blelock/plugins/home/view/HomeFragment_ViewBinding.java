/*
 * Links HomeFragment's bound view fields to views looked up by id in the inflated layout, and
 * routes clicks on the unlock button to quickUnlock through a listener that filters rapid repeat
 * clicks. A view that is missing or of the wrong type makes the required lookup throw, so the
 * layout must contain all six ids. unbind undoes this: it sets the fragment's fields to null and
 * removes the button's listener.
 */
package com.minedex.blelock.plugins.home.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minedex.blelock.R;
import com.cjj.MaterialRefreshLayout;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Holds the unlock button so that unbind can remove its click listener.
   */
  private View view2131558592;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.drawerContent = Utils.findRequiredViewAsType(source, R.id.drawerContent, "field 'drawerContent'", RelativeLayout.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
    target.deviceRecyclerView = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'deviceRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.unlock_btn, "field 'unlockBtn' and method 'quickUnlock'");
    target.unlockBtn = Utils.castView(view, R.id.unlock_btn, "field 'unlockBtn'", ImageButton.class);
    view2131558592 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.quickUnlock();
      }
    });
    target.toolBar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolBar'", Toolbar.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mRefreshLayout'", MaterialRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws. The target is cleared first, so the fragment's fields are nulled
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerContent = null;
    target.drawerLayout = null;
    target.deviceRecyclerView = null;
    target.unlockBtn = null;
    target.toolBar = null;
    target.mRefreshLayout = null;

    view2131558592.setOnClickListener(null);
    view2131558592 = null;
  }
}
