/*
 * Connects a RegisterFragment to its inflated layout. The constructor finds the five text fields,
 * the login link and the password visibility toggle in the source view and stores them in the
 * fragment's fields. It then attaches click listeners that call showLogin, registerUser and
 * showTOS on the fragment. The three clicked views are kept so unbind can later detach their
 * listeners and clear the fragment's fields.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class RegisterFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value is how a second unbind is detected.
   */
  private RegisterFragment target;

  /**
   * The clicked views are held only so unbind can remove their listeners, since the register and
   * TOS views have no fragment field.
   */
  private View loginView;

  private View registerView;

  private View tosView;

  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    View view;
    target.user = Utils.findRequiredViewAsType(source, R.id.register_main_user, "field 'user'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.register_main_password, "field 'password'", EditText.class);
    target.firstName = Utils.findRequiredViewAsType(source, R.id.register_main_firstname, "field 'firstName'", EditText.class);
    target.lastName = Utils.findRequiredViewAsType(source, R.id.register_main_lastname, "field 'lastName'", EditText.class);
    target.email = Utils.findRequiredViewAsType(source, R.id.register_main_email, "field 'email'", EditText.class);
    // One lookup serves two purposes: castView checks the view is a TextView before storing it as
    // the login field, and the same view is the click source for showLogin.
    view = Utils.findRequiredView(source, R.id.register_main_login, "field 'login' and method 'showLogin'");
    target.login = Utils.castView(view, R.id.register_main_login, "field 'login'", TextView.class);
    loginView = view;
    // Each listener captures the final target parameter, so clicks reach the fragment directly and
    // not through this.target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showLogin();
      }
    });
    target.passwordVisibility = Utils.findRequiredViewAsType(source, R.id.register_password_visibility, "field 'passwordVisibility'", ToggleButton.class);
    // The register and TOS views only get click handlers, so they are found untyped with
    // findRequiredView.
    view = Utils.findRequiredView(source, R.id.register_main_register, "method 'registerUser'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_main_tos, "method 'showTOS'");
    tosView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTOS();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterFragment target = this.target;
    // unbind is single use: the first call nulls this.target, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.user = null;
    target.password = null;
    target.firstName = null;
    target.lastName = null;
    target.email = null;
    target.login = null;
    target.passwordVisibility = null;

    // The anonymous listeners hold the fragment, so they are removed to stop the views from
    // referencing it after unbinding.
    loginView.setOnClickListener(null);
    loginView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    tosView.setOnClickListener(null);
    tosView = null;
  }
}
