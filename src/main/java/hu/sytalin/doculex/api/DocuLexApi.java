/*
 * Declares the two Retrofit calls to the document server: a multipart image upload answered by an
 * Upload, and a fetch of a processed Document by its token, each sending the caller's auth_token
 * header.
 */
package hu.sytalin.doculex.api;

import hu.sytalin.doculex.bo.response.docu.Document;
import hu.sytalin.doculex.bo.response.docu.Upload;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.MultipartTypedOutput;

public interface DocuLexApi {
    @POST("/DocuBridge/ws/rs/upload")
    @Headers("service_key: YOUR_SERVICE_KEY")
    Upload upload(@Header("auth_token") String token, @Body MultipartTypedOutput multipartTypedOutput);

    @GET("/DocuBridge/ws/rs/get/{token}")
    @Headers("service_key: YOUR_SERVICE_KEY")
    Document download(@Header("auth_token") String authToken, @Path("token") String token);
}
