/*
 * Retrofit endpoint that sends a serial and a uniqid as query parameters to activate.php and emits
 * the parsed ActivationResponse.
 */
package app.update.api

import app.update.model.ActivationResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ActivationApi {
    @GET("activate.php")
    fun activate(@Query("serial") serial: String, @Query("uniqid") uniqid: String): Observable<ActivationResponse>
}
