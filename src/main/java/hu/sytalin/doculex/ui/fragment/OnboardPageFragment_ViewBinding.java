/*
 * Binds OnboardPageFragment's start button and sub-subtitle. Both are optional, so a missing view
 * leaves its field null instead of throwing. The click listener, and the stored reference that
 * unbind uses, exist only when the page's layout contains the button.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class OnboardPageFragment_ViewBinding implements Unbinder {
  private OnboardPageFragment target;

  private View view2131296536;

  public OnboardPageFragment_ViewBinding(final OnboardPageFragment target, View source) {
    this.target = target;

    View view;
    // Plain findViewById may return null, and castView then passes the null through to the field.
    view = source.findViewById(R.id.onboard_startBtn);
    target.startBtn = Utils.castView(view, R.id.onboard_startBtn, "field 'startBtn'", Button.class);
    if (view != null) {
      view2131296536 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.closeOnBoard();
        }
      });
    }
    target.subsubTitle = Utils.findOptionalViewAsType(source, R.id.splash_subsubtitle, "field 'subsubTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    OnboardPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startBtn = null;
    target.subsubTitle = null;

    // Null on pages without the button, where no listener was set.
    if (view2131296536 != null) {
      view2131296536.setOnClickListener(null);
      view2131296536 = null;
    }
  }
}
