/*
 * Wires LoginFragment's view fields and click handlers to its inflated layout, and undoes that
 * wiring in unbind. The constructor looks up each view by id in source and casts it where the
 * field needs a subtype. Each clickable view gets a DebouncingOnClickListener that calls the
 * matching fragment method. unbind clears the fragment's view fields and these listeners, and it
 * may run only once.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being wired; unbind sets it to null, which is how a second unbind is detected.
   */
  private LoginFragment target;

  /**
   * Each view7f09... field keeps one clickable view so unbind can remove its listener:
   * view7f0900ed holds the terms view, view7f0900eb sign-up, view7f0900ea sign-in and view7f0900e8
   * reset.
   */
  private View view7f0900ed;

  private View view7f0900eb;

  private View view7f0900ea;

  private View view7f0900e8;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    target.username = Utils.findRequiredViewAsType(source, R.id.login_username, "field 'username'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'password'", EditText.class);
    // The sign-up view is both a field and a click target, so it is looked up once, cast to
    // TextView for the field, and kept for the listener.
    view = Utils.findRequiredView(source, R.id.login_signup, "field 'signupButton' and method 'showRegister'");
    target.signupButton = Utils.castView(view, R.id.login_signup, "field 'signupButton'", TextView.class);
    view7f0900eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showRegister();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_tos, "method 'showTOS'");
    view7f0900ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTOS();
      }
    });
    // signinButton is declared as a plain View, so this view needs no cast.
    view = Utils.findRequiredView(source, R.id.login_signin_btn, "field 'signinButton' and method 'login'");
    target.signinButton = view;
    view7f0900ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_reset, "method 'resetPassword'");
    view7f0900e8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.username = null;
    target.password = null;
    target.signupButton = null;
    target.signinButton = null;

    view7f0900eb.setOnClickListener(null);
    view7f0900eb = null;
    view7f0900ed.setOnClickListener(null);
    view7f0900ed = null;
    view7f0900ea.setOnClickListener(null);
    view7f0900ea = null;
    view7f0900e8.setOnClickListener(null);
    view7f0900e8 = null;
  }
}
