/*
 * Declares the service's REST endpoints as a Retrofit interface. Every method returns void and
 * delivers the unwrapped result asynchronously through an ApiCallback. Member-scoped calls put the
 * member id in the path and take an Authorization header value. The status, login, registration,
 * product-code and report calls send no such header. Pull methods receive lists, while push
 * methods send a Periods or Records map in which null values mark entries to delete.
 */
package com.dradavel.omron.webapiutil;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface IWebService {
    @GET("/v1/status")
    void getServiceStatus(ApiCallback<Status> apiCallback);

    /**
     * type travels as a query parameter and the credentials go in the body; the reply carries both
     * the User and its PrefSettings.
     */
    @POST("/v1/members/login")
    void loginUser(@Query("type") String type, @Body BasicAuth basicAuth, ApiCallback<RegisterInfo> apiCallback);

    @POST("/v1/members")
    void registerUser(@Body RegisterRequest registerRequest, ApiCallback<RegisterInfo> apiCallback);

    /**
     * member_id fills the {member_id} segment of the path, and Retrofit URL-encodes it by default.
     */
    @GET("/v1/members/{member_id}")
    void getUser(@Header("Authorization") String authorization, @Path("member_id") String member_id, ApiCallback<User> apiCallback);

    @PUT("/v1/members/{member_id}")
    void setUser(@Header("Authorization") String authorization, @Path("member_id") String member_id, @Body User user, ApiCallback<String> apiCallback);

    /**
     * The new credentials travel in the body as a BasicAuth; type is a query parameter, as in
     * loginUser.
     */
    @PUT("/v1/members/{member_id}/password")
    void editPassword(@Header("Authorization") String authorization, @Query("type") String type, @Path("member_id") String member_id, @Body BasicAuth basicAuth, ApiCallback<String> apiCallback);

    @GET("/v1/members/{member_id}/setting")
    void getSetting(@Header("Authorization") String authorization, @Path("member_id") String member_id, ApiCallback<PrefSettings> apiCallback);
    
    @PUT("/v1/members/{member_id}/setting")
    void setSetting(@Header("Authorization") String authorization, @Path("member_id") String member_id, @Body PrefSettings prefSettings, ApiCallback<String> apiCallback);
    
    /**
     * Returns periods as a list, whereas pushPeriods sends them as a map keyed by id.
     */
    @GET("/v1/members/{member_id}/periods")
    void pullPeriods(@Header("Authorization") String authorization, @Path("member_id") String member_id, ApiCallback<List<MCDataStructure>> apiCallback);
    
    @POST("/v1/members/{member_id}/periods")
    void pushPeriods(@Header("Authorization") String authorization, @Path("member_id") String member_id, @Body Periods periods, ApiCallback<String> apiCallback);

    @GET("/v1/members/{member_id}/records")
    void pullRecords(@Header("Authorization") String authorization, @Path("member_id") String member_id, ApiCallback<List<RecordStructure>> apiCallback);
    
    /**
     * The map in the body is keyed by measured date, and null values mark deletions.
     */
    @POST("/v1/members/{member_id}/records")
    void pushRecords(@Header("Authorization") String authorization, @Path("member_id") String member_id, @Body Records Records, ApiCallback<String> apiCallback);

    /**
     * Looks up a product code given in the path; needs no Authorization header.
     */
    @GET("/v1/products/{product_code}")
    void getProductCodeStatus(@Path("product_code") String product_code, ApiCallback<ProductCodeStatus> apiCallback);

    /**
     * migratePhone, upgradePhone and replaceBBT each post a User body to a member-scoped action
     * and expect a String result.
     */
    @POST("/v1/members/{member_id}/migrate")
    void migratePhone(@Header("Authorization") String authorization, @Path("member_id") String member_id, @Body User user, ApiCallback<String> apiCallback);

    @POST("/v1/members/{member_id}/upgrade")
    void upgradePhone(@Header("Authorization") String authorization, @Path("member_id") String member_id, @Body User user, ApiCallback<String> apiCallback);

    @POST("/v1/members/{member_id}/setting/replace")
    void replaceBBT(@Header("Authorization") String authorization, @Path("member_id") String member_id, @Body User user, ApiCallback<String> apiCallback);

    /**
     * With ApiCallback<Void>, onSuccess gets no usable payload, so only success or failure
     * matters.
     */
    @POST("/v1/report")
    void reportLog(@Body HaoYunLaiLog haoyunlai_log, ApiCallback<Void> apiCallback);

    /**
     * A GET with no body and no Authorization header that targets the reset action of a product
     * code.
     */
    @GET("/v1/products/{product_code}/reset")
    void resetProductCode(@Path("product_code") String product_code, ApiCallback<Void> apiCallback);

    @POST("/v1/products")
    void createProductCode(@Body CreateCodeRequest createCodeRequest, ApiCallback<Void> apiCallback);

}
