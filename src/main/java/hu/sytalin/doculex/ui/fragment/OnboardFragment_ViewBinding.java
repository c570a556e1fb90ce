/*
 * Binds OnboardFragment's pager, indicator and close button from its inflated view and routes the
 * close button's clicks to closeOnBoard. unbind clears those fields and the listener, and it may
 * run only once.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

import me.relex.circleindicator.CircleIndicator;

public class OnboardFragment_ViewBinding implements Unbinder {
  private OnboardFragment target;

  private View view2131296531;

  public OnboardFragment_ViewBinding(final OnboardFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the view is missing or of the wrong type. The quoted text names
    // the field in the exception message.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.onboard_pager, "field 'viewPager'", ViewPager.class);
    target.circleIndicator = Utils.findRequiredViewAsType(source, R.id.onboard_indicator, "field 'circleIndicator'", CircleIndicator.class);
    view = Utils.findRequiredView(source, R.id.onboard_close, "field 'closeButton' and method 'closeOnBoard'");
    target.closeButton = Utils.castView(view, R.id.onboard_close, "field 'closeButton'", Button.class);
    view2131296531 = view;
    // A debouncing listener drops a second click that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeOnBoard();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardFragment target = this.target;
    // A second unbind call throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.circleIndicator = null;
    target.closeButton = null;

    view2131296531.setOnClickListener(null);
    view2131296531 = null;
  }
}
