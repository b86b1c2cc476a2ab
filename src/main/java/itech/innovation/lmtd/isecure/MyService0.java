/*
 * Runs as a long-lived started service that shows a minimum-priority status notification. It keeps
 * one PowerConnectionReceiver listening for battery and headset broadcasts. The receiver is
 * registered in onCreate and unregistered in onDestroy. START_STICKY asks the system to recreate
 * the service, and with it the receiver, after it is killed.
 */
package itech.innovation.lmtd.isecure;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

public class MyService0 extends IntentService {

    BroadcastReceiver powerReceiver;

    public MyService0() {
        super("MyService");
    }

    @Override
        public void onCreate() {
        super.onCreate();




        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.icon_backup)
                        .setContentTitle("iSecure is running background")
                        .setContentText("Your phone is secured")
                        .setPriority(Notification.PRIORITY_MIN)
                        .setChannelId("my_channel_00")
                        .setAutoCancel(true);
        int mNotificationId = 6;
        NotificationManager notifyMgr =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel, and startForeground marks this as a
        // foreground service. Older versions only post the notification under id 6.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("my_channel_00","Background Alert",
                    NotificationManager.IMPORTANCE_MIN);

            notifyMgr.createNotificationChannel(channel);
            startForeground(mNotificationId,mBuilder.build());
        }else
            notifyMgr.notify(mNotificationId, mBuilder.build());

        IntentFilter filter1 = new IntentFilter();


        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered.
        filter1.addAction(Intent.ACTION_BATTERY_CHANGED);
        for (String action: HeadsetStateBroadcastReceiver.HEADPHONE_ACTIONS) {
            filter1.addAction(action);
        }




        // Only one receiver instance is registered, so its plug counter and timestamp carry across
        // broadcasts while this service lives.
        powerReceiver = new PowerConnectionReceiver();
        registerReceiver(powerReceiver, filter1);






    }






    public void onDestroy() {
        unregisterReceiver(powerReceiver);
        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
    }
    private void showSuccessfulBroadcast(){
        Toast.makeText(this, "Broadcast Successful!!!", Toast.LENGTH_LONG).show();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent  intent, int flags, int startId) {
        return START_STICKY;
    }


}
