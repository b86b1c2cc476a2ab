/*
 * Starts the alarm for the mode stored under "siren_type", which defaults to "siren", and all of
 * that work happens in onCreate. The modes are "siren", "lock", "disable" and "emergency".
 * Depending on the mode, it opens pinActivity, closes system dialogs over and over for two
 * minutes, listens for close-dialog broadcasts, posts an ongoing notification with an Unlock
 * action, and loops an alarm sound or locks the screen. onStartCommand returns START_STICKY
 * without passing intents on, so the service keeps running until it is stopped. onDestroy then
 * releases the sound, the receivers and the timer.
 */
package itech.innovation.lmtd.isecure;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;

/**
 * An {@link IntentService} subclass that starts the siren, lock or emergency
 * alert when it is created.
 */
public class sirenService extends IntentService {

    /**
     * Set to an empty string while the service exists and to null once it is destroyed.
     */
    public static String ServiceOn;
    MediaPlayer mediaPlayer;
    preventShutDown preventPowerOff;
    lockService keepLocked;
    /**
     * Static, so while a timer exists no second one is created; onDestroy cancels it and sets it
     * back to null.
     */
    public static CountDownTimer broadcaster = null;
    public sirenService() {
        super("sirenService");
    }

    private void handleActionFoo(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        ServiceOn = "";
        Log.e("LOB_myValue", "sirenService start");
        final SharedPreferences prefs = getSharedPreferences("all", MODE_PRIVATE);
        final String sir_type = prefs.getString("siren_type", "siren");

        Intent notificationIntent = new Intent(this, pinActivity.class);
        notificationIntent.putExtra("STRING_I_NEED", "siren");
        // Only "emergency" and unknown modes open the PIN screen without the "power" extra.
        if(sir_type.equals("lock") || sir_type.equals("siren") || sir_type.equals("disable"))
           notificationIntent.putExtra("power", "yes");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(notificationIntent);
        // Ticks every 50 ms for two minutes, about 2400 times, and each tick broadcasts a request
        // to close system dialogs. The timer runs only in the "siren" and "disable" modes.
        if ((sir_type.equals("disable") || sir_type.equals("siren")) && broadcaster == null) {
            broadcaster = new CountDownTimer(2 * 60 * 1000, 50) {
                @Override
                public void onTick(long l) {
                    Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(closeDialog);
                }

                @Override
                public void onFinish() {

                }
            };
            broadcaster.start();
        }
        if(sir_type.equals("lock") || sir_type.equals("siren") || sir_type.equals("disable")) {

            // The receiver is kept in keepLocked so onDestroy can unregister it; modes other than
            // these three register nothing.
            IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            keepLocked = new lockService();
            registerReceiver(keepLocked, filter);
        }

        String notific = "Siren is on! ";
        // Each mode overwrites the default title, so an unknown mode keeps "Siren is on! ".
        if(sir_type.equals("lock"))
            notific = "Your phone is locked";
        if(sir_type.equals("disable"))
            notific = "Power Button Disabled";
        if(sir_type.equals("emergency"))
            notific = "Someone needs your help. Check sms.";

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(notific)
                        .setContentText("Unlock with password")
                        .setOngoing(true)
                .setChannelId("my_channel_01");

        // This second intent has no "power" extra, so the Unlock action opens the PIN screen
        // without it.
        notificationIntent= new Intent(this, pinActivity.class);
        notificationIntent.putExtra("STRING_I_NEED", "siren");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 2 with FLAG_UPDATE_CURRENT means any earlier PendingIntent with that code
        // is updated with these extras instead of a new one being created.
        PendingIntent intent = PendingIntent.getActivity(this, 2,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(R.drawable.unlock, "Unlock", intent);

        // Add as notification
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O on, a notification needs an existing channel, and the service is promoted
        // to the foreground with id 3. Older versions just post notification id 3.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel("my_channel_01",
                    "Security", NotificationManager.IMPORTANCE_HIGH);

            manager.createNotificationChannel(androidChannel);
            startForeground(3, builder.build());
        }
        else
            manager.notify(3, builder.build());


        if(sir_type.equals("siren") || sir_type.equals("emergency") ) {
            Log.e("debugUU", "siren shoud ring");
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The alarm stream is set to 90% of its maximum using integer math. For example, a
            // maximum of 7 gives 7 * 90 / 100 = 6.
            int currentVolume = am.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            am.setStreamVolume(AudioManager.STREAM_ALARM, currentVolume * 90 / 100, 0);

            mediaPlayer = new MediaPlayer();
            // Looping makes the sound repeat until onDestroy pauses and releases the player.
            mediaPlayer.setLooping(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

            try{
                if(sir_type.equals("siren"))
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.siren));
                else
                    mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.emergency));
                // If the sound cannot be loaded, it is logged: nothing plays, but the rest of the
                // mode still applies.
                mediaPlayer.prepare();
                mediaPlayer.start();
            }catch(IOException e){
                Log.e("debugUU", "siren sound could not be played", e);
            }

        }

        // Lock mode only turns the screen off here; it plays no sound and starts no timer.
        if(sir_type.equals("lock")) {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (devicePolicyManager != null)
                devicePolicyManager.lockNow();
        }
    }
    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * super.onStartCommand is not called, so onHandleIntent never runs and the worker thread never
     * stops the service on its own.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Let it continue running until it is stopped.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        // mediaPlayer is set only in the siren and emergency modes, so the other modes skip this
        // release.
        if(mediaPlayer!=null){
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        ServiceOn = null;
        if(preventPowerOff != null)
            unregisterReceiver(preventPowerOff);
            // Receivers are unregistered only if they were registered, because unregistering one
            // that was never registered throws.
            if(keepLocked != null)
                unregisterReceiver(keepLocked);
            if(broadcaster != null) {
                broadcaster.cancel();
                broadcaster = null;
            }
        super.onDestroy();
    }
}
