/*
 * Keeps one OkHttpClient for the process, built on first use with a PersistentCookieJar and
 * redirect following, and gives every screen one server address from AppPrefs.
 */
package com.tortarix.tv

import android.content.Context

import okhttp3.OkHttpClient

object NetworkClient {
    private var client: OkHttpClient? = null
    private var cookieJar: PersistentCookieJar? = null

    fun getClient(context: Context): OkHttpClient {
        if (client == null) {
            // The application context is used instead of the caller's, so the cached jar holds no
            // Activity.
            val appContext = context.applicationContext
            cookieJar = PersistentCookieJar(appContext)
            val builder = OkHttpClient.Builder()
                .cookieJar(cookieJar!!)
                .followRedirects(true)
                .followSslRedirects(true)

            client = builder.build()
        }
        return client!!
    }

    /**
     * The one server address of every screen: AppPrefs BASE_URL when set, else the default.
     */
    fun getBaseUrl(context: Context): String {
        val prefs = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        return prefs.getString("BASE_URL", null) ?: "https://media.example"
    }

    fun clearSession() {
        // Before the first getClient call no jar exists, so this clears nothing.
        cookieJar?.clear()
    }
}
