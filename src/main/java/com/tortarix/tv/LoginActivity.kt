/*
 * Shows a login form whose layout and orientation follow the stored DEVICE_TYPE, and signs in
 * through a chain of three requests on the shared NetworkClient client: a form POST to /login, a
 * read of live categories whose status decides success, then a profile read that may store
 * SESSION_ID. Each request starts inside the previous one's callback on OkHttp's background
 * threads, so every view change goes through runOnUiThread. The session travels as cookies in that
 * client's jar, and every outcome either shows an error with the button restored or finishes into
 * MainActivity.
 */
package com.tortarix.tv

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Request
import okhttp3.Response

class LoginActivity : AppCompatActivity() {

    private lateinit var etUsername: EditText
    private lateinit var etPassword: EditText
    private lateinit var btnLogin: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var tvError: TextView
    private lateinit var tvDeviceSwitcher: TextView
    /**
     * Read from preferences on first use, inside performLogin, and then fixed for this instance,
     * so a BASE_URL change only takes effect in a new activity.
     */
    private val baseUrl by lazy { NetworkClient.getBaseUrl(this) }
    private var deviceType: String = "tv"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        // A missing key or a null gives "tv"; only exactly "tv" picks the TV branch below, and any
        // other value falls to the portrait mobile layout.
        deviceType = sharedPreferences.getString("DEVICE_TYPE", "tv") ?: "tv"

        if (deviceType == "tv") {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            setContentView(R.layout.activity_login_tv)
        } else {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setContentView(R.layout.activity_login_mobile)
        }

        // Both layouts must define these ids, since the same lookups run whichever layout was set
        // above.
        etUsername = findViewById(R.id.etUsername)
        etPassword = findViewById(R.id.etPassword)
        btnLogin = findViewById(R.id.btnLogin)
        progressBar = findViewById(R.id.progressBar)
        tvError = findViewById(R.id.tvError)
        tvDeviceSwitcher = findViewById(R.id.tvDeviceSwitcher)

        btnLogin.setOnClickListener {
            performLogin()
        }

        // Device type switching
        tvDeviceSwitcher.setOnClickListener {
            val newType = if (deviceType == "tv") "mobile" else "tv"
            sharedPreferences.edit().putString("DEVICE_TYPE", newType).apply()
            
            // Restart login with the layout and orientation of the new device type
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing drops the old instance, so only the restarted one with the new layout
            // stays on the back stack.
            finish()
        }

        // Focus TV listener animation
        if (deviceType == "tv") {
            // Wired only for the TV layout, on the button and the switcher, growing the focused
            // one to 1.05 and shrinking it back to 1.0 on focus loss.
            val focusListener = android.view.View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    android.animation.ObjectAnimator.ofFloat(v, "scaleX", 1.05f).setDuration(150).start()
                    android.animation.ObjectAnimator.ofFloat(v, "scaleY", 1.05f).setDuration(150).start()
                } else {
                    android.animation.ObjectAnimator.ofFloat(v, "scaleX", 1.0f).setDuration(150).start()
                    android.animation.ObjectAnimator.ofFloat(v, "scaleY", 1.0f).setDuration(150).start()
                }
            }
            btnLogin.onFocusChangeListener = focusListener
            tvDeviceSwitcher.onFocusChangeListener = focusListener
        }
    }

    private fun performLogin() {
        // Both fields are trimmed before the emptiness check, so whitespace-only input counts as
        // empty and surrounding spaces are never sent.
        val username = etUsername.text.toString().trim()
        val password = etPassword.text.toString().trim()

        if (username.isEmpty() || password.isEmpty()) {
            showError("Por favor, ingresa tus credenciales.")
            return
        }

        // Hiding the button while the progress bar shows stops a second submission; every path
        // below calls showLoading(false) to bring it back.
        showLoading(true)
        hideError()

        val client = NetworkClient.getClient(this)
        val formBody = FormBody.Builder()
            .add("username", username)
            .add("password", password)
            .build()

        val request = Request.Builder()
            .url("$baseUrl/login")
            .post(formBody)
            .build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                runOnUiThread {
                    showLoading(false)
                    showError("Error de conexión: ${e.message}")
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // The login reply is closed unread; any HTTP answer, whatever its status, moves on
                // to the categories check, and only a transport failure stops here. Cookies it set
                // are already in the shared jar for the next request.
                response.close()

                // The session is confirmed by whether the live categories can be read
                val categoriesRequest = Request.Builder()
                    .url("$baseUrl/api/categories?type=live")
                    .build()

                client.newCall(categoriesRequest).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        runOnUiThread {
                            showLoading(false)
                            showError("Error de sesión: ${e.message}")
                        }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The status is taken before closing; only 200 counts as a valid session,
                        // and any other code is reported as wrong credentials.
                        val code = response.code
                        response.close()

                        if (code == 200) {
                            val profileRequest = Request.Builder()
                                .url("$baseUrl/api/user/info")
                                .build()

                            client.newCall(profileRequest).enqueue(object : Callback {
                                // A failed profile request still counts as logged in: it navigates
                                // without storing SESSION_ID.
                                override fun onFailure(call: Call, e: IOException) {
                                    runOnUiThread {
                                        showLoading(false)
                                        navigateToMain()
                                    }
                                }

                                override fun onResponse(call: Call, profileResponse: Response) {
                                    // An empty body makes fromJson return null, so data.session_id
                                    // throws inside the try. A read that breaks off or any parse
                                    // failure only skips saving SESSION_ID, and navigation still
                                    // follows.
                                    try {
                                        val bodyStr = profileResponse.body?.string() ?: ""
                                        val data = Gson().fromJson(bodyStr, UserProfileResponse::class.java)
                                        
                                        // A null session_id passed to putString removes any
                                        // earlier SESSION_ID instead of keeping it.
                                        getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
                                            .putString("SESSION_ID", data.session_id)
                                            .apply()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    
                                    runOnUiThread {
                                        showLoading(false)
                                        navigateToMain()
                                    }
                                }
                            })
                        } else {
                            runOnUiThread {
                                showLoading(false)
                                showError("Usuario o contraseña incorrectos.")
                            }
                        }
                    }
                })
            }
        })
    }

    /**
     * Gson fills only session_id from the profile JSON; other fields are ignored and a missing one
     * leaves it null.
     */
    data class UserProfileResponse(val session_id: String?)

    private fun navigateToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        /**
         * Finishing keeps login off the back stack, so Back from MainActivity does not return to
         * the form.
         */
        finish()
    }

    private fun showLoading(isLoading: Boolean) {
        if (isLoading) {
            progressBar.visibility = android.view.View.VISIBLE
            btnLogin.visibility = android.view.View.GONE
        } else {
            progressBar.visibility = android.view.View.GONE
            btnLogin.visibility = android.view.View.VISIBLE
        }
    }

    /**
     * Stays visible until hideError runs at the next login attempt that passes the empty-field
     * check.
     */
    private fun showError(msg: String) {
        tvError.text = msg
        tvError.visibility = android.view.View.VISIBLE
    }

    private fun hideError() {
        tvError.visibility = android.view.View.GONE
    }
}
