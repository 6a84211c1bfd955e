/*
 * Retrofit endpoints for the money side of calls: the gift catalogue, a call's income and cost,
 * and giving a gift. Each posts its params map as a JSON body. Each answers in the common Response
 * wrapper, where cost and giving a gift carry no data.
 */
package com.telbenex.main.avchat.services

import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.GiftList
import com.telbenex.main.common.dtos.Income
import com.telbenex.main.common.dtos.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface AVChatService {

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/util/gifts")
    fun getGifts(@Body params: Map<String, String?>): Observable<Response<GiftList>>

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/chat/income")
    fun income(@Body params: Map<String, String?>): Observable<Response<Income>>

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/chat/cost")
    fun cost(@Body params: Map<String, String?>): Observable<Response<Data>>

    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/util/gift")
    fun giveGift(@Body params: Map<String, String?>): Observable<Response<Data>>
}
