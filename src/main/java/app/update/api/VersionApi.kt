/*
 * Retrofit endpoint that fetches version.js with the caller's version code as a query parameter
 * and emits an UpdatesResponse.
 */
package app.update.api

import app.update.model.UpdatesResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface VersionApi {
    @GET("static/api/version.js")
    fun fetchVersion(@Query("versionCode") vc: Int): Observable<UpdatesResponse>
}
