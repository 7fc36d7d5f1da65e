/*
 * Assigns a PagerWidgetGuideItem's image and description views from its inflated layout, throwing
 * if either id is missing. unbind() clears them once; a second call throws because target is
 * already null.
 */
package com.milatia.weather.widget.radar.widget_guide;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milatia.weather.widget.radar.R;

public class PagerWidgetGuideItem_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and the first unbind().
   */
  private PagerWidgetGuideItem target;

  @UiThread
  public PagerWidgetGuideItem_ViewBinding(PagerWidgetGuideItem target, View source) {
    this.target = target;

    target.ivStepOfGuide = Utils.findRequiredViewAsType(source, R.id.iv_step_of_guide, "field 'ivStepOfGuide'", AppCompatImageView.class);
    target.tvStepDescription = Utils.findRequiredViewAsType(source, R.id.tv_step_description, "field 'tvStepDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    PagerWidgetGuideItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivStepOfGuide = null;
    target.tvStepDescription = null;
  }
}
