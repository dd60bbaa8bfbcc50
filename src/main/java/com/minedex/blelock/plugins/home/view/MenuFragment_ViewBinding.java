/*
 * Connects the menu fragment's layout to the fragment and sends taps on the avatar and four
 * entrance rows to the fragment's handler methods. The constructor finds each required view in
 * source, assigns four of them to fragment fields and attaches debounced click listeners. It keeps
 * the five clicked views in its own fields so that unbind can detach their listeners. unbind
 * clears those fields and listeners and may run only once per binding.
 */
package com.minedex.blelock.plugins.home.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minedex.blelock.R;
import com.suke.widget.SwitchButton;

import de.hdodenhof.circleimageview.CircleImageView;

public class MenuFragment_ViewBinding implements Unbinder {
  private MenuFragment target;

  /**
   * The avatar view is both a fragment field and a click source; this separate reference lets
   * unbind remove its listener after the fragment field is cleared.
   */
  private View avatarIvView;

  private View entranceShakeSetView;

  private View entranceAboutView;

  private View entranceAppResetView;

  private View entranceAccountQuitView;

  @UiThread
  public MenuFragment_ViewBinding(final MenuFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method in the error that ButterKnife raises when
    // source has no view with this id.
    view = Utils.findRequiredView(source, R.id.avatar_iv, "field 'avatarIv' and method 'onMadeAvatar'");
    target.avatarIv = Utils.castView(view, R.id.avatar_iv, "field 'avatarIv'", CircleImageView.class);
    avatarIvView = view;
    // ButterKnife's debouncing listener ignores a second tap that arrives before the first has
    // been handled, so a quick double tap calls onMadeAvatar once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMadeAvatar();
      }
    });
    target.userNameTv = Utils.findRequiredViewAsType(source, R.id.user_name_tv, "field 'userNameTv'", TextView.class);
    target.shakeUnlockSwitch = Utils.findRequiredViewAsType(source, R.id.shake_unlock_switch, "field 'shakeUnlockSwitch'", SwitchButton.class);
    target.avatarLayout = Utils.findRequiredViewAsType(source, R.id.avatar_layout, "field 'avatarLayout'", LinearLayout.class);
    // These entrance rows are not fragment fields; they are looked up only to attach listeners,
    // and the reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.entrance_shake_set, "method 'onEntranceShakeSet'");
    entranceShakeSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceShakeSet();
      }
    });
    view = Utils.findRequiredView(source, R.id.entrance_about, "method 'onEntranceAbout'");
    entranceAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.entrance_app_reset, "method 'onEntranceAppReset'");
    entranceAppResetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceAppReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.entrance_account_quit, "method 'onEntranceAccountQuit'");
    entranceAccountQuitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEntranceAccountQuit();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuFragment target = this.target;
    // Clearing this.target first makes a second unbind call fail here instead of nulling fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarIv = null;
    target.userNameTv = null;
    target.shakeUnlockSwitch = null;
    target.avatarLayout = null;

    // The anonymous listeners capture the fragment, so removing them stops the views from keeping
    // the fragment reachable after unbind.
    avatarIvView.setOnClickListener(null);
    avatarIvView = null;
    entranceShakeSetView.setOnClickListener(null);
    entranceShakeSetView = null;
    entranceAboutView.setOnClickListener(null);
    entranceAboutView = null;
    entranceAppResetView.setOnClickListener(null);
    entranceAppResetView = null;
    entranceAccountQuitView.setOnClickListener(null);
    entranceAccountQuitView = null;
  }
}
