/*
 * Logs the user in, gives an account with no product a trial product, and chooses the next screen,
 * delivered as a cached RxJava Observable from a singleton. The work starts at first subscription
 * on the IO scheduler and is delivered on the main thread; login replaces the cached Observable
 * each time, getResults returns it and invalidate clears it.
 */
package hu.sytalin.doculex.bl;

import android.content.Context;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.bo.LoginResult;
import hu.sytalin.doculex.bo.response.mobilebundle.LastProductResponse;
import hu.sytalin.doculex.bo.response.mobilebundle.Token;
import hu.sytalin.doculex.ui.ExpiredProductActivity;
import hu.sytalin.doculex.ui.MainActivity;

import java.net.UnknownHostException;

import javax.security.auth.login.LoginException;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();
	private Observable<LoginResult> cache;

	public static LoginManager getInstance() {
		return instance;
	}

	public Observable<LoginResult> login(Context context, String username, String email) {
		cache = Observable.create(new Observable.OnSubscribe<LoginResult>() {
			@Override
			public void call(Subscriber<? super LoginResult> subscriber) {
				ApiService apiService = ApiService.getInstance();
				try {
					Token token = apiService.loginAndStoreToken(username, email);
					if (token.isSuccessful()) {
						storeUsernameAndPassword(username, email);
						try {
							addTrialVersion(apiService, token);
							// Either an active subscription on the server or a store purchase
							// found by IapManager leads to the main screen; IapManager.onCreate
							// must have run first so that its billing client exists.
							if (apiService.hasActiveSubscription(token) || IapManager.getInstance().hasProducts()) {
								subscriber.onNext(new LoginResult(MainActivity.getIntent(context), true));
							} else {
								// Otherwise the result carries the expired-product screen, filled
								// with the last valid product and the credentials, together with
								// false.
								subscriber.onNext(new LoginResult(ExpiredProductActivity.getIntent(
										context, apiService.getLastValidProduct(token), username, email), false));
							}
							subscriber.onCompleted();
						} catch (NullPointerException e) {
							subscriber.onError(e);
						}
					} else {
						// This LoginException is the javax.security.auth.login type, not the one
						// nested in IapLoginManager.
						subscriber.onError(new LoginException(token.message));
					}
				} catch (RetrofitError | UnknownHostException e) {
					subscriber.onError(e);
				}
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.cache();
		return cache;
	}

	private void addTrialVersion(ApiService apiService, Token token) {
		LastProductResponse response = apiService.getLastValidProductResponse(token);
		// The trial is added only when the lookup succeeds and reports no last product at all.
		if (response.isSuccessful() && response.lastProduct == null) {
			apiService.addDoculexProduct("DOCULEXPROBA-NG", token.token);
		}
	}

	private void storeUsernameAndPassword(String username, String password) {
		PrefManager.getInstance().addToPreferences("USERNAME", username);
		PrefManager.getInstance().addToPreferences("PASSWORD", password);
	}

	public void invalidate() {
		cache = null;
	}

	public Observable<LoginResult> getResults() {
		return cache;
	}
}
