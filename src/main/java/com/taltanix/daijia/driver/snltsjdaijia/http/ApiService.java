/*
 * A Retrofit interface in which each method describes one request relative to the client's base
 * URL. Every answer is parsed into NormalBody, and callers enqueue or execute the returned Call on
 * a client built by a createApi method.
 */
package com.taltanix.daijia.driver.snltsjdaijia.http;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

    @GET("driver/settings")
    Call<NormalBody> getSettings(@Query("employToken") String employToken);

    @GET("notice/findOne")
    Call<NormalBody> getNotice(@Query("id") long id);

    @GET("announcement/findOne")
    Call<NormalBody> findOneAnnouncement(@Query("id") long id);

    @GET("daijia/findOne")
    Call<NormalBody> getOrderInfo(@Query("id") long orderId);

    /**
     * The caller supplies appKey, sign and appId itself; nothing here computes them.
     */
    @GET("zhuanche/findOne")
    Call<NormalBody> ZCfindOne(@Query("id") long orderId, @Query("appKey") String appKey,
                               @Query("sign") String sign, @Query("appId") String appId);

    @GET("errand/findOne")
    Call<NormalBody> PTfindOne(@Query("id") long orderId, @Query("appKey") String appKey,
                               @Query("sign") String sign, @Query("appId") String appId);

    /**
     * A form-encoded POST: the booleans and the int networkType are sent as their string forms.
     */
    @FormUrlEncoded
    @POST("driver/deviceInfo")
    Call<NormalBody> getDeviceInfo(@Field("employToken") String employToken, @Field("mobileVersion") String mobileVersion,
                                   @Field("systemVersion") String systemVersion, @Field("wifi") boolean wifi,
                                   @Field("gps") boolean gps, @Field("runningBackground") boolean runningBackground,
                                   @Field("root") boolean root, @Field("operatorName") String operatorName,
                                   @Field("networkType") int networkType, @Field("ip") String ip);

    @FormUrlEncoded
    @POST("driver/status")
    Call<NormalBody> uploadDriverStatus(@Field("employToken") String employToken, @Field("lat") Double lat,
                                        @Field("lng") Double lng, @Field("orderExecuting") boolean orderExecuting);
}
