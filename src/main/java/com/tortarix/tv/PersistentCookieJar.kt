/*
 * Stores OkHttp cookies in the CookiePrefs preferences as string sets keyed by host name, so the
 * shared client sends them again after the app restarts.
 */
package com.tortarix.tv

import android.content.Context
import android.content.SharedPreferences

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PersistentCookieJar(context: Context) : CookieJar {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("CookiePrefs", Context.MODE_PRIVATE)

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val edit = sharedPreferences.edit()
        val cookieSet = mutableSetOf<String>()
        for (cookie in cookies) {
            cookieSet.add(cookie.toString())
        }
        // Each response that sets cookies replaces the host's whole stored set with just those
        // cookies.
        edit.putStringSet(url.host, cookieSet)
        edit.apply()
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val cookies = mutableListOf<Cookie>()
        val cookieSet = sharedPreferences.getStringSet(url.host, null)
        if (cookieSet != null) {
            for (cookieStr in cookieSet) {
                // Each string is parsed back against the request URL; any string that parse
                // rejects is dropped.
                Cookie.parse(url, cookieStr)?.let { cookies.add(it) }
            }
        }
        return cookies
    }

    fun clear() {
        sharedPreferences.edit().clear().apply()
    }
}
