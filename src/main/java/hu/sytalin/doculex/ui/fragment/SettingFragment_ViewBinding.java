/*
 * Wires a SettingFragment to the views of its settings layout and routes taps on them back to
 * fragment methods. The constructor looks up each required view under source, stores typed
 * references in the fragment's fields, and attaches debounced click listeners that call the
 * matching fragment method. Each view that receives a listener is also kept in a private field
 * here, so that unbind can later detach it. The fragment's view fields are valid only between
 * construction and unbind. unbind may run once; a second call throws IllegalStateException.
 */
package hu.sytalin.doculex.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import hu.sytalin.doculex.R;

public class SettingFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, and that null also marks the binding as
   * already cleared.
   */
  private SettingFragment target;

  /**
   * Holds the view that received a click listener so unbind can remove that listener. Each view
   * field below does the same for one listener.
   */
  private View view2131296434;

  private View view2131296439;

  private View view2131296424;

  private View view2131296430;

  private View view2131296433;

  private View view2131296435;

  private View view2131296426;

  private View view2131296325;

  private View view2131296422;

  private View view2131296438;

  private View view2131296428;

  private View view2131296425;

  /**
   * Every lookup goes through findRequiredView, findRequiredViewAsType or castView. These throw if
   * source lacks the id or the view has the wrong type, so a layout missing any of these ids fails
   * here instead of leaving a null field behind.
   */
  public SettingFragment_ViewBinding(final SettingFragment target, View source) {
    this.target = target;

    // Reused scratch variable. Each block finds the view once, casts it into the fragment field,
    // then stores it for unbind before the next lookup overwrites it.
    View view;
    target.wifiSwitch = Utils.findRequiredViewAsType(source, R.id.settings_wifi_sw, "field 'wifiSwitch'", SwitchCompat.class);
    target.currentCloudStorage = Utils.findRequiredViewAsType(source, R.id.settings_cloud_current_lbl, "field 'currentCloudStorage'", TextView.class);
    // The same view is both the rtfBtn field and a click target. The quoted description only
    // appears in the error message when the lookup fails.
    view = Utils.findRequiredView(source, R.id.settings_rtf_btn, "field 'rtfBtn' and method 'onRtfButtonPressed'");
    target.rtfBtn = Utils.castView(view, R.id.settings_rtf_btn, "field 'rtfBtn'", ToggleButton.class);
    view2131296434 = view;
    // A debounced listener ignores a second rapid click that arrives before the first has finished
    // dispatching, so a double tap calls onRtfButtonPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRtfButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_doc_btn, "field 'docBtn' and method 'onDocButtonPressed'");
    target.docBtn = Utils.castView(view, R.id.settings_doc_btn, "field 'docBtn'", ToggleButton.class);
    view2131296439 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDocButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_sync_btn, "field 'syncBtn' and method 'sync'");
    target.syncBtn = Utils.castView(view, R.id.settings_sync_btn, "field 'syncBtn'", Button.class);
    view2131296433 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sync();
      }
    });
    target.username = Utils.findRequiredViewAsType(source, R.id.settings_username, "field 'username'", TextView.class);
    target.aboutLbl = Utils.findRequiredViewAsType(source, R.id.settings_about_lbl, "field 'aboutLbl'", TextView.class);
    target.lastSyncDate = Utils.findRequiredViewAsType(source, R.id.settings_last_sync_date, "field 'lastSyncDate'", TextView.class);
    target.syncDateContainer = Utils.findRequiredViewAsType(source, R.id.settings_last_sync_container, "field 'syncDateContainer'", RelativeLayout.class);
    // syncDateDivider is kept as a plain View, so no cast or type check is made for it.
    target.syncDateDivider = Utils.findRequiredView(source, R.id.settings_sync_date_divider, "field 'syncDateDivider'");
    target.trialLbl = Utils.findRequiredViewAsType(source, R.id.settings_trial_lbl, "field 'trialLbl'", TextView.class);
    // onMonthSelected is reached from both monthContainer and the month button bound further down.
    // The two listeners are independent, and a tap on either one calls the method once.
    view = Utils.findRequiredView(source, R.id.settings_month_container, "field 'monthContainer' and method 'onMonthSelected'");
    target.monthContainer = Utils.castView(view, R.id.settings_month_container, "field 'monthContainer'", RelativeLayout.class);
    view2131296424 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMonthSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_year_container, "field 'yearContainer' and method 'onYearSelected'");
    target.yearContainer = Utils.castView(view, R.id.settings_year_container, "field 'yearContainer'", RelativeLayout.class);
    view2131296430 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYearSelected();
      }
    });
    // Click-only binding: the fragment gets no field for this view, only the handler call.
    view = Utils.findRequiredView(source, R.id.settings_cloud_btn, "method 'showCloudSettings'");
    view2131296425 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showCloudSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_logout_btn, "method 'logout'");
    view2131296435 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logout();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_tos_container, "method 'showTOS'");
    view2131296438 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTOS();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_privacy_container, "method 'showPrivacyPolicy'");
    view2131296428 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_feedback_container, "method 'sendFeedback'");
    view2131296422 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_month_btn, "method 'onMonthSelected'");
    view2131296426 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMonthSelected();
      }
    });
    // Like the month pair, the year button and yearContainer both lead to onYearSelected.
    view = Utils.findRequiredView(source, R.id.settings_year_btn, "method 'onYearSelected'");
    view2131296325 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYearSelected();
      }
    });
  }

  /**
   * Clears target first so that any repeated call hits the exception. It then nulls the fragment's
   * view fields and detaches every listener, so the views no longer hold listeners that capture
   * the fragment.
   */
  @Override
  public void unbind() {
    SettingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wifiSwitch = null;
    target.currentCloudStorage = null;
    target.rtfBtn = null;
    target.docBtn = null;
    target.syncBtn = null;
    target.username = null;
    target.aboutLbl = null;
    target.lastSyncDate = null;
    target.syncDateContainer = null;
    target.syncDateDivider = null;
    target.trialLbl = null;
    target.monthContainer = null;
    target.yearContainer = null;

    // Each listener is removed before its view reference is dropped. After this, no tap can call
    // into the fragment.
    view2131296434.setOnClickListener(null);
    view2131296434 = null;
    view2131296439.setOnClickListener(null);
    view2131296439 = null;
    view2131296433.setOnClickListener(null);
    view2131296433 = null;
    view2131296424.setOnClickListener(null);
    view2131296424 = null;
    view2131296430.setOnClickListener(null);
    view2131296430 = null;
    view2131296425.setOnClickListener(null);
    view2131296425 = null;
    view2131296435.setOnClickListener(null);
    view2131296435 = null;
    view2131296438.setOnClickListener(null);
    view2131296438 = null;
    view2131296428.setOnClickListener(null);
    view2131296428 = null;
    view2131296422.setOnClickListener(null);
    view2131296422 = null;
    view2131296426.setOnClickListener(null);
    view2131296426 = null;
    view2131296325.setOnClickListener(null);
    view2131296325 = null;
  }
}
