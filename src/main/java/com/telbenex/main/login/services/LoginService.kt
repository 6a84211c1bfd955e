/*
 * Retrofit endpoints for the app server's user accounts. Both post a JSON map and answer in the
 * Response wrapper. LoginActivity fills wechatLogin's map with openid, access_token, nickname and
 * headimgurl.
 */
package com.telbenex.main.login.services

import com.telbenex.main.common.dtos.Login
import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.UserInfo
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface LoginService {

    /**
     * Fetches the profile of the user given as "ruid".
     */
    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/user/info")
    fun userInfo(@Body params: Map<String, String?>): Observable<Response<UserInfo>>

    /**
     * Signs in with a WeChat identity; the server finds or creates the user for the openid.
     */
    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/user/wxlogin")
    fun wechatLogin(@Body params: Map<String, String?>): Observable<Response<Login>>
}
