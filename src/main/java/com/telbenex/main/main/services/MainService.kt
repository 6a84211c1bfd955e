/*
 * Retrofit endpoints for the main screen's features: update check, heartbeat, the anchor and rich
 * rankings, the video feed, and the call history with deletion. Each posts its params map as a
 * JSON body and gets the common Response wrapper.
 */
package com.telbenex.main.main.services

import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.Update
import com.telbenex.main.common.dtos.UserList
import com.telbenex.main.common.dtos.VideoList
import com.telbenex.main.common.dtos.VideoRecordList
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface MainService {

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/util/update")
    fun checkUpdate(@Body params: Map<String, String?>): Observable<Response<Update>>

    /**
     * sendMsg posts the heartbeat; its answer carries no data.
     */
    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/user/heartbeat")
    fun sendMsg(@Body params: Map<String, String?>): Observable<Response<Data>>

    /**
     * Both rankings answer with a UserList.
     */
    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/rank/anchor")
    fun getTopAnchorList(@Body params: Map<String, String?>): Observable<Response<UserList>>

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/rank/rich")
    fun getTopRichList(@Body params: Map<String, String?>): Observable<Response<UserList>>

    /**
     * Each page of the feed comes back with its next_key in VideoList.
     */
    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/video/list")
    fun getVideoList(@Body params: Map<String, String?>): Observable<Response<VideoList>>

    /**
     * The call history comes back as a VideoRecordList page.
     */
    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/chat/list")
    fun getChatList(@Body params: Map<String, String?>): Observable<Response<VideoRecordList>>

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/chat/del")
    fun deleteVideoRecord(@Body params: Map<String, String?>): Observable<Response<Data>>
}
