/*
 * Retrofit endpoint for user search: the JSON body carries the id, and the answer's User holds
 * only the found uid.
 */
package com.telbenex.main.search.services

import com.telbenex.main.common.dtos.Response
import com.telbenex.main.common.dtos.User
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import rx.Observable

interface SearchService {

    /**
     * Looks a user up by the id given as "suid".
     */
    @Headers("Content-Type: application/json;")
    @POST("/api/v1.0/user/search")
    fun searchUser(@Body params: Map<String, String?>): Observable<Response<User>>
}
