/*
 * Builds the app server's Retrofit lazily and caches it. It is built with the RxJava call adapter
 * and the Gson converter that the service interfaces rely on.
 */
package unnamed

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app server's Retrofit. Its base URL is the setting "api.base.url" (a system property), so a
 * run points it at its own server.
 */
object ApiClient {
    const val BASE_URL_SETTING = "api.base.url"
    private const val DEFAULT_BASE_URL = "http://localhost:8080/"

    private var client: Retrofit? = null

    val retrofit: Retrofit
        get() = retrofit()

    fun retrofit(): Retrofit {
        // The setting is read on every call, so a changed property takes effect at the next
        // retrofit().
        val baseUrl = System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL)
        var current = client
        // The cached instance is rebuilt only when the base URL differs from the one it was built
        // with.
        if (current == null || current.baseUrl().toString() != baseUrl) {
            current = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            client = current
        }
        return current!!
    }
}
