/*
 * Declares the Retrofit calls to the account and product server. Every call posts form fields to
 * the same path, and the operation is chosen by the cmd form field, which ApiService fills with a
 * command name. Each method also sends a fixed cmd header. Methods ending in a Callback parameter
 * run asynchronously and return nothing. The others block the calling thread and return the parsed
 * body or throw RetrofitError.
 */
package hu.sytalin.doculex.api;

import hu.sytalin.doculex.bo.response.NewBasicResponse;
import hu.sytalin.doculex.bo.response.mobilebundle.LastProductResponse;
import hu.sytalin.doculex.bo.response.mobilebundle.Products;
import hu.sytalin.doculex.bo.response.mobilebundle.Token;
import hu.sytalin.doculex.bo.response.mobilebundle.UserAddress;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Headers;
import retrofit.http.POST;

public interface MobileBundleApi {

    /**
     * The siteid field names the client application, and ApiService always sends the same value
     * for it.
     */
    @FormUrlEncoded
    @POST("/mobil/")
    @Headers({"cmd : connect"})
    Token connect(@Field("cmd") String cmd, @Field("user") String user, @Field("pass") String pass, @Field("siteid") String siteId);

    @FormUrlEncoded
    @POST("/mobil/")
    @Headers({"cmd : connect"})
    void connect(@Field("cmd") String cmd, @Field("user") String user, @Field("pass") String pass, @Field("siteid") String siteId, Callback<Token> response);


    @FormUrlEncoded
    @POST("/mobil/")
    @Headers({"cmd : checktokencomplexidjson"})
    Products checkTokenCompLexIDJson(@Field("cmd") String cmd, @Field("token") String token);

    @FormUrlEncoded
    @POST("/mobil/")
    @Headers({"cmd : checktokencomplexidjson"})
    void checkTokenCompLexIDJson(@Field("cmd") String cmd, @Field("token") String token, Callback<Products> response);

    @FormUrlEncoded
    @POST("/mobil/")
    @Headers({"cmd : useraddress"})
    UserAddress getUserAddress(@Field("cmd") String cmd, @Field("token") String token);

    @FormUrlEncoded
    @POST("/mobil/")
    @Headers({"cmd : useraddress"})
    void getUserAddress(@Field("cmd") String cmd, @Field("token") String token, Callback<UserAddress> response);


    /**
     * The address values are sent under billing field names (billCity, billStreet, billZip), next
     * to a telephone field, and the call needs a token.
     */
    @FormUrlEncoded
    @POST("/mobil/")
    @Headers ({"cmd : modifyuseraddress"})
    void modifyUserAddress(@Field("cmd") String cmd, @Field("token") String token, @Field("billCity") String city, @Field("billStreet") String street, @Field("billZip") String zip, @Field("tel") String tel, Callback<NewBasicResponse> response);

    /**
     * Registration sends the chosen login name and password as form fields together with the name
     * and e-mail, and it needs no token.
     */
    @FormUrlEncoded
    @POST("/mobil/")
    @Headers ({"cmd : userregistration"})
    void userRegistration(@Field("cmd") String cmd, @Field("loginName") String loginName, @Field("password") String password, @Field("firstName") String firstName, @Field("lastName") String lastName, @Field("email") String email, Callback<NewBasicResponse> response);

    @FormUrlEncoded
    @POST("/mobil/")
    @Headers({"cmd : getlastproductbyfunctionallicense"})
    LastProductResponse getLastProduct(@Field("cmd") String cmd, @Field("token") String token, @Field("license") String license);

    /**
     * productIds travels as one form field; the only caller passes a single id.
     */
    @FormUrlEncoded
    @POST("/mobil/")
    @Headers({"cmd : addproducts"})
    LastProductResponse addDoculexProducts(@Field("cmd") String cmd, @Field("token") String token, @Field("productIds") String productIds);
}
