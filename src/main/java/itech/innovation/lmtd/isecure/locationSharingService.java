/*
 * Shares the device position while the service runs. onCreate posts an ongoing notification with a
 * Turn Off action, reads the stored name and mobile, and starts SmartLocation updates through the
 * Play Services provider. Each fix updates latitude and longitude, and place once reverse
 * geocoding answers. The first geocoded address, or a 20-second timer armed on the first fix,
 * starts the upload timer that writes the latest values to locationsJson/<mobile>. first_data_sent
 * keeps a second upload timer from starting, and onDestroy cancels the timer and stops the
 * updates.
 */
package itech.innovation.lmtd.isecure;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.OnReverseGeocodingListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class locationSharingService extends IntentService implements OnLocationUpdatedListener {

    /**
     * Zero doubles as "no fix yet": the upload tick writes nothing while latitude is 0.
     */
    Float latitude=0.0F;
    Float longitude=0.0F;
    String place="";
    /**
     * Set once uploading starts, by whichever comes first: the geocoding callback or the fallback
     * timer.
     */
    Boolean first_data_sent=false;
    /**
     * Marks that the fallback timer has been armed, so later fixes do not arm another one.
     */
    Boolean atLeast_latLang_Found=false;
    String myName;
    String mobile;
    private LocationGooglePlayServicesProvider provider;
    CountDownTimer uploadTimer;

    public locationSharingService() {
        super("locationSharingService");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. Because this
        // override does not call super, onHandleIntent is not reached, and the work is driven from
        // onCreate.
        return START_STICKY;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }

    @Override
    public void onLocationUpdated(final Location location) {
        Log.v("shareLocation", location.toString());
        LogActivity.addText("Listener called");
        if (location != null) {
            LogActivity.addText("Location Updated");
            latitude= (float)location.getLatitude();
            longitude= (float)location.getLongitude();
            SmartLocation.with(this).geocoding().reverse(location, new OnReverseGeocodingListener() {
                @Override
                public void onAddressResolved(Location location, List<Address> list) {
                    if (list.size() > 0) {
                        Address loc = list.get(0);
                        List<String> loc_place = new ArrayList<>();
                        int i = 0;
                        while (i <= loc.getMaxAddressLineIndex()) {
                            loc_place.add(loc.getAddressLine(i));
                            i++;
                        }
                        place = TextUtils.join(", ", loc_place);
                        if (!first_data_sent) {
                            LogActivity.addText("Place and LatLang sent");
                            start_uploading();
                            first_data_sent= true;
                        }
                    }
                }
            });
            if (!atLeast_latLang_Found) {
                // Upload coordinates alone if no address has been resolved in time
                CountDownTimer cT= new CountDownTimer(20000, 10000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        if (!first_data_sent)
                        {
                            LogActivity.addText("Only LatLang sent");
                            start_uploading();
                            first_data_sent= true;
                        }
                    }
                };
                cT.start();
                atLeast_latLang_Found= true;
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The channel id is set on the builder; on API 26 and later the channel is created below
        // before the notification is shown.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.loc_finder)
                .setContentTitle("Location sharing enabled")
                .setContentText("Your friends can see your location")
                .setOngoing(true)
                .setChannelId("my_channel_02");
        Intent notificationIntent = new Intent(this, pinActivity.class);
        notificationIntent.putExtra("STRING_I_NEED", "loc_off");
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The Turn Off action opens pinActivity with STRING_I_NEED = "loc_off".
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.addAction(R.drawable.unlock, "Turn Off", pi);

        int notificationId = 2;
        Intent intent = new Intent();

        // The body tap uses an empty Intent. It shares request code 1 with the action but has no
        // target component, so the two remain separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, 0);
        notification.setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a foreground service needs a channel and startForeground. Earlier
        // versions only post the notification with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            final String YOUR_CHANNEL_ID = "my_channel_02";
            NotificationChannel mChannel = new NotificationChannel(YOUR_CHANNEL_ID, "Location Sharing", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);

            startForeground(notificationId, notification.build());
        } else {

            notificationManager.notify(notificationId, notification.build());
        }

        SharedPreferences pref = getSharedPreferences("all", Context.MODE_PRIVATE);
        myName=pref.getString("name","");
        mobile= pref.getString("mobile", "");
        LogActivity.addText("notification has been sent");
        startLocation();
    }

    private void start_uploading() {
        // Upload the latest position every 30 seconds for 6 hours
        uploadTimer= new CountDownTimer(6*3600000, 30000) {
            @Override
            public void onTick(long l) {
                // Nothing is written until a fix has set a non-zero latitude.
                if (latitude != 0F) {
                    // The mobile number is re-read on every tick while it is empty, so a number
                    // saved after the service started is still picked up.
                    if (mobile == null || mobile.length() ==0) {
                        SharedPreferences pref = getSharedPreferences("all", Context.MODE_PRIVATE);
                        mobile= pref.getString("mobile", "");
                    }
                    if (!mobile.isEmpty()) {
                        Map<String, Object> alert = new HashMap<>();
                        alert.put("latitude", latitude);
                        alert.put("longitude", longitude);
                        alert.put("place", place);
                        alert.put("time", ServerValue.TIMESTAMP);
                        FirebaseDatabase db = FirebaseDatabase.getInstance();
                        DatabaseReference locRef = db.getReference().child("locationsJson").child(mobile);
                        // setValue replaces the whole node, so locationsJson/<mobile> holds only
                        // the newest sample with its server timestamp.
                        locRef.setValue(alert);
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        };
        uploadTimer.start();
    }

    @Override
    public void onDestroy() {
        // Uploads stop with sharing, and none starts after it.
        first_data_sent= true;
        if (uploadTimer != null)
            uploadTimer.cancel();
        stopLocation();
        super.onDestroy();

    }

    private void startLocation() {
        provider = new LocationGooglePlayServicesProvider();
        provider.setCheckLocationSettings(true);

        SmartLocation smartLocation = new SmartLocation.Builder(this).logging(true).build();

        // The service itself is the listener, so every fix arrives in onLocationUpdated.
        smartLocation.location(provider).start(this);
        smartLocation.activity().start(null);

        Log.v("shareLocation", "working");
        LogActivity.addText("smart Location Activity started");
    }

    private void stopLocation() {
        // Stops the location and activity updates that startLocation started.
        SmartLocation.with(this).location().stop();
        SmartLocation.with(this).activity().stop();
    }

}
