/*
 * Builds the Retrofit client for the activation API. The base URL comes from the backend.url
 * system property, with a fixed fallback. Calls are subscribed on the IO scheduler, and bodies are
 * converted by the shared Jackson mapper.
 */
package app.network

import app.json.AppObjectMapper
import io.reactivex.schedulers.Schedulers
import app.update.api.ActivationApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

private val client = OkHttpClient()
    .newBuilder()
    .build()

private val retrofit = Retrofit.Builder()
    .baseUrl(System.getProperty("backend.url", "https://backend.example/"))
    .client(client)
    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
    .addConverterFactory(JacksonConverterFactory.create(AppObjectMapper.DEFAULT))
    .build()

internal val backendApi = retrofit.create(ActivationApi::class.java)
