/*
 * Shows the splash title in an asset font, then decides where to go. If onboarding is enabled in
 * PrefManager, it goes to OnboardActivity. If a stored username and password both exist, it
 * subscribes to SplashLoginManager.login() and opens the activity class named in the result.
 * Otherwise, or when login errors or yields a null result, it opens LoginActivity. The
 * Subscription is kept in a field so that onDestroy can cancel a login still in flight.
 */
package hu.sytalin.doculex.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.R;
import hu.sytalin.doculex.bl.SplashLoginManager;
import hu.sytalin.doculex.bo.SplashLoginResult;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity {
    private Subscription loginSubscription;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("create");
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        TextView tvSplash = findViewById(R.id.splash_title);
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/franziskapro-bookitalic.otf");
        tvSplash.setTypeface(tf);

        // Onboarding takes priority over stored credentials. finish() removes the splash from the
        // back stack.
        if (PrefManager.getInstance().isOnboardEnabled()) {
            startActivity(new Intent(this, OnboardActivity.class));
            finish();
        } else {
            relogin();
        }
    }

    private void relogin() {
        String username = PrefManager.getInstance().getUsername();
        String passwd = PrefManager.getInstance().getPassword();
        // Both values must be non-null; empty strings still count as present and start the login.
        if (username != null && passwd != null) {
            Observable<SplashLoginResult> o = SplashLoginManager.getInstance().login();
            loginSubscription = subscribe(o);
        } else {
            startLogin();
        }
    }

    private Subscription subscribe(Observable<SplashLoginResult> o) {
        // relogin keeps the returned Subscription, and onDestroy cancels it if the splash is
        // destroyed first.
        return o.subscribe(new Subscriber<SplashLoginResult>() {
            @Override
            public void onCompleted() {
                Timber.d("onComplete");
                // Each of the three callbacks calls invalidate on the login manager before acting.
                SplashLoginManager.getInstance().invalidate();
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                SplashLoginManager.getInstance().invalidate();
                Timber.e(e, "onException: ");

                // startLogin also finishes the splash, so an error leaves only LoginActivity.
                startLogin();
            }

            @Override
            public void onNext(SplashLoginResult result) {
                Timber.d("onNext");
                SplashLoginManager.getInstance().invalidate();

                if (result != null) {
                    Intent intent = new Intent(getApplicationContext(), result.clazz);
                    startActivity(intent);
                    // When isFinishNeeded is false, the splash stays under the started activity in
                    // the back stack.
                    if (result.isFinishNeeded) {
                        finish();
                    }
                } else {
                    startLogin();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void startLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
