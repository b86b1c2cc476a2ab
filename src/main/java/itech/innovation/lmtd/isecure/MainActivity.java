/*
 * Chooses the first screen and offers the charging guard. Without a "STRING_I_NEED" extra it
 * routes by stored state: no mobile goes to startActivity, a missing or true firstTimePremier
 * clears preferences and goes to LoginActivity, forceExit shows an update dialog that only closes
 * the app, and otherwise settingsActivity opens. With the extra and a stored mobile it shows a
 * prompt that writes crg_rning; enabling needs a pin of at least 4 characters and then tells
 * FragmentHome.running and posts an ongoing notification whose Unlock action opens pinActivity.
 * getShareMessage builds the invite text from the stored name.
 */
package itech.innovation.lmtd.isecure;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class MainActivity extends Activity {

    public static int smsHighest = 50;
    public static boolean onTest;
    public static int version=21;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences=getSharedPreferences("all",MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        String mobile=sharedPreferences.getString("mobile","");
        // A missing key reads as true, so only a completed login, which writes false, keeps users
        // out of the reset branch.
        boolean firstTime=sharedPreferences.getBoolean("firstTimePremier",true);
        boolean forceExit=sharedPreferences.getBoolean("forceExit",false);

        Intent startIntent=getIntent();
        Bundle b = startIntent.getExtras();
        String where = null;
        if(b != null)
            where = b.getString("STRING_I_NEED");

        // Only whether the extra is present matters here; its value is never read.
        if(where==null)
        {
            if (mobile.isEmpty()) {
                Log.e("loginDebug","no mobile ");
                Intent intent1 = new Intent(MainActivity.this, startActivity.class);
                startActivity(intent1);
                finish();
            }
            else
            {
                Log.e("loginDebug","my mobile " + mobile);
                if(firstTime)
                {
                    // clear wipes the whole "all" file, including the stored mobile, so the login
                    // starts from nothing.
                    editor.clear().apply();
                    Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent1);
                    finish();
                }
                else {

                 // With forceExit set the dialog is the only way forward, and return stops the
                 // settings screen from opening beneath it.
                 if(forceExit)
                 {
                     new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                             .setTitleText("App Update")
                             .setContentText("Update your app")
                             .setConfirmText("Ok")
                             .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                 @Override
                                 public void onClick(SweetAlertDialog sDialog) {
                                     sDialog.cancel();
                                     finish();
                                 }
                             })
                             .show();

                     return;
                 }

                    Intent intent1 = new Intent(MainActivity.this, settingsActivity.class);
                    startActivity(intent1);
                    finish();
                }
            }
        }
        else
        {
            // The guard prompt needs a registered number; without one the activity closes without
            // showing anything.
            if (mobile.isEmpty()) {
                finish();
                return;
            }
            setContentView(R.layout.activity_main);
            // Any touch on this view closes the activity; returning false leaves the event
            // unconsumed.
            findViewById(R.id.hhh).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    finish();
                    return false;
                }
            });

            final SharedPreferences.Editor editor2=sharedPreferences.edit();
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Use charging guard?")
                    .setContentText("Thief will be caught !!!")
                    .setCancelText("No!")
                    .setConfirmText("Yes")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                            editor2.putBoolean("crg_rning",false);
                            editor2.apply();
                            finish();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // At least 4 pin characters are required, the same threshold
                            // MyFirebaseMessagingService uses before acting on commands.
                            if(sharedPreferences.getString("pin","").length()>3) {
                                sweetAlertDialog.dismissWithAnimation();
                                editor2.putBoolean("crg_rning",true);
                                editor2.apply();
                                // running is static and is called only when it is not null, so
                                // enabling also works when that fragment is not alive.
                                if(FragmentHome.running!=null)
                                    FragmentHome.running.crg_on();
                                // The channel id must match the one created below on API 26+, or
                                // the notification is not shown there.
                                NotificationCompat.Builder mBuilder =
                                        new NotificationCompat.Builder(MainActivity.this)
                                                .setSmallIcon(R.drawable.charge)
                                                .setContentTitle("Charging Guard Enabled")
                                                .setContentText("Unplugging now will result into siren")
                                                .setOngoing(true).setChannelId("my_channel_03");

                                Intent intent1=new Intent(MainActivity.this,pinActivity.class);
                                intent1.putExtra("STRING_I_NEED", "noti");
                                // FLAG_UPDATE_CURRENT replaces the extras of an existing
                                // PendingIntent with the same request code 0 and the same
                                // pinActivity intent.
                                PendingIntent resultPendingIntent =
                                        PendingIntent.getActivity(MainActivity.this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

                                mBuilder.addAction(R.drawable.unlock,"Unlock",resultPendingIntent);

                                // This intent has no target, so it differs from intent1 and yields
                                // a separate PendingIntent even with request code 0.
                                Intent resultIntent = new Intent();

                                PendingIntent resultPendingIntent2 =
                                        PendingIntent.getActivity(MainActivity.this, 0, resultIntent, 0);
                                mBuilder.setContentIntent(resultPendingIntent2);
                                NotificationManager mNotificationManager =
                                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                // Channels exist only from API 26, and creating an existing id
                                // again does nothing, so this can run on every enable.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    // Create the NotificationChannel, but only on API 26+

                                    int importance = NotificationManager.IMPORTANCE_DEFAULT;
                                    NotificationChannel channel = new NotificationChannel("my_channel_03", "Charging Guard", importance);
                                    mNotificationManager.createNotificationChannel(channel);
                                }
                                // Notification id 0 is fixed, so enabling again replaces the
                                // earlier notification instead of adding one.
                                mNotificationManager.notify(0, mBuilder.build());
                                finish();

                            }
                            else {
                                // Without a pin the prompt stays open and crg_rning is left
                                // unchanged; pinActivity receives "setNlock".
                                Intent intent1=new Intent(MainActivity.this,pinActivity.class);
                                intent1.putExtra("STRING_I_NEED", "setNlock");
                                startActivity(intent1);

                            }
                        }
                    }).show();

        }


    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

	// get message "come and join, its secure"
	public static String getShareMessage(Context cn,boolean isLink)
    {
        SharedPreferences sharedPreferences2 = cn.getSharedPreferences("all", MODE_PRIVATE);
        String user_name = sharedPreferences2.getString("name", "your friend");
        StringBuilder messsage = new StringBuilder();
        messsage.append("Hello, I am ");
        messsage.append(user_name);
        messsage.append(", ");
        messsage.append("My mobile is digitally secure with iSecure. I invite you to make yours safe with it. Lets registration with this link & make safe your smart phone. ");
        if(isLink) messsage.append("https://play.google.com/store/apps/details?id=itech.innovation.limited.isecure");
        return messsage.toString();
    }

}
