/*
 * Binds RegisterSecondaryActivity's views. The constructor looks up the four EditText fields in
 * the given view tree, by default the window's decor view, and routes debounced clicks on the save
 * button to save(). unbind clears the fields and the listener, and works only once.
 */
package hu.sytalin.doculex.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class RegisterSecondaryActivity_ViewBinding implements Unbinder {
  private RegisterSecondaryActivity target;

  /**
   * The save button is kept so that unbind can detach its click listener.
   */
  private View view7f090138;

  public RegisterSecondaryActivity_ViewBinding(RegisterSecondaryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RegisterSecondaryActivity_ViewBinding(final RegisterSecondaryActivity target,
      View source) {
    this.target = target;

    View view;
    target.tel = Utils.findRequiredViewAsType(source, R.id.register_secondary_tel, "field 'tel'", EditText.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.register_secondary_city, "field 'city'", EditText.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.register_secondary_address, "field 'address'", EditText.class);
    target.postalCode = Utils.findRequiredViewAsType(source, R.id.register_secondary_postalcode, "field 'postalCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_secondary_save, "method 'save'");
    view7f090138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    RegisterSecondaryActivity target = this.target;
    // target is nulled on the first unbind, so a second call throws instead of touching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tel = null;
    target.city = null;
    target.address = null;
    target.postalCode = null;

    view7f090138.setOnClickListener(null);
    view7f090138 = null;
  }
}
