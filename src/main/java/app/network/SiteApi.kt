/*
 * Builds the Retrofit client for the version API in the same way as the backend client. The
 * differences are that its base URL comes from the site.url system property, and its OkHttp client
 * carries an interceptor that sends request and response logs to HttpLogger.
 */
package app.network

import app.json.AppObjectMapper
import io.reactivex.schedulers.Schedulers
import app.update.api.VersionApi
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

private val client = OkHttpClient()
    .newBuilder()
    .addInterceptor(HttpLoggingInterceptor(HttpLogger))
    .build()

private val retrofit = Retrofit.Builder()
    .baseUrl(System.getProperty("site.url", "https://main.example/"))
    .client(client)
    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
    .addConverterFactory(JacksonConverterFactory.create(AppObjectMapper.DEFAULT))
    .build()

internal val siteApi = retrofit.create(VersionApi::class.java)
