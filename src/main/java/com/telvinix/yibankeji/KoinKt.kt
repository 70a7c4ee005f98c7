/*
 * Registers the app's networking and screen models with Koin. One OkHttpClient, one Retrofit built
 * on it, and one Api built from that Retrofit are each created once and shared. Seven view models
 * each receive that shared Api. Every request passes through the client's interceptors: the base
 * address is rewritten first, then the body is logged, and the token header is added last.
 */
package com.telvinix.yibankeji

import com.telvinix.yibankeji.api.Api
import com.telvinix.yibankeji.ui.common.CommonViewModel
import com.telvinix.yibankeji.ui.dynamic.DynamicViewModel
import com.telvinix.yibankeji.ui.home.HomeViewModel
import com.telvinix.yibankeji.ui.login.LoginViewModel
import com.telvinix.yibankeji.ui.message.MessageViewModel
import com.telvinix.yibankeji.ui.mine.MineViewModel
import com.telvinix.yibankeji.ui.square.SquareViewModel
import com.telvinix.yibankeji.util.SPUtils
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The backend's address, "https://api.sample.example/" unless the system property "api.baseUrl"
 * names another.
 */
val baseUrl: String get() = System.getProperty("api.baseUrl", "https://api.sample.example/")

val appModule: Module = module {
    single{ createOkHttpClient() }
    // get() supplies the shared client above; baseUrl is read when this Retrofit is first created.
    single{ createRetrofit(get(), baseUrl) }
    single<Api> {
        createWebService( get())
    }
    viewModel { HomeViewModel(api =get() ) }
    viewModel { LoginViewModel(api =get() ) }
    viewModel { MineViewModel(api=get()) }
    viewModel { DynamicViewModel(api=get()) }
    viewModel { SquareViewModel(api=get()) }
    viewModel { MessageViewModel(api=get()) }
    viewModel { CommonViewModel(api=get()) }

}
fun createOkHttpClient(): OkHttpClient {

    // Rewrites scheme, host and port of every request to the base address
    val baseUrlInterceptor = Interceptor { chain ->
        var request: Request = chain.request()
        val httpUrl: HttpUrl? = baseUrl.toHttpUrlOrNull()
        val urlBuilder: Request.Builder = request.newBuilder()
        val oldHttpUrl: HttpUrl = request.url
        if (httpUrl != null) {
            val newHttpUrl = oldHttpUrl.newBuilder()
                .scheme(httpUrl.scheme)
                .host(httpUrl.host)
                .port(httpUrl.port)
                .build()

            if (newHttpUrl != null) {
                chain.proceed(urlBuilder.url(newHttpUrl).build())
            } else {
                chain.proceed(request)
            }
        } else {
            chain.proceed(request)
        }
    }

    val tokenInterceptor =Interceptor{chain ->
        var token: String? = SPUtils.getString("token")
        var request: Request = chain.request()
        // The token is read on every request; when it is null or empty no header is sent,
        // otherwise "abc" yields "Authorization: token abc", replacing any existing Authorization
        // header.
        if (token.isNullOrEmpty()){
            chain.proceed(request)
        }else{
            var newRequest = request.newBuilder().header("Authorization", "token $token").build()
            chain.proceed(newRequest)
        }
    }
    val loggingInterceptor = HttpLoggingInterceptor()
    loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

    // Because the token is added by a network interceptor, the logging interceptor sees the
    // rewritten URL but not the Authorization header.
    return OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)

        .addInterceptor(baseUrlInterceptor)
        .addInterceptor (loggingInterceptor)
        .addNetworkInterceptor(tokenInterceptor).build()

}

fun createRetrofit(okHttpClient: OkHttpClient, url: String): Retrofit =
    Retrofit.Builder()
        .baseUrl(url)
        .client(okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create()).build()

/**
 * The reified type, inferred as Api above, selects the interface Retrofit implements.
 */
inline fun <reified T> createWebService(retrofit: Retrofit): T = retrofit.create(T::class.java)
