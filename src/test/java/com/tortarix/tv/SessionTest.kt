package com.tortarix.tv

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Start and route, log in, device switch, profile, log out and the kept session, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /**
     * Runs the looper for 3 seconds so the splash's delayed routing has fired, then returns the
     * class name of the screen it started.
     */
    private fun splashRoute(): String {
        val splash = launch(SplashActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return nextStarted(splash).component!!.className
    }

    private fun cookies() = RuntimeEnvironment.getApplication().getSharedPreferences("CookiePrefs", Context.MODE_PRIVATE).all

    @Test
    fun splashRoutesByDeviceTypeAndSession() {
        // With no DEVICE_TYPE stored, the splash is expected to send the user to the device
        // chooser.
        startApp(deviceType = null)
        // Left with back after the logo lands, the splash routes nowhere.
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The splash is torn down one second in. Running the looper past 3 seconds afterwards
        // shows its pending route was dropped, not fired from a destroyed activity.
        left.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertNull(shadowOf(left.get()).nextStartedActivity)
        assertEquals(DeviceTypeActivity::class.java.name, splashRoute())

        startApp("tv")
        assertEquals(LoginActivity::class.java.name, splashRoute())

        // A cookie for a session the portal does not know is refused.
        RuntimeEnvironment.getApplication().getSharedPreferences("CookiePrefs", Context.MODE_PRIVATE).edit()
            .putStringSet("127.0.0.1", setOf("session=gone; path=/")).commit()
        // The portal answers 401 on /api/ for a session id it did not hand out at POST /login, so
        // this stored cookie should lead back to login.
        assertEquals(LoginActivity::class.java.name, splashRoute())

        signIn()
        // The cookie saved by signIn should now take the splash straight to main.
        assertEquals(MainActivity::class.java.name, splashRoute())

        startApp("mobile", baseUrl = "http://127.0.0.1:1")
        // The cookie from signIn is still stored under the same host, but with the server
        // unreachable the splash should fall back to login.
        assertEquals(LoginActivity::class.java.name, splashRoute())
    }

    @Test
    fun loginChecksCredentialsAndSavesTheSession() {
        startApp("mobile")
        // A blank username should be rejected before any request: the button stays visible and no
        // cookie is stored.
        val blank = login("  ", "ana123")
        assertEquals("Por favor, ingresa tus credenciales.", blank.findViewById<TextView>(R.id.tvError).text.toString())
        assertEquals(View.VISIBLE, blank.findViewById<Button>(R.id.btnLogin).visibility)
        assertTrue(cookies().isEmpty())

        val wrong = login("ana", "nope")
        val error = wrong.findViewById<TextView>(R.id.tvError)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals("Usuario o contraseña incorrectos.", error.text.toString())
        assertNull(shadowOf(wrong).nextStartedActivity)

        val right = login("ana", "ana123")
        assertEquals(MainActivity::class.java.name, nextStarted(right).component!!.className)
        assertTrue(right.isFinishing)
        // SESSION_ID should equal the session cookie's value, cut out of the stored string between
        // "session=" and the next ";". For "session=abc; Path=/; HttpOnly" that gives abc.
        assertEquals(cookies()["127.0.0.1"].toString().substringAfter("session=").substringBefore(";"), appPrefs().getString("SESSION_ID", null))

        startApp("tv", baseUrl = "http://127.0.0.1:1")
        val offline = login("ana", "ana123")
        // A refused connection should give the connection-error text, not the wrong-credentials
        // one.
        waitUntil { offline.findViewById<TextView>(R.id.tvError).text.startsWith("Error de conexión: ") }

        // The connection drops while the user info is read: login still goes on to main.
        startApp("tv", baseUrl = droppingPortal("/api/user/info"))
        assertEquals(MainActivity::class.java.name, nextStarted(login("ana", "ana123")).component!!.className)
    }

    @Test
    fun deviceSwitcherFlipsTheTypeAndReopensLogin() {
        // Each starting type should flip to the other, and LoginActivity should restart itself
        // instead of opening a new screen.
        for ((from, to) in listOf("tv" to "mobile", "mobile" to "tv")) {
            startApp(from)
            val login = launch(LoginActivity::class.java)
            login.findViewById<TextView>(R.id.tvDeviceSwitcher).performClick()
            assertEquals(to, appPrefs().getString("DEVICE_TYPE", null))
            assertEquals(LoginActivity::class.java.name, nextStarted(login).component!!.className)
            assertTrue(login.isFinishing)
        }
    }

    @Test
    fun profileTabShowsTheAccount() {
        val accounts = listOf(
            listOf("ana", "ana123", "Vence: 31/12/2030", "Pantallas: 2"),
            listOf("luis", "luis123", "Sin vencimiento", "Pantallas: 1")
        )
        for ((user, password, expiry, screens) in accounts) {
            startApp("tv")
            signIn(user, password)
            // SESSION_ID is removed before MainActivity opens. The wait at the end expects the
            // profile load to store it again from the user info answer.
            appPrefs().edit().remove("SESSION_ID").commit()
            val main = launch(MainActivity::class.java)
            main.findViewById<LinearLayout>(R.id.tabProfile).performClick()
            val name = main.findViewById<TextView>(R.id.tvProfileName)
            waitUntil { name.text.isNotEmpty() }
            assertEquals(user, name.text.toString())
            assertEquals(expiry, main.findViewById<TextView>(R.id.tvProfileExpiry).text.toString())
            assertEquals(screens, main.findViewById<TextView>(R.id.tvProfileScreens).text.toString())
            // The profile tab should hide the catalog container, not sit beside it.
            assertEquals(View.GONE, main.findViewById<View>(R.id.containerCatalog).visibility)
            waitUntil { appPrefs().getString("SESSION_ID", null) != null }
        }

        // Signed out, the portal refuses the profile: the tab shows it is connected, and stays up.
        NetworkClient.clearSession()
        val main = launch(MainActivity::class.java)
        main.findViewById<LinearLayout>(R.id.tabProfile).performClick()
        waitUntil { main.findViewById<TextView>(R.id.tvProfileExpiry).text == "DigiTV Conectado" }
    }

    @Test
    fun logoutClearsCookiesAndTheSplashThenRoutesToLogin() {
        startApp("mobile")
        signIn()
        val main = launch(MainActivity::class.java)
        // Logging out should open LoginActivity, finish main and empty CookiePrefs.
        main.findViewById<Button>(R.id.btnLogout).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted(main).component!!.className)
        assertTrue(main.isFinishing)
        assertTrue(cookies().isEmpty())
        // DEVICE_TYPE is still set, so with no cookie left the splash is expected to go to login.
        assertEquals(LoginActivity::class.java.name, splashRoute())
    }

    @Test
    fun sessionIsKeptAcrossARestart() {
        // Calling startApp twice acts like a process restart. The in-memory client and cookie jar
        // are reset while CookiePrefs is kept, so the splash should reach main from the stored
        // cookie alone.
        startApp("tv")
        assertEquals(MainActivity::class.java.name, nextStarted(login("luis", "luis123")).component!!.className)
        assertTrue(cookies().containsKey("127.0.0.1"))

        startApp("tv")
        assertEquals(MainActivity::class.java.name, splashRoute())
    }
}
