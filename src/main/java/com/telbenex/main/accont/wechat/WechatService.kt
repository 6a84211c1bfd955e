/*
 * Retrofit calls to WeChat's OAuth endpoints. The access token and openid returned by
 * getWechatToken are exactly what getWechatUserInfo takes, so the two calls run in that order.
 */
package com.telbenex.main.accont.wechat

import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable
import unnamed.AccessTokenResponse
import unnamed.WechatUserInfo

/**
 * WeChat's own API, relative to https://api.weixin.qq.com/.
 */
interface WechatService {

    /**
     * Exchanges an auth code for the access token and the openid.
     */
    @GET("sns/oauth2/access_token?grant_type=authorization_code")
    fun getWechatToken(@Query("appid") appId: String,
                       @Query("code") code: String,
                       @Query("secret") secret: String): Observable<AccessTokenResponse>

    /**
     * Answers with the WeChat profile of the user the openid names.
     */
    @GET("sns/userinfo")
    fun getWechatUserInfo(@Query("access_token") accessToken: String,
                          @Query("openid") openId: String): Observable<WechatUserInfo>
}
