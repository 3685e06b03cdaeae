/*
 * Requests a single position fix from the GPS provider and reports it through a callback as one of
 * four outcomes. get checks permission, then that location and the GPS provider are on, then
 * registers a listener on the main looper and posts a timeout. Whichever comes first (a fix, the
 * provider turning off, the timeout or a failed registration) calls finish, which tears down both
 * and invokes the callback once. The returned CancellationSignal runs the same teardown but does
 * not invoke the callback.
 */
package app.starpath.coords

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/**
 * One-shot access to the current position, straight from the GPS.
 *
 * Reads the GPS provider directly via [LocationManager].
 */
object CurrentLocation {

    /** Result of a single fix attempt. */
    sealed interface Result {
        data class Found(val latitude: Double, val longitude: Double) : Result
        data object Denied : Result
        data object Off : Result
        data object NoFix : Result
    }

    /**
     * Lists both fine and coarse location for a permission request, while hasPermission checks
     * only the fine one, so a coarse-only grant still gives Denied from get.
     */
    val permissions: Array<String> = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
    )

    fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /**
     * Requests one fix from the GPS. [callback] runs at most once with the outcome. The returned
     * [CancellationSignal] aborts the request; null is returned when the request could not start
     * because permission is missing or location is off.
     *
     * Only the GPS provider is used.
     */
    fun get(
        context: Context,
        timeoutMs: Long = TIMEOUT_MS,
        callback: (Result) -> Unit,
    ): CancellationSignal? {
        if (!hasPermission(context)) {
            callback(Result.Denied)
            return null
        }
        val manager = context.getSystemService(LocationManager::class.java)
        if (manager == null || !LocationManagerCompat.isLocationEnabled(manager) ||
            !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        ) {
            callback(Result.Off)
            return null
        }

        val handler = Handler(Looper.getMainLooper())
        val cancellation = CancellationSignal()
        // Guards finish so the callback runs at most once even if a fix and the timeout both
        // arrive; the listener and the timeout both run on the main looper.
        var done = false
        // lateinit because finish and the cancel listener refer to these before they are assigned;
        // both are set before anything can call finish.
        lateinit var listener: LocationListener
        lateinit var timeout: Runnable

        fun finish(result: Result) {
            if (done) return
            done = true
            handler.removeCallbacks(timeout)
            try {
                manager.removeUpdates(listener)
            } catch (_: Exception) {
            }
            // Cancelling here makes a later cancel by the caller a no-op, and also fires the
            // cancel listener, which repeats the removals harmlessly.
            if (!cancellation.isCanceled) cancellation.cancel()
            callback(result)
        }

        timeout = Runnable { finish(Result.NoFix) }
        handler.postDelayed(timeout, timeoutMs)
        // An outside cancel only stops the timeout and the updates, so the callback is never
        // called in that case.
        cancellation.setOnCancelListener {
            handler.removeCallbacks(timeout)
            try {
                manager.removeUpdates(listener)
            } catch (_: Exception) {
            }
        }

        listener = object : LocationListener {
            override fun onLocationChanged(location: Location) =
                finish(Result.Found(location.latitude, location.longitude))
            override fun onProviderDisabled(provider: String) {
                if (provider == LocationManager.GPS_PROVIDER) finish(Result.Off)
            }
        }
        // Zero interval and distance ask for every update; the first one finishes the request. A
        // SecurityException maps to Denied and an IllegalArgumentException to Off.
        try {
            manager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper(),
            )
        } catch (_: SecurityException) {
            finish(Result.Denied)
        } catch (_: IllegalArgumentException) {
            finish(Result.Off)
        }
        // Returned even when registration failed, in which case finish has already cancelled it.
        return cancellation
    }

    private const val TIMEOUT_MS = 20_000L
}
