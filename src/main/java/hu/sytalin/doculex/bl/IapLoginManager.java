/*
 * Records a purchased product on the server and then logs the user in, exposing the outcome as a
 * cached RxJava Observable held by one singleton. login builds the Observable and stores it,
 * getResults hands the same instance to later callers, and invalidate drops it. The work starts at
 * first subscription on the IO scheduler and is delivered on the main thread; cache() replays the
 * result instead of repeating the network calls.
 */
package hu.sytalin.doculex.bl;

import com.alvetor.basestarter.bl.PrefManager;

import hu.sytalin.doculex.bo.LoginResult;
import hu.sytalin.doculex.bo.response.mobilebundle.LastProductResponse;
import hu.sytalin.doculex.bo.response.mobilebundle.Token;

import java.net.UnknownHostException;

import retrofit.RetrofitError;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class IapLoginManager {

	private static final IapLoginManager instance = new IapLoginManager();
	/**
	 * Replaced on every login call, so getResults returns the Observable of the latest attempt, or
	 * null before any login or after invalidate.
	 */
	private Observable<LoginResult> cache;

	public static IapLoginManager getInstance() {
		return instance;
	}

	public Observable<LoginResult> login(String sku, String username, String email) {
		cache = Observable.create(new Observable.OnSubscribe<LoginResult>() {

			@Override
			public void call(Subscriber<? super LoginResult> subscriber) {
				ApiService apiService = ApiService.getInstance();

				LastProductResponse lastProductResponse = null;

				try {
					Timber.d("purchasing product");
					// A failure to add the product ends the flow here, so login is not attempted
					// for that purchase.
					lastProductResponse = apiService.addDoculexProduct(sku);
				} catch (RetrofitError e) {
					subscriber.onError(new AddProductException(e));
					return;
				}

				try {
					if (lastProductResponse != null && lastProductResponse.isSuccessful()) {
						Timber.d("logging in");
						Token token = apiService.loginAndStoreToken(username, email);
						if (token.isSuccessful()) {
							Timber.d("token check success");
							// The email argument is stored under the PASSWORD key, just as it is
							// passed as the second login argument.
							storeUsernameAndPassword(username, email);
							// Success is signalled with a null value, so subscribers treat any
							// onNext as success.
							subscriber.onNext(null);
						} else {
							subscriber.onError(new LoginException(token.message));
						}
					} else {
						subscriber.onError(new AddProductException(lastProductResponse.message));
					}
				} catch (RetrofitError | UnknownHostException e) {
					subscriber.onError(new LoginException(e));
				}
			}

		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.cache();

		return cache;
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

	public static class LoginException extends Throwable {

		public LoginException(String message) {
			super(message);
		}

		public LoginException(Throwable throwable) {
			super(throwable);
		}
	}

	public static class AddProductException extends Throwable {

		public AddProductException(String message) {
			super(message);
		}

		public AddProductException(Throwable throwable) {
			super(throwable);
		}
	}
}
