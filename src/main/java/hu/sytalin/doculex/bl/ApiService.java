/*
 * Single entry point to both servers. It builds one Retrofit client per server, keeps the login
 * token cached in memory and in preferences, and wraps each remote call. Upload, download, the
 * token checks and the blocking getUserAddress read the token through getCurrentToken, and
 * successful logins write it back through storeToken. Asynchronous wrappers pass a successful body
 * to onCompleted, a body the server marks as failed to onFail, and a transport or HTTP error to
 * onException. Blocking methods return the body or throw RetrofitError, and the relogin paths turn
 * errors into FailedLoginException.
 */
package hu.sytalin.doculex.bl;

import com.alvetor.basestarter.bl.PrefManager;
import com.squareup.okhttp.OkHttpClient;

import hu.sytalin.doculex.api.DocuLexApi;
import hu.sytalin.doculex.api.MobileBundleApi;
import hu.sytalin.doculex.bo.FailedLoginException;
import hu.sytalin.doculex.bo.response.NewBasicResponse;
import hu.sytalin.doculex.bo.response.docu.Document;
import hu.sytalin.doculex.bo.response.docu.Upload;
import hu.sytalin.doculex.bo.response.mobilebundle.LastProduct;
import hu.sytalin.doculex.bo.response.mobilebundle.LastProductResponse;
import hu.sytalin.doculex.bo.response.mobilebundle.Products;
import hu.sytalin.doculex.bo.response.mobilebundle.Token;
import hu.sytalin.doculex.bo.response.mobilebundle.UserAddress;

import java.io.File;
import java.net.UnknownHostException;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class ApiService {
    private static ApiService ourInstance = new ApiService();
    private MobileBundleApi mobileBundleApi;
    /**
     * In-memory copy of the token. Null means it has not been loaded from preferences yet or has
     * been cleared.
     */
    private String currentToken;

    private ApiService() {
        // The servers' addresses can be set with the system properties doculex.docs.url and
        // doculex.bundle.url.
        docuLexApi = initApi(System.getProperty("doculex.docs.url", "https://docs.example/"), DocuLexApi.class);
        mobileBundleApi = initApi(System.getProperty("doculex.bundle.url", "https://bundle.example/"), MobileBundleApi.class);
    }

    public static ApiService getInstance() {
        return ourInstance;
    }


    /**
     * Returns an unbuilt adapter builder whose client is a LocalStubClient for the given folder,
     * with full request and response logging.
     */
    private RestAdapter.Builder getDebugClient(String baseUrl, String folderName) {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(baseUrl);
        builder.setClient(new LocalStubClient(folderName));
        builder.setLogLevel(RestAdapter.LogLevel.FULL);
        return builder;
    }

    private <T> T initApi(String endpoint, Class<T> interfaceType) {
        OkHttpClient httpClient = new OkHttpClient();
        // Every call to either server goes through an OkHttp client whose SSL sockets come from
        // TLSSocketFactory.
        httpClient.setSslSocketFactory(new TLSSocketFactory());
        OkClient client = new OkClient(httpClient);

        RestAdapter.Builder builder = new RestAdapter.Builder().setEndpoint(endpoint).setClient(client);
        // With logging off, request bodies holding passwords and tokens are not written to the
        // log.
        builder.setLogLevel(RestAdapter.LogLevel.NONE);

        return builder.build().create(interfaceType);
    }

    /**
     * Sends a fixed corporate_id, the requested output format and one image[] part per file in
     * list order, each typed image/jpg. An empty list sends no image parts. The auth token comes
     * from getCurrentToken and is null when none is stored.
     */
    public Upload upload(List<File> images, String format) throws RetrofitError {
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("corporate_id", new TypedString("wkhu"));
        multipartTypedOutput.addPart("format", new TypedString(format));
        for (File image : images) {
            multipartTypedOutput.addPart("image[]", new TypedFile("image/jpg", image));
        }
        return docuLexApi.upload(getCurrentToken(), multipartTypedOutput);
    }

    /**
     * Blocking login that caches and persists the token only when the server reports success. A
     * failed login is still returned so the caller can read its status.
     */
    public Token loginAndStoreToken(String username, String password) throws RetrofitError, UnknownHostException {
        Token token = mobileBundleApi.connect("Connect", username, password, "doculex");
        if (token.isSuccessful()) {
            storeToken(token.token);
        }
        return token;
    }

    /**
     * Unlike loginAndStoreToken it stores nothing, so the shared cached token stays as it was.
     * AddProductJob uses this call to keep its own token.
     */
    public Token login(String username, String password) throws RetrofitError {
        return mobileBundleApi.connect("Connect", username, password, "doculex");

    }

    private DocuLexApi docuLexApi;


    public Document download(String documentToken) {
        return docuLexApi.download(getCurrentToken(), documentToken);
    }

    /**
     * A successful token is stored before onCompleted runs, so the callback can already rely on
     * getCurrentToken.
     */
    public void loginAndStoreToken(String username, String password, final ResponseCallback<Token> responseCallback) {
        mobileBundleApi.connect("Connect", username, password, "doculex", new Callback<Token>() {
            @Override
            public void success(Token token, Response response) {
                if (token.isSuccessful()) {
                    storeToken(token.token);
                    responseCallback.onCompleted(token);
                } else {
                    responseCallback.onFail(token);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                responseCallback.onException(error);
            }
        });
    }


    public String getCurrentToken() {
        // A missing preference leaves the field null, so every later call reads preferences again
        // until a token is stored.
        if (currentToken == null) {
            currentToken = PrefManager.getInstance().getStringFromPreferences("MOBILE_BUNDLE_TOKEN", null);
        }
        return currentToken;
    }

    /**
     * Sets the cached field and hands the same value to PrefManager.setToken. Passing null clears
     * the field.
     */
    private void storeToken(String token) {
        currentToken = token;
        PrefManager.getInstance().setToken(token);
    }

    public void deleteToken() {
        currentToken = null;
        PrefManager.getInstance().setToken(null);
    }

    public void checkToken(final ResponseCallback<Products> responseCallback) {
        // With no token, the callback gets onFail with a null body and no request is sent, so
        // onFail handlers must accept null.
        if (getCurrentToken() == null) {
            responseCallback.onFail(null);
            return;
        }
        mobileBundleApi.checkTokenCompLexIDJson("CheckTokenCompLexIDJson", getCurrentToken(), new Callback<Products>() {
            @Override
            public void success(Products products, Response response) {
                if (products.isSuccessful()) {
                    responseCallback.onCompleted(products);
                } else {
                    responseCallback.onFail(products);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                responseCallback.onException(error);
            }
        });
    }

    /**
     * Logs in first when no token is known or a new login is forced, then checks the token and
     * logs in once more if the server reports it expired. Example: a stored but expired token with
     * forceNewLogin false costs one check and one relogin. A RetrofitError from the check is
     * wrapped into FailedLoginException.
     */
    public void checkTokenWithRelogin(boolean forceNewLogin) throws FailedLoginException, UnknownHostException {
        if (getCurrentToken() == null || forceNewLogin) {
            relogin();
        }
        try {
            Products products = mobileBundleApi.checkTokenCompLexIDJson("CheckTokenCompLexIDJson", getCurrentToken());
            if (products.isTokenExpired()) {
                relogin();
            }
        } catch (RetrofitError e) {
            throw new FailedLoginException(e);
        }
    }

    /**
     * Takes the saved username and password from preferences and throws before any request when
     * either is missing.
     */
    public void relogin() throws FailedLoginException {
        PrefManager pref = PrefManager.getInstance();
        String username = pref.getUsername();
        String password = pref.getPassword();
        if (username == null || password == null) throw new FailedLoginException("No username or password");
        try {
            Token token = mobileBundleApi.connect("Connect", username, password, "doculex");
            if (!token.isSuccessful()) {
                // A rejected login drops the cached token before throwing. The exception message
                // carries the server's status, message and error code.
                storeToken(null);
                throw new FailedLoginException("Failed connect call: state: " + token.status + ", message: " + token.message + ", errorcode: " + token.errorcode);
            }
            storeToken(token.token);
        } catch (RetrofitError e) {
            throw new FailedLoginException(e);
        }
    }


    /**
     * Needs no token. The server's answer is split into onCompleted, onFail and onException in the
     * same way as for login.
     */
    public void register(String loginName, String password, String firstName, String lastName, String email, final ResponseCallback<NewBasicResponse> responseCallback) {
        mobileBundleApi.userRegistration("UserRegistration", loginName, password, firstName, lastName, email, new Callback<NewBasicResponse>() {
            @Override
            public void success(NewBasicResponse basicResponse, Response response) {
                if (basicResponse.isSuccessful()) {
                    responseCallback.onCompleted(basicResponse);
                } else {
                    responseCallback.onFail(basicResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                responseCallback.onException(error);
            }
        });
    }

    public UserAddress getUserAddress() {
        return mobileBundleApi.getUserAddress("GetUserAddress", getCurrentToken());
    }

    /**
     * Takes the token as an argument instead of the cached one, unlike the blocking getUserAddress
     * above.
     */
    public void getUserAddress(String token, final ResponseCallback<UserAddress> responseCallback) {
        mobileBundleApi.getUserAddress("GetUserAddress", token, new Callback<UserAddress>() {
            @Override
            public void success(UserAddress userAddress, Response response) {
                if (userAddress.isSuccessful()) {
                    responseCallback.onCompleted(userAddress);
                } else {
                    responseCallback.onFail(userAddress);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                responseCallback.onException(error);
            }
        });
    }

    /**
     * Uses the token passed in rather than the cached one, as the asynchronous getUserAddress
     * does.
     */
    public void modifyUserAddress(String token, String billCity, String billStreet, String billZip, String tel, final ResponseCallback<NewBasicResponse> responseCallback) {
        mobileBundleApi.modifyUserAddress("UserAddressModification", token, billCity, billStreet, billZip, tel, new Callback<NewBasicResponse>() {
            @Override
            public void success(NewBasicResponse basicResponse, Response response) {
                if (basicResponse.isSuccessful()) {
                    responseCallback.onCompleted(basicResponse);
                } else {
                    responseCallback.onFail(basicResponse);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                responseCallback.onException(error);
            }
        });
    }

    /**
     * true only when the check call succeeds and hasSubscription reports one. An unsuccessful
     * check gives false rather than an error.
     */
    public boolean hasActiveSubscription(Token token) throws RetrofitError {
        Products products = mobileBundleApi.checkTokenCompLexIDJson("CheckTokenCompLexIDJson", token.token);
        return products.isSuccessful() && products.hasSubscription();
    }

    /**
     * Returns null when the response is not successful, so callers must check before use.
     * getLastValidProductResponse gives the whole response when its state matters.
     */
    public LastProduct getLastValidProduct(Token token) throws RetrofitError {
        LastProductResponse lastProductResponse = mobileBundleApi.getLastProduct("GetLastProductByFunctionalLicense", token.token, "0758");
        if (lastProductResponse.isSuccessful()) {
            return lastProductResponse.lastProduct;
        }
        return null;
    }

    public LastProductResponse getLastValidProductResponse(Token token) throws RetrofitError {
        LastProductResponse lastProductResponse = mobileBundleApi.getLastProduct("GetLastProductByFunctionalLicense", token.token, "0758");
        return lastProductResponse;
    }

    /**
     * Uses the token passed in, which AddProductJob supplies from its own login.
     */
    public LastProductResponse addDoculexProduct(String productId, String token) throws RetrofitError {
        return mobileBundleApi.addDoculexProducts("AddDoculexProducts", token, productId);
    }

    public LastProductResponse addDoculexProduct(String productId) throws RetrofitError {
        return addDoculexProduct(productId, currentToken);
    }
}
