/*
 * For each of the two buttons, checks that DeviceTypeActivity saves the matching DEVICE_TYPE in
 * AppPrefs, starts LoginActivity and finishes.
 */
package com.tortarix.tv

import android.content.Context
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceTypeActivityTest {

    @Test
    fun choosingADeviceTypeSavesItAndOpensLogin() {
        for ((button, type) in listOf(R.id.btnChooseTv to "tv", R.id.btnChooseMobile to "mobile")) {
            // A new activity is built each round, because the previous one is finishing after its
            // click.
            val activity = Robolectric.buildActivity(DeviceTypeActivity::class.java).setup().get()
            activity.findViewById<Button>(button).performClick()

            val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)
            assertEquals(type, prefs.getString("DEVICE_TYPE", null))
            assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
            assertEquals(true, activity.isFinishing)
        }
    }
}
