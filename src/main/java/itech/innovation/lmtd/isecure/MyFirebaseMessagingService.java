/*
 * Acts on data messages only when a pin of at least 4 characters is stored. The "function" value
 * picks the action: SIREN, DISABLE and LOCK each need their own enabled flag, write siren_type and
 * start sirenService unless sirenService.ServiceOn is set, while SIRENOFF needs no flag and
 * cancels notification 3 and stops the service.
 */
package itech.innovation.lmtd.isecure;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Messages without data have an empty map and are ignored.
        if (remoteMessage.getData().size() > 0) {
            SharedPreferences sharedPreferences=getSharedPreferences("all",MODE_PRIVATE);
            String pin;
            pin=sharedPreferences.getString("pin","");
            // The same 4-character threshold that MainActivity requires before enabling the
            // charging guard.
            if(pin.length()>3) {
                SharedPreferences.Editor editor=sharedPreferences.edit();

                boolean smart_active,pwr_active,lock_active;
                smart_active=sharedPreferences.getBoolean("smart_active",false);
                pwr_active=sharedPreferences.getBoolean("pwr_active",false);
                lock_active=sharedPreferences.getBoolean("lock_active",false);

                Map<String, String> map=remoteMessage.getData();
                final String function=map.get("function");
                Log.d("FireNoti","noti received "+function);
                // The flag is tested first, so a SIREN message with smart_active false falls
                // through branches that cannot match it and does nothing.
                if(smart_active&&function.equals("SIREN")) {
                    editor.putString("siren_type","siren");
                    // commit writes synchronously, so siren_type is stored before the service is
                    // started.
                    editor.commit();
                    // A start is issued only while ServiceOn is null; otherwise only siren_type
                    // changes.
                    if(sirenService.ServiceOn==null)
                    {
                        Intent sirenIntent=new Intent(MyFirebaseMessagingService.this, sirenService.class);
                        sirenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            // From API 26 a background app must use startForegroundService, and
                            // the service must then call startForeground within a few seconds.
                            startForegroundService(sirenIntent);
                        } else {
                            startService(sirenIntent);
                        }
                    }

                }else if(function.equals("SIRENOFF")) {
                    final NotificationManager mNotifyManager =
                            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // Cancels notification id 3 and stops the service even when it is not running;
                    // this is the only command with no flag check.
                    mNotifyManager.cancel(3);
                    Intent sirenIntent=new Intent(MyFirebaseMessagingService.this, sirenService.class);
                    stopService(sirenIntent);
                }
                else if(pwr_active&&function.equals("DISABLE")) {
                    editor.putString("siren_type","disable");
                    editor.commit();
                    if(sirenService.ServiceOn==null)
                    {
                        Intent sirenIntent=new Intent(MyFirebaseMessagingService.this, sirenService.class);
                        sirenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            startForegroundService(sirenIntent);
                        } else {
                            startService(sirenIntent);
                        }
                    }

                }else if(lock_active&&function.equals("LOCK")) {
                    editor.putString("siren_type","lock");
                    editor.commit();
                    if(sirenService.ServiceOn==null)
                    {
                        Intent sirenIntent=new Intent(MyFirebaseMessagingService.this, sirenService.class);
                        sirenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            startForegroundService(sirenIntent);
                        } else {
                            startService(sirenIntent);
                        }
                    }

                }
            }




        }
    }}
