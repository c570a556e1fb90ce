/*
 * Logs in silently at app start with the credentials saved in preferences and picks the first
 * screen, returned as a cached RxJava Observable kept in a singleton. Unlike the other login
 * managers, login reuses the existing Observable until invalidate clears it, so repeated calls
 * share one network attempt and replay its result.
 */
package hu.sytalin.doculex.bl;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.bo.SplashLoginResult;
import hu.sytalin.doculex.bo.response.mobilebundle.Token;
import hu.sytalin.doculex.bo.response.mobilebundle.UserAddress;
import hu.sytalin.doculex.ui.LoginActivity;
import hu.sytalin.doculex.ui.MainActivity;

import java.net.UnknownHostException;

import javax.security.auth.login.LoginException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashLoginManager {

	private static SplashLoginManager instance = new SplashLoginManager();
	private Observable<SplashLoginResult> cache;

	public static SplashLoginManager getInstance() {
		return instance;
	}

	public Observable<SplashLoginResult> login() {

		if (cache == null) {
			cache = Observable.create(new Observable.OnSubscribe<SplashLoginResult>() {

				@Override
				public void call(Subscriber<? super SplashLoginResult> subscriber) {
					ApiService apiService = ApiService.getInstance();
					PrefManager prefManager = PrefManager.getInstance();

					String username = prefManager.getUsername();
					String password = prefManager.getPassword();

					try {
						Token token = apiService.loginAndStoreToken(username, password);
						if (token.isSuccessful()) {
							// Without an active subscription the emitted result is null, which the
							// subscriber must take as no destination.
							if (apiService.hasActiveSubscription(token)) {
								storeUsernameAndPassword(prefManager, username, password);
								UserAddress userAddress = apiService.getUserAddress();
								// Only an address lookup that succeeds yet reports invalid data
								// sends the user to the login screen; a failed lookup falls
								// through to the main screen.
								if (userAddress.isSuccessful() && !userAddress.isValid()) {
									subscriber.onNext(new SplashLoginResult(LoginActivity.class, true));
								} else {
									subscriber.onNext(new SplashLoginResult(MainActivity.class, true));
								}
							} else {
								subscriber.onNext(null);
							}
						} else {
							// A rejected token ends with an error carrying the javax.security
							// LoginException.
							subscriber.onError(new LoginException(token.message));
						}
					} catch (UnknownHostException e) {
						subscriber.onError(e);
					}
					subscriber.onCompleted();
				}
			})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.cache();
		}
		return cache;
	}

	private void storeUsernameAndPassword(PrefManager prefManager, String username, String password) {
		prefManager.addToPreferences("USERNAME", username);
		prefManager.addToPreferences("PASSWORD", password);
	}

	public void invalidate() {
		cache = null;
	}
}
