/*
 * Connects a NavigationDrawerFragment to its inflated layout. The constructor puts the auto-start
 * row into the fragment's field and routes clicks on the auto-start container to onViewClicked();
 * unbind() undoes both steps. The clicked view is kept so that its listener can be removed later.
 */
package com.milatia.weather.widget.radar.fragments;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.milatia.weather.widget.radar.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  private View viewAutoStartManager;

  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the id is absent from the layout, so a
    // layout change shows up when binding happens.
    target.rlAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "method 'onViewClicked'");
    viewAutoStartManager = view;
    // The debouncing listener drops a click that arrives right after a previous one, so rapid taps
    // do not call onViewClicked() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // A second unbind() fails here because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlAutoStartManager = null;

    viewAutoStartManager.setOnClickListener(null);
    viewAutoStartManager = null;
  }
}
