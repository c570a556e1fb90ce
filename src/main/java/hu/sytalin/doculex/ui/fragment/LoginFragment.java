/*
 * Runs the sign-in screen: it reads the username and password, starts a login through the
 * LoginManager singleton and reacts to the single LoginResult or error that comes back. Both
 * login() and the resubscription in onCreateView go through subscribe(). subscribe() keeps the
 * sign-in button disabled until onNext or onError, posts the API-call-finished event, and then
 * either opens the result's intent or shows an ErrorDialog. The live Subscription is kept in
 * loginSubscription so onDestroy can drop a login still in flight. Other controls open the terms
 * page, the password-reset page or the registration fragment.
 */
package hu.sytalin.doculex.ui.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alvetor.basestarter.bo.FragmentContent;
import com.alvetor.basestarter.ui.fragment.BaseFragment;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.BusProvider;
import hu.sytalin.doculex.bl.LoginManager;
import hu.sytalin.doculex.bo.LoginResult;
import hu.sytalin.doculex.bo.event.ApiCallCompletedEvent;
import hu.sytalin.doculex.bo.event.ApiCallStartedEvent;
import hu.sytalin.doculex.ui.ExpiredProductActivity;
import hu.sytalin.doculex.ui.view.ErrorDialog;

import javax.security.auth.login.LoginException;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import timber.log.Timber;

public class LoginFragment extends BaseFragment {

    /**
     * Request code given to startActivityForResult when the login result targets
     * ExpiredProductActivity; every other result intent is started with plain startActivity.
     */
    private static final int EXPIRED_ACTIVITY_RC = 1001;
    private Unbinder unbinder;
    @BindView(R.id.login_username)
    EditText username;
    @BindView(R.id.login_password)
    EditText password;
    @BindView(R.id.login_signup)
    TextView signupButton;
    @BindView(R.id.login_signin_btn)
    View signinButton;
    /**
     * Subscription to the current login's result stream, replaced by each login() call or
     * resubscription; onDestroy unsubscribes it if it is still live.
     */
    private Subscription loginSubscription;

    @Override
    public void onDestroy() {
        // Unsubscribing before unbind matters because unbind sets signinButton to null, which
        // onNext and onError would then touch.
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        TextView title = rootView.findViewById(R.id.login_title);
        title.setTypeface(Typeface.createFromAsset(parentActivity.getAssets(), "fonts/franziskapro-bookitalic.otf"));

        // Pressing the keyboard's Done action on the password field logs in just like the sign-in
        // button; returning true consumes that action, and any other action falls through to the
        // default handling.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView view, final int actionId, final KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }

                return false;
            }
        });

        // The part between [ and ] is shown in the highlighted style
        String string = parentActivity.getResources().getString(R.string.login_signup);
        // Worked example: for "Abc [def]" the '[' is at 4 and the ']' at 8; dropping both brackets
        // gives "Abc def", so the blue span runs from 4 to 7, which is "def". The minus one on
        // blueEnd makes up for the '[' removed before it. The resource must hold one '[' before
        // one ']', otherwise indexOf gives -1 and setSpan gets a negative bound.
        int blueStart = string.indexOf('[');
        int blueEnd = string.indexOf(']') - 1;
        String target = string.replace("[", "").replace("]", "");
        Spannable spannable = new SpannableString(target);
        // The three spans cover the whole text without overlap: normal style before the brackets,
        // blue style inside them, normal style after them.
        spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.SignupLabelStyle), 0, blueStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.SignupLabelBlueStyle), blueStart, blueEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new TextAppearanceSpan(getContext(), R.style.SignupLabelStyle), blueEnd, target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        signupButton.setText(spannable, TextView.BufferType.SPANNABLE);

        // Only a fresh creation calls invalidate; on recreation from saved state it is skipped, so
        // the results check below can still pick up the stream of the earlier instance.
        if (savedInstanceState == null) {
            LoginManager.getInstance().invalidate();
        }

        // A non-null result stream means a login is still running or its result was not consumed
        // yet. Resubscribing delivers it to this new instance; sign-in waits for it as in login().
        Observable<LoginResult> results = LoginManager.getInstance().getResults();
        if (results != null) {
            signinButton.setEnabled(false);
            loginSubscription = subscribe(results);
        }

        return rootView;
    }

    @OnClick(R.id.login_tos)
    void showTOS() {
        // Opens the terms link from string resources in whichever app handles ACTION_VIEW for that
        // URI.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.login_tos_link)));
        startActivity(i);
    }

    @OnClick(R.id.login_signin_btn)
    void login() {
        // Disabled while the login runs, so no second login starts; onError and onNext enable it
        // again.
        signinButton.setEnabled(false);
        // Posted before subscribing, so the started event always comes before the completed event
        // that onNext or onError posts, even if the observable emits at once.
        EventBus.getDefault().post(new ApiCallStartedEvent());
        // The login gets the application context and the current text of both fields; the returned
        // Observable is subscribed at once, and its Subscription replaces the stored one.
        loginSubscription = subscribe(LoginManager.getInstance().login(getActivity().getApplicationContext(), username.getText().toString(), password.getText().toString()));
    }

    private Subscription subscribe(final Observable<LoginResult> observable) {
        return observable
                .subscribe(new Subscriber<LoginResult>() {
                    @Override
                    public void onCompleted() {
                        // The subscriber unsubscribes itself once the stream completes, so
                        // onDestroy's isUnsubscribed check then skips it.
                        this.unsubscribe();
                    }

                    @Override
                    public void onError(final Throwable e) {
                        // Both terminal callbacks post ApiCallCompletedEvent and re-enable the
                        // button first, so the UI is released whether a dialog or a new activity
                        // follows.
                        BusProvider.getInstance().post(new ApiCallCompletedEvent());
                        signinButton.setEnabled(true);

                        // A LoginException's message is shown to the user as is; any other
                        // Throwable is logged with Timber and replaced by the generic login error
                        // text.
                        if (e instanceof LoginException) {
                            new ErrorDialog(getContext(), e.getMessage()).show();
                        } else {
                            Timber.e(e, "Login failed");
                            new ErrorDialog(getContext(), getString(R.string.login_general_error_text)).show();
                        }
                    }

                    @Override
                    public void onNext(final LoginResult result) {
                        BusProvider.getInstance().post(new ApiCallCompletedEvent());
                        signinButton.setEnabled(true);
                        // A null result only re-enables the button, with no navigation. Otherwise
                        // the intent's target class decides: ExpiredProductActivity is started for
                        // a result with EXPIRED_ACTIVITY_RC; anything else is started plainly, and
                        // the host activity is finished only when isFinishNeeded is set.
                        if (result != null){
                            if (result.intent.getComponent().getClassName().equals(ExpiredProductActivity.class.getName())) {
                                startActivityForResult(result.intent, EXPIRED_ACTIVITY_RC);
                            } else {
                                startActivity(result.intent);
                                if (result.isFinishNeeded) {
                                    parentActivity.finish();
                                }
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.login_reset)
    void resetPassword() {
        // Opens the password-reset link from string resources with ACTION_VIEW.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.login_reset_password_link)));
        startActivity(i);
    }

    @OnClick(R.id.login_signup)
    void showRegister() {
        // Pushes RegisterFragment onto the host's fragment stack by its class name.
        parentActivity.addFragmentContentToStack(new FragmentContent(RegisterFragment.class.getName()));
    }
}
