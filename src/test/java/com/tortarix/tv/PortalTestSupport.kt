package com.tortarix.tv

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.PortalStub
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread

/** One portal stand-in for all the screen tests. */
val portal: PortalStub by lazy { PortalStub.start() }

fun appPrefs() = RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE)

/** A new start of the app's process (a new NetworkClient), with BASE_URL pointed at the stand-in. */
fun startApp(deviceType: String? = "tv", baseUrl: String = portal.baseUrl) {
    for (name in listOf("client", "cookieJar")) {
        NetworkClient::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    appPrefs().edit().putString("BASE_URL", baseUrl).apply { deviceType?.let { putString("DEVICE_TYPE", it) } }.commit()
}

/**
 * A portal whose answers on the given paths break off after the headers, as a dropped connection
 * does; every other path answers 200 with []. Gives its base URL.
 */
fun droppingPortal(vararg dropped: String): String {
    val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    thread(isDaemon = true) {
        while (true) server.accept().use { socket ->
            val input = socket.getInputStream().bufferedReader(Charsets.ISO_8859_1)
            val path = input.readLine().split(" ")[1].substringBefore('?')
            val length = generateSequence { input.readLine() }.takeWhile { it.isNotEmpty() }.toList()
                .firstOrNull { it.startsWith("Content-Length:", ignoreCase = true) }?.substringAfter(':')?.trim()?.toInt() ?: 0
            repeat(length) { input.read() }
            val answer = if (path in dropped) "Content-Length: 100\r\n\r\n[" else "Content-Length: 2\r\nConnection: close\r\n\r\n[]"
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\n$answer".toByteArray())
        }
    }
    return "http://127.0.0.1:${server.localPort}"
}

/** Fills in and sends LoginActivity's form. */
fun login(username: String, password: String): LoginActivity {
    val login = launch(LoginActivity::class.java)
    login.findViewById<EditText>(R.id.etUsername).setText(username)
    login.findViewById<EditText>(R.id.etPassword).setText(password)
    login.findViewById<Button>(R.id.btnLogin).performClick()
    return login
}

/** Logs in through LoginActivity until it opens MainActivity. */
fun signIn(username: String = "ana", password: String = "ana123") {
    check(nextStarted(login(username, password)).component!!.className == MainActivity::class.java.name)
}

/** Runs the main looper, frames included, until the condition holds: OkHttp answers on its own threads. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        Thread.sleep(5)
    }
}

fun nextStarted(activity: Activity): Intent {
    var intent: Intent? = null
    waitUntil { intent = shadowOf(activity).nextStartedActivity; intent != null }
    return intent!!
}

fun RecyclerView.texts(id: Int? = null): List<String> =
    (0 until childCount).map { i -> getChildAt(i).let { if (id == null) it as TextView else it.findViewById<TextView>(id) }.text.toString() }

fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()

/** Starts the screen that an intent names, as Android would. */
fun open(intent: Intent): Activity =
    launch(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
