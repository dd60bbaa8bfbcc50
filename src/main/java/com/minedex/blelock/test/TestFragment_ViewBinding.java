/*
 * Binds TestFragment's views and click handlers to an inflated layout; ButterKnife.bind returns an
 * instance of this class. The constructor fills the fragment's view fields and gives each
 * clickable view a DebouncingOnClickListener that calls the matching fragment method, and it keeps
 * each such view. unbind undoes all of this, and only once.
 */
package com.minedex.blelock.test;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.minedex.blelock.R;
import com.minedex.widget.PublicTitleLayout;
import com.dd.CircularProgressButton;
import com.dd.processbutton.iml.ActionProcessButton;

public class TestFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind checks for null to detect a second call.
   */
  private TestFragment target;

  private View modifySubmitBtnView;
  private View progressErrorBtnView;
  private View actionProcessBtnView;
  private View button1View;
  private View button2View;

  @UiThread
  public TestFragment_ViewBinding(final TestFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id isn't in source, and the description string names the field
    // or method in that error.
    target.titleBar = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'titleBar'", PublicTitleLayout.class);
    view = Utils.findRequiredView(source, R.id.modify_submit_btn, "field 'modifySubmitBtn' and method 'onAutoClick'");
    target.modifySubmitBtn = Utils.castView(view, R.id.modify_submit_btn, "field 'modifySubmitBtn'", CircularProgressButton.class);
    modifySubmitBtnView = view;
    // Debouncing drops rapid repeat clicks before they reach the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAutoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.progress_error_btn, "field 'progressErrorBtn' and method 'onErrorClick'");
    target.progressErrorBtn = Utils.castView(view, R.id.progress_error_btn, "field 'progressErrorBtn'", CircularProgressButton.class);
    progressErrorBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onErrorClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_process_btn, "field 'actionProcessBtn' and method 'onActionClick'");
    target.actionProcessBtn = Utils.castView(view, R.id.action_process_btn, "field 'actionProcessBtn'", ActionProcessButton.class);
    actionProcessBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onActionClick();
      }
    });
    // button_1 and button_2 have handlers but no fragment field, so only the view is kept here,
    // for unbind.
    view = Utils.findRequiredView(source, R.id.button_1, "method 'onButton_1'");
    button1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onButton_1();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "method 'onButton_2'");
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onButton_2();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the teardown, so any later unbind throws instead of touching the fragment
    // again.
    this.target = null;

    target.titleBar = null;
    target.modifySubmitBtn = null;
    target.progressErrorBtn = null;
    target.actionProcessBtn = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which refer to
    // the fragment.
    modifySubmitBtnView.setOnClickListener(null);
    modifySubmitBtnView = null;
    progressErrorBtnView.setOnClickListener(null);
    progressErrorBtnView = null;
    actionProcessBtnView.setOnClickListener(null);
    actionProcessBtnView = null;
    button1View.setOnClickListener(null);
    button1View = null;
    button2View.setOnClickListener(null);
    button2View = null;
  }
}
