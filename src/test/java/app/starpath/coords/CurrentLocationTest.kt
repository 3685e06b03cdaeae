/*
 * Runs CurrentLocation.get under Robolectric, controlling permissions, provider state, simulated
 * fixes and main-looper time. Each Result the callback delivers is recorded in results, so each
 * test can assert the exact sequence: Denied, Off, Found or NoFix, or nothing after cancel.
 */
package app.starpath.coords

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CurrentLocationTest {

    private lateinit var app: Application
    private lateinit var manager: LocationManager
    private val results = mutableListOf<CurrentLocation.Result>()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        manager = app.getSystemService(LocationManager::class.java)!!
    }

    /**
     * The 5 000 ms default is shorter than the 6 and 10 second idles below, so those spans reach
     * the timeout.
     */
    private fun get(timeoutMs: Long = 5_000) = CurrentLocation.get(app, timeoutMs) { results += it }

    @Test
    fun deniedWithoutFinePermission() {
        // Coarse permission alone is not enough, and the result is Denied.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        get()
        assertEquals(listOf(CurrentLocation.Result.Denied), results)
    }

    @Test
    fun offWhenGpsIsOff() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        get()
        assertEquals(listOf(CurrentLocation.Result.Off), results)
    }

    @Test
    fun foundFromTheFirstGpsFixOnly() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        get()
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 21.0285
            longitude = 105.8542
        }
        shadowOf(manager).simulateLocation(fix)
        // Idling 10 seconds runs past the timeout, and the single-element list shows that no NoFix
        // follows a Found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(listOf(CurrentLocation.Result.Found(21.0285, 105.8542)), results)
    }

    @Test
    fun noFixOnTimeoutAndNothingAfterCancel() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(listOf(CurrentLocation.Result.NoFix), results)

        results.clear()
        get()!!.cancel()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(emptyList<CurrentLocation.Result>(), results)
    }
}
