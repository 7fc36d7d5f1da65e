/*
 * Connects MainActivity's views to its fields and click handlers. The constructor finds each
 * required view by id under the given root, casts it into the activity's field, and attaches
 * debounced click listeners that call the activity's methods; unbind later undoes this. The
 * progress overlay and the splash layout both route their clicks to fakeClick. unbind may run only
 * once per binding.
 */
package com.milatia.weather.widget.radar;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View progressLoadingView;

  private View warningAutoStartView;

  private View splashView;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with an exception naming this description when the id is absent, so
    // a layout missing any of these views fails at bind time.
    view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
    target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    progressLoadingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
    target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
    warningAutoStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDialogAutoStartManager();
      }
    });
    // The splash layout gets only a click handler and no field; its view is kept so unbind can
    // remove the listener.
    view = Utils.findRequiredView(source, R.id.rl_splash, "method 'fakeClick'");
    splashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A null target means the binding was already undone, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressLoading = null;
    target.ivDarkBackground = null;
    target.ivWarningAutoStartManager = null;

    progressLoadingView.setOnClickListener(null);
    progressLoadingView = null;
    warningAutoStartView.setOnClickListener(null);
    warningAutoStartView = null;
    splashView.setOnClickListener(null);
    splashView = null;
  }
}
