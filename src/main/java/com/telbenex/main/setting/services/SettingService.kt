/*
 * Retrofit upload to the app server as a multipart form. The caller builds the file part
 * ready-made, and the token goes as a plain part named token.
 */
package com.telbenex.main.setting.services

import com.telbenex.main.common.dtos.Data
import com.telbenex.main.common.dtos.Response
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import rx.Observable

interface SettingService {

    /**
     * Uploads one file as a multipart form, together with the token.
     */
    @Multipart
    @POST("/api/v1.0/util/upload")
    fun uploadFile(@Part file: MultipartBody.Part, @Part("token") token: RequestBody): Observable<Response<Data>>
}
