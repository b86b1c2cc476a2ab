/*
 * Keeps emergency safety alive as a service. onCreate registers a ScreenReceiver for screen on and
 * off and posts an ongoing notification whose Turn Off action opens pinActivity with "safety_off";
 * onDestroy unregisters that receiver. The service does no work of its own and exists to hold the
 * receiver registration and the notification.
 */
package itech.innovation.lmtd.isecure;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Emergency safety: while it runs, three power button presses send the emergency message.
 * Screen on and off can't be declared in a manifest, so its ScreenReceiver is registered here.
 */
public class emergencyService extends IntentService {

    ScreenReceiver screenReceiver;

    public emergencyService() {
        super("emergencyService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both actions are needed because a power press turns the screen either on or off, and
        // ScreenReceiver counts each broadcast.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenReceiver = new ScreenReceiver();
        registerReceiver(screenReceiver, filter);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.emergency_safety)
                .setContentTitle("Emergency Safety Enabled")
                .setContentText("Press power button three times to notify your family")
                .setOngoing(true)
                .setChannelId("my_channel_04");
        Intent offIntent = new Intent(this, pinActivity.class);
        offIntent.putExtra("STRING_I_NEED", "safety_off");
        offIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        builder.addAction(R.drawable.unlock, "Turn Off",
                PendingIntent.getActivity(this, 4, offIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O the channel must exist and the service runs in the foreground under id 7;
        // older versions only post the same id as a plain notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("my_channel_04", "Emergency Safety",
                    NotificationManager.IMPORTANCE_DEFAULT));
            startForeground(7, builder.build());
        } else
            manager.notify(7, builder.build());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returning START_STICKY without calling super stops IntentService from queuing the intent
        // and stopping itself. The service stays up until stopService is called and is restarted
        // if the system kills it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }
}
