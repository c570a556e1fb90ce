/*
 * Connects ExpiredProductActivity's annotated fields and click handlers to the views of its
 * layout, and disconnects them again in unbind. The constructor looks up each view by id through
 * Utils, which fails if a required view is missing or of the wrong type. It assigns each view to
 * the activity's field and attaches click listeners to the four clickable views. Those four views
 * are also kept here, so unbind can detach their listeners after clearing the activity's fields.
 */
package hu.sytalin.doculex.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rey.material.widget.ProgressView;

import hu.sytalin.doculex.R;

public class ExpiredProductActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which marks the bindings as cleared.
   */
  private ExpiredProductActivity target;

  /**
   * The four views that got click listeners, kept only so unbind can remove the listeners.
   */
  private View view7f0900ad;

  private View view7f0900ab;

  private View view7f0900ae;

  private View view7f0900b0;

  /**
   * Uses the window's decor view as the root for all lookups.
   */
  public ExpiredProductActivity_ViewBinding(ExpiredProductActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ExpiredProductActivity_ViewBinding(final ExpiredProductActivity target, View source) {
    this.target = target;

    View view;
    target.loginSubtitle = Utils.findRequiredViewAsType(source, R.id.expired_subtitle, "field 'loginSubtitle'", TextView.class);
    target.monthPrice = Utils.findRequiredViewAsType(source, R.id.expired_month_price, "field 'monthPrice'", TextView.class);
    target.yearPrice = Utils.findRequiredViewAsType(source, R.id.expired_year_price, "field 'yearPrice'", TextView.class);
    target.monthProgressbar = Utils.findRequiredViewAsType(source, R.id.expires_month_progressbar, "field 'monthProgressbar'", ProgressBar.class);
    target.yearProgressbar = Utils.findRequiredViewAsType(source, R.id.expires_year_progressbar, "field 'yearProgressbar'", ProgressBar.class);
    // The month button and the month container both call onMonthlySelected, so a tap anywhere on
    // the monthly plan starts the same flow. The year pair below calls onYearlySelected in the
    // same way.
    view = Utils.findRequiredView(source, R.id.expired_one_month_btn, "field 'monthBtn' and method 'onMonthlySelected'");
    target.monthBtn = Utils.castView(view, R.id.expired_one_month_btn, "field 'monthBtn'", ImageView.class);
    view7f0900ad = view;
    // DebouncingOnClickListener filters rapid repeat clicks, so one tap does not start two address
    // requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMonthlySelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.expired_month_container, "field 'monthContainer' and method 'onMonthlySelected'");
    target.monthContainer = Utils.castView(view, R.id.expired_month_container, "field 'monthContainer'", RelativeLayout.class);
    view7f0900ab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMonthlySelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.expired_one_year_btn, "field 'yearBtn' and method 'onYearlySelected'");
    target.yearBtn = Utils.castView(view, R.id.expired_one_year_btn, "field 'yearBtn'", ImageView.class);
    view7f0900ae = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYearlySelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.expired_year_container, "field 'yearContainer' and method 'onYearlySelected'");
    target.yearContainer = Utils.castView(view, R.id.expired_year_container, "field 'yearContainer'", RelativeLayout.class);
    view7f0900b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYearlySelected();
      }
    });
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressView.class);
  }

  @Override
  public void unbind() {
    ExpiredProductActivity target = this.target;
    // A second unbind throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginSubtitle = null;
    target.monthPrice = null;
    target.yearPrice = null;
    target.monthProgressbar = null;
    target.yearProgressbar = null;
    target.monthBtn = null;
    target.monthContainer = null;
    target.yearBtn = null;
    target.yearContainer = null;
    target.progress = null;

    // Removing the listeners drops the references that lead from the views back to the activity.
    view7f0900ad.setOnClickListener(null);
    view7f0900ad = null;
    view7f0900ab.setOnClickListener(null);
    view7f0900ab = null;
    view7f0900ae.setOnClickListener(null);
    view7f0900ae = null;
    view7f0900b0.setOnClickListener(null);
    view7f0900b0 = null;
  }
}
