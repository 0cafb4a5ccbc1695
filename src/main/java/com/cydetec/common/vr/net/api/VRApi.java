/*
 * Declares Retrofit endpoints for room status, user status in a room and accepting an invitation,
 * each returning an RxJava Observable of DataResponse. The paths are relative and resolve against
 * the base URL the Retrofit instance is built with.
 */
package com.cydetec.common.vr.net.api;

import com.cydetec.common.vr.bean.DataResponse;
import com.cydetec.common.vr.bean.ReadStatus;
import com.cydetec.common.vr.bean.VRFlagBean;
import com.cydetec.common.vr.bean.VRStatusBean;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface VRApi {

    String CALLBACK_NAME = "callback";

    @GET("sdk/live/room/status.json")
    Observable<DataResponse<VRStatusBean>> queryVRLiveStatus(@Query("to_ucid") String shareUcid, @Query("source") String source);

    @GET("sdk/live/room/user/status.json")
    Observable<DataResponse<VRFlagBean>> queryGrabOrderLiveStatus(@Query("room_id") String roomId, @Query("to_user_id") String user_id, @Query("source") String source);

    /**
     * FormUrlEncoded puts invitation_id in the body as a form field, while source stays in the
     * query string.
     */
    @FormUrlEncoded
    @POST("sdk/live/invite/accept.json")
    Observable<DataResponse<ReadStatus>> makeSureGrabOrder(@Field("invitation_id") String invitation_id, @Query("source") String source);
}
