/*
 * Lets the user pick TV or mobile, stores the choice as DEVICE_TYPE in AppPrefs and opens
 * LoginActivity, which reads it to choose its layout and orientation. One shared focus listener
 * enlarges whichever button holds remote focus.
 */
package com.tortarix.tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

class DeviceTypeActivity : AppCompatActivity() {

    private lateinit var btnChooseTv: Button
    private lateinit var btnChooseMobile: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_type)

        btnChooseTv = findViewById(R.id.btnChooseTv)
        btnChooseMobile = findViewById(R.id.btnChooseMobile)

        // Focus scaling animation for D-Pad (TV remote)
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) animateScale(v, 1.06f) else animateScale(v, 1.0f)
        }
        btnChooseTv.setOnFocusChangeListener(focusListener)
        btnChooseMobile.setOnFocusChangeListener(focusListener)

        btnChooseTv.setOnClickListener {
            saveDeviceType("tv")
        }

        btnChooseMobile.setOnClickListener {
            saveDeviceType("mobile")
        }
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so
     * LoginActivity's read in its onCreate already sees the new type.
     */
    private fun saveDeviceType(type: String) {
        val sharedPreferences = getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
        sharedPreferences.edit().putString("DEVICE_TYPE", type).apply()
        
        // Navigate to LoginActivity
        startActivity(Intent(this, LoginActivity::class.java))
        // Finishing removes this screen from the back stack, so Back from the login screen does
        // not return here.
        finish()
    }

    /**
     * Separate 150 ms animators for scaleX and scaleY run together, scaling the view evenly toward
     * the target from its current size.
     */
    private fun animateScale(view: View, scale: Float) {
        android.animation.ObjectAnimator.ofFloat(view, "scaleX", scale).setDuration(150).start()
        android.animation.ObjectAnimator.ofFloat(view, "scaleY", scale).setDuration(150).start()
    }
}
