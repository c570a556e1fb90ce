/*
 * Records a purchased product on the server in the background and only then consumes the purchase
 * locally. The job queue runs onRun only when a network is available, and persist keeps the job
 * across app restarts. onRun logs in again when it has no token or when the server reports the
 * token expired. Any throwable from a run leads to a retry after a backoff delay.
 */
package hu.sytalin.doculex.bl;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import hu.sytalin.doculex.bo.response.mobilebundle.LastProductResponse;
import hu.sytalin.doculex.bo.response.mobilebundle.Token;

import timber.log.Timber;

public class AddProductJob extends Job {

    private final String productId;
    private final String username;
    private final String password;
    /**
     * Not final because relogin replaces it after a successful login. A failed login leaves it
     * unchanged.
     */
    private String currentToken;

    public AddProductJob(String username, String password, String productId, String currentToken) {
        super(new Params(1).requireNetwork().persist());

        Timber.d("JOB created");
        this.productId = productId;
        this.username = username;
        this.password = password;
        this.currentToken = currentToken;
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        Timber.d("Job starting");
        if (currentToken == null) {
            relogin();
        }

        LastProductResponse response = ApiService.getInstance().addDoculexProduct(productId, currentToken);

        if (response.isTokenExpired()) {
            relogin();
            // Throwing after relogin ends this run and hands the job back to the queue for a
            // retry, instead of repeating the call here.
            throw new AddProductJobException("Token expired logging in again");
        }

        if (!response.isSuccessful()) {
            throw new AddProductJobException("Add product failed");
        }

        // Consumption comes last, so a purchase is consumed only after the server has confirmed
        // the product.
        IapManager.getInstance().consumeItems(productId);

    }

    private void relogin() {
        Token token = ApiService.getInstance().login(username, password);
        if (token.isSuccessful()) {
            currentToken = token.token;
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Every throwable is retried. The delay grows with runCount from a 1000 ms base.
        return RetryConstraint.createExponentialBackoff(runCount, 1000);
    }

    private static class AddProductJobException extends Throwable {
        public AddProductJobException(String message) {
            super(message);
        }
    }
}
