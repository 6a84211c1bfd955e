/*
 * Declares the Retrofit endpoints for profile editing, following, comments, likes, gifts, videos,
 * reporting, blocking and chat calls. Callers get an implementation from Retrofit's create, as the
 * activities here do with their own service interfaces. Every method takes a flat string map as
 * its request body and returns an RxJava 1 Observable of a Response wrapper. With Retrofit's Rx
 * adapter, the HTTP request is sent only when a subscriber attaches, so threading and error
 * handling belong to the caller's subscribe chain.
 */
package com.telbenex.main.profile.services

import com.telbenex.main.common.dtos.Call
import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.GiftList
import com.telbenex.main.common.dtos.QueryCid
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.UserInfo
import com.telbenex.main.common.dtos.VideoList
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable as RxObservable

interface ProfileService {

    /**
     * A leading slash makes each path relative to the host root of the base URL, so any path
     * segment in the base URL is dropped.
     */
    @POST("/api/v1.0/user/update")
    fun updateProfile(@Body params: Map<String, String>): RxObservable<Response<Data>>

    @POST("/api/v1.0/user/follow")
    fun follow(@Body params: Map<String, String>): RxObservable<Response<Data>>

    @POST("/api/v1.0/util/comment")
    fun postComment(@Body params: Map<String, String>): RxObservable<Response<Data>>

    /**
     * The data type is Any, so callers must inspect or convert the payload themselves; the same
     * holds for getCommentList.
     */
    @POST("/api/v1.0/util/tags")
    fun getUserTags(@Body params: Map<String, String>): RxObservable<Response<Any>>

    @POST("/api/v1.0/util/gifts")
    fun getGiftList(@Body params: Map<String, String>): RxObservable<Response<GiftList>>

    @POST("/api/v1.0/util/clist")
    fun getCommentList(@Body params: Map<String, String>): RxObservable<Response<Any>>

    @POST("/api/v1.0/util/zan")
    fun like(@Body params: Map<String, String>): RxObservable<Response<Data>>

    /**
     * The body is a plain string map, not a multipart part, so whatever the endpoint needs must be
     * sent as string values.
     */
    @POST("/api/v1.0/util/uploadImage")
    fun uploadAvatar(@Body params: Map<String, String>): RxObservable<Response<Data>>

    @POST("/api/v1.0/util/gift")
    fun giveGift(@Body params: Map<String, String>): RxObservable<Response<Data>>

    @POST("/api/v1.0/util/del_comment")
    fun deleteComment(@Body params: Map<String, String>): RxObservable<Response<Data>>

    @POST("/api/v1.0/video/del")
    fun deleteVideo(@Body params: Map<String, String>): RxObservable<Response<Data>>

    @POST("/api/v1.0/user/info")
    fun getUserProfile(@Body params: Map<String, String>): RxObservable<Response<UserInfo>>

    /**
     * Only the endpoints below set the JSON content type explicitly. A caller subscribes to any
     * endpoint and gets a Response wrapper with a code and typed data.
     */
    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/user/vlist")
    fun getVideoList(@Body params: Map<String, String>): RxObservable<Response<VideoList>>

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/chat/query")
    fun queryCid(@Body params: Map<String, String>): RxObservable<Response<QueryCid>>

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/user/report")
    fun report(@Body params: Map<String, String>): RxObservable<Response<Data>>

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/user/block")
    fun block(@Body params: Map<String, String>): RxObservable<Response<Data>>

    /**
     * Call here is the Call DTO from common.dtos, not Retrofit's Call; the Observable emits it
     * inside the Response wrapper.
     */
    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/chat/call")
    fun call(@Body params: Map<String, String>): RxObservable<Response<Call>>

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/chat/start")
    fun startCall(@Body params: Map<String, String>): RxObservable<Response<Data>>

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/chat/end")
    fun endCall(@Body params: Map<String, String>): RxObservable<Response<Data>>

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/chat/end")
    fun end(@Body params: Map<String, String>): RxObservable<Response<Data>>
}
