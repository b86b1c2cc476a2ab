/*
 * Runs the motion alarm. onCreate posts an ongoing notification whose Unlock action opens
 * pinActivity with "notiMtn", then registers for accelerometer readings. onSensorChanged keeps the
 * first reading as a baseline; when a later reading differs enough while "mtn_rning" is set, it
 * disarms the alarm, starts sirenService and stops itself, and onDestroy unregisters the listener.
 */
package itech.innovation.lmtd.isecure;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Motion alarm: listens to the accelerometer while it runs; a clear change from the first
 * reading, while "mtn_rning" is on, disarms it and starts the siren.
 */
public class motionService extends IntentService implements SensorEventListener {

    SensorManager sensorManager;
    /**
     * Holds the baseline of all three axes from the first reading; it is never reset while this
     * instance lives.
     */
    float[] first;

    public motionService() {
        super("motionService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.smart_siren)
                .setContentTitle("Motion Alarm Enabled")
                .setContentText("Moving the phone will result into siren")
                .setOngoing(true)
                .setChannelId("my_channel_05");
        Intent offIntent = new Intent(this, pinActivity.class);
        offIntent.putExtra("STRING_I_NEED", "notiMtn");
        offIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.addAction(R.drawable.unlock, "Unlock",
                PendingIntent.getActivity(this, 5, offIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("my_channel_05", "Motion Alarm",
                    NotificationManager.IMPORTANCE_DEFAULT));
            startForeground(8, builder.build());
        } else
            manager.notify(8, builder.build());

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer nothing is registered and the alarm can never fire, though the
        // notification still shows.
        if (accelerometer != null)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (first == null) {
            first = event.values.clone();
            return;
        }
        // The change is the sum of the absolute differences on each axis: a baseline of (0, 0,
        // 9.8) and a reading of (2, 1.5, 9.8) give 3.5, which is above the threshold of 3.
        float change = Math.abs(event.values[0] - first[0]) + Math.abs(event.values[1] - first[1])
                + Math.abs(event.values[2] - first[2]);
        SharedPreferences prefs = getSharedPreferences("all", MODE_PRIVATE);
        if (change > 3 && prefs.getBoolean("mtn_rning", false)) {
            // commit writes synchronously, so the alarm flag is off and siren_type is set before
            // the siren service is started.
            prefs.edit().putBoolean("mtn_rning", false).putString("siren_type", "siren").commit();
            if (FragmentHome.running != null)
                FragmentHome.running.motion_off();
            // The service is started only when sirenService.ServiceOn is null.
            if (sirenService.ServiceOn == null)
                startService(new Intent(this, sirenService.class));
            stopSelf();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // As in emergencyService, returning START_STICKY without calling super stops IntentService
        // from ending itself after the intent, so the sensor listener stays registered.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        super.onDestroy();
    }
}
