package com.lanlefen.gpsmanager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.Locale;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GPSManager implements LocationListener {
    public Context mContext;
    public Activity mActivity;
    public LocationManager mGPSLocationManager;
    public AlarmManager mNextPointAlarmManager;
    public boolean mbStart;
    public String mGPSResult;

    public Handler mHandler = new Handler();
    public ReadWriteLock mGPSLock = new ReentrantReadWriteLock();

    public final String TAG = "GPSManager";
    public static GPSManager instance;
    /**
     * Only the first caller's context and activity are kept. Later arguments are ignored once the
     * instance exists.
     */
    public static GPSManager getInstance(Context context, Activity activity) {
        if (instance == null) {
            instance = new GPSManager(context, activity);
        }
        return instance;
    }

    // Logging specific intent
    public static final String GET_NEXT_POINT = "getnextpoint";

    public GPSManager(Context c, Activity a) {
        mContext = c;
        mActivity = a;
        mNextPointAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mGPSResult = "0,0,0,0,0";
        mGPSLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mbStart = false;
    }

    /**
     * Holds GPS results accessible via the GetGpsInfo interface. If "state" is false, no fix is
     * achieved. Otherwise longitude, latitude, altitude and accuracy hold the latest fix.
     */
    public class GPSInfo {
        public boolean state;
        public double longitude;
        public double latitude;
        public double altitude;
        public double accuracy;

        public GPSInfo() {
            state = false;
            longitude = 0;
            latitude = 0;
            altitude = 0;
            accuracy = 0;
        }
    }

    /*
     * Gives up on the current point when the absolute timeout is reached
     */
    private Runnable stopManagerRunnable = new Runnable() {
        @Override
        public void run() {
            // Stop manager but restart timer for next update
            Log.i(TAG, "Absolute timeout reached, giving up on this point");
            // The timeout only cancels the watchdog and schedules the next alarm. Location updates
            // stay registered and mbStart stays true.
            stopAbsoluteTimer();
            setAlarmForNextPoint();
        }
    };

    /**
     * True if the device is currently in Doze mode and the app is not exempt from battery optimizations.
     */
    @TargetApi(23)
    private boolean isDozing(Context context) {
        PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerMgr.isDeviceIdleMode() &&
                !powerMgr.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Set alarm for the next point
     */
    @TargetApi(23)
    private void setAlarmForNextPoint() {
        // Set for 2 seconds later
        Log.d(TAG, "Set alarm for 2 seconds");
        Intent intent = new Intent(mContext, GPSManager.class);
        intent.putExtra(GET_NEXT_POINT, true);
        // stopAlarm builds the same intent with the same extra and request code 0. The
        // PendingIntent therefore matches, and cancel removes the alarm set here.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);

        // Because the new alarm is being re-created, clear any old ones
        mNextPointAlarmManager.cancel(pendingIntent);

        // While dozing, a plain set() alarm can be deferred until a maintenance window.
        // setExactAndAllowWhileIdle still fires, though the system throttles how often it may.
        if (isDozing(mContext)) {
            Log.i(TAG, "Device is dozing, using infrequent alarm");
            mNextPointAlarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + MinimumLoggingInterval * 1000, pendingIntent);
        } else {
            mNextPointAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + MinimumLoggingInterval * 1000, pendingIntent);
        }
    }

    // Watchdog Timer to shut off GPS after 2 minutes
    private void startAbsoluteTimer() {
        int absoluteTimeout = 120 * 1000; // 2 minutes
        mHandler.postDelayed(stopManagerRunnable, absoluteTimeout);
    }

    private void stopAbsoluteTimer() {
        mHandler.removeCallbacks(stopManagerRunnable);
    }

    /**
     * Cancels any pending next-point alarm
     */
    private void stopAlarm() {
        Intent intent = new Intent(mContext, GPSManager.class);
        intent.putExtra(GET_NEXT_POINT, true);
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);

        // Clear any pending alarm
        mNextPointAlarmManager.cancel(pendingIntent);
    }

    private void stopManagerAndResetAlarm() {
        stopAbsoluteTimer();
        setAlarmForNextPoint();
    }

    /**
     * Radius of the Earth in meters (approximates 6356752 to 6378137).
     */
    private static final int EARTH_RADIUS = 6371010;

    /**
     * Returns the radian equivalent of the given degree.
     *
     * @param degree The value in degree to be converted to radian.
     * @return The radian equivalent of the given degree.
     */
    private double GetRadian(double degree) {
        return degree * Math.PI / 180.0;
    }

    /**
     * Returns the latest GPS information in GPSInfo object. If its state
     * is false, no fix is currently available.
     *
     * @return The GPS information latest collected.
     */
    public GPSInfo GetGPSInfo() {
        GPSInfo result = new GPSInfo();
        if (!mbStart) {
            return result;
        }
        mGPSLock.readLock().lock();
        try {
            // mGPSResult is always five comma-separated fields: state, longitude, latitude,
            // altitude, accuracy. The initial "0,0,0,0,0" parses as state false with all values
            // zero.
            String[] itemList = mGPSResult.split(",");
            result.state = Integer.parseInt(itemList[0]) != 0;
            result.longitude = Double.parseDouble(itemList[1]);
            result.latitude = Double.parseDouble(itemList[2]);
            result.altitude = Double.parseDouble(itemList[3]);
            // The fifth field carries the trailing "\n" written by onLocationChanged, and
            // Double.parseDouble tolerates the trailing whitespace. If parsing throws, fields
            // assigned before the failure keep their parsed values and the rest stay zero.
            result.accuracy = Double.parseDouble(itemList[4]);
        } catch (Exception e) {
            // Ignore exception, which should never happen
        } finally {
            mGPSLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Returns the latest GPS information in String object. If the first element
     * of the object is 0, no fix is currently available.
     *
     * @return The unmodified GPS information as the string object. State element (its first component) determines
     * whether a fix is currently available. If the fix is available, other elements (its second to fifth components)
     * will be populated, otherwise the second to fifth components of the str object are zero.
     */
    public String GetGPSInfoRaw() {
        // When stopped, this returns the no-fix string without newline. A started manager returns
        // the stored result, which ends in "\n" after the first fix.
        String str;
        if (!mbStart) {
            return "0,0,0,0,0";
        }
        mGPSLock.readLock().lock();
        try {
            str = mGPSResult;
        } catch (Exception e) {
            // Ignore the exception, which should never happen
            str = "0,0,0,0,0";
        } finally {
            mGPSLock.readLock().unlock();
        }
        return str;
    }

    /**
     * Calculates and returns the great-circle distance between two given GPS points.
     *
     * @return The distance between GPS points in meters, if all points are valid. If any of
     * the specified points is not valid, it returns Double.MAX_VALUE.
     */
    public double getDistance(GPSInfo info1, GPSInfo info2) {
        // Any point without a fix reports Double.MAX_VALUE, so a "closer than N meters" comparison
        // always fails for unknown positions.
        if (info1.state == false || info2.state == false) {
            return Double.MAX_VALUE;
        }
        // Calculate the radian equivalent of the latitude and longitude of each
        // given point.
        double lat1 = GetRadian(info1.latitude);
        double lng1 = GetRadian(info1.longitude);
        double lat2 = GetRadian(info2.latitude);
        double lng2 = GetRadian(info2.longitude);

        // Calculate distance between the given points
        double distance = EARTH_RADIUS * 2
                * Math.asin(Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2)
                * Math.pow(Math.sin((lng1 - lng2) / 2), 2)));
        return distance;
    }

    /**
     * The minimum GPS logging interval (in seconds).
     */
    public final int MinimumLoggingInterval = 2;

    @Override
    public void onLocationChanged(Location loc) {
        // Locale.US keeps '.' as the decimal separator so the ',' delimiter stays unambiguous. For
        // example, 12.5 longitude becomes "12.500000000", not "12,500000000". Accuracy is a float
        // appended with Float.toString, which does not depend on locale.
        StringBuilder sb = new StringBuilder();
        sb.append("1,");
        sb.append(String.format(Locale.US, "%.9f", loc.getLongitude()));
        sb.append(",");
        sb.append(String.format(Locale.US, "%.9f", loc.getLatitude()));
        sb.append(",");
        sb.append(String.format(Locale.US, "%.9f", loc.getAltitude()));
        sb.append(",");
        sb.append(loc.getAccuracy());
        sb.append("\n");
        // The string is built outside the lock so that the write lock is held only for the
        // reference swap. Readers therefore see either the old result or the new one, never a
        // partial one.
        mGPSLock.writeLock().lock();
        try {
            mGPSResult = sb.toString();
        } catch (Exception e) {
            // Ignore exception
        } finally {
            mGPSLock.writeLock().unlock(); // Unlock the writing lock
        }
    }

    @Override
    public void onStatusChanged(final String provider, int status, Bundle b) {
        // When the provider goes out of service, give up on this point and schedule the next one
        if(status == LocationProvider.OUT_OF_SERVICE) {
            Log.i(TAG, provider + " is out of service");
            stopAbsoluteTimer();
            setAlarmForNextPoint();
        }
        if(status == LocationProvider.AVAILABLE) {
            Log.i(TAG, provider + " is available");
        }
        if(status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            Log.i(TAG, provider + " is temporarily unavailable");
        }
    }

    private void restartGpsManagers() {
        Log.i(TAG, "Restarting location managers");
        // stop followed by start re-registers updates and restarts the 2-minute watchdog. Both
        // calls return early if the manager was not in the expected state.
        stop();
        start();
    }

    @Override
    public void onProviderEnabled(String provider) {
        Log.i(TAG, "Provider enabled: " + provider);
        restartGpsManagers();
    }

    @Override
    public void onProviderDisabled(String provider) {
        Log.i(TAG, "Provider disabled: " + provider);
    }

    /**
     * Returns true if the GPS provider is enabled
     *
     * @return true if the GPS provider is enabled.
     */
    public boolean isGPSProviderEnabled() {
        return mGPSLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Starts the GPS manager to accept fix updates.
     */
    @SuppressLint("MissingPermission")
    public void start() {
        // Repeated start calls are no-ops, so updates and the watchdog are never registered twice.
        if (mbStart) {
            return;
        }
        mbStart = true;
        // Updates are requested at most once per second with no minimum distance, so every fix
        // overwrites mGPSResult.
        mGPSLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                1_000L, 0.0f, this);

        // Watchdog timer, 2 minutes
        startAbsoluteTimer();
    }

    /**
     * Disables the GPS manager. Fix updates won't be accepted.
     */
    public void stop() {
        if (!mbStart) {
            return;
        }
        // The flag is cleared before cleanup, so GetGPSInfo and GetGPSInfoRaw immediately report
        // no fix. The last stored result is left in mGPSResult.
        mbStart = false;

        stopAbsoluteTimer();
        stopAlarm();
        mGPSLocationManager.removeUpdates(this);
    }
}
