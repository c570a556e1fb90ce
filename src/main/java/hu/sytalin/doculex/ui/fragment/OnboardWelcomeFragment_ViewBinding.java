/*
 * Binds the welcome fragment's required sub-subtitle and throws if the splash layout lacks it.
 * unbind clears the field, and a second unbind throws IllegalStateException.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class OnboardWelcomeFragment_ViewBinding implements Unbinder {
  private OnboardWelcomeFragment target;

  public OnboardWelcomeFragment_ViewBinding(OnboardWelcomeFragment target, View source) {
    this.target = target;

    target.subsubTitle = Utils.findRequiredViewAsType(source, R.id.splash_subsubtitle, "field 'subsubTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    OnboardWelcomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subsubTitle = null;
  }
}
