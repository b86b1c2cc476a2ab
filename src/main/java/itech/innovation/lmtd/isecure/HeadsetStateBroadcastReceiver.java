/*
 * Watches headset plug events. Plugging in sets settingsActivity.headset to true. Unplugging sets
 * it to false and, only if the "app_rning" preference is set, clears that flag, switches
 * FragmentHome.running off, cancels notification 5, and starts sirenService unless
 * sirenService.ServiceOn is already set.
 */
package itech.innovation.lmtd.isecure;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class HeadsetStateBroadcastReceiver extends BroadcastReceiver {
    public static final String[] HEADPHONE_ACTIONS = new String[] {Intent.ACTION_HEADSET_PLUG};

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Only the headset-plug action is handled; any other action returns at once.
        if (!action.equals(HEADPHONE_ACTIONS[0]))
            return;

        // 0 - unplugged; 1 - plugged
        final int state = intent.getIntExtra("state", 0);

        switch(state){
            case 0:
                settingsActivity.headset=false;

                //stop alarm
                SharedPreferences pref = context.getSharedPreferences("all", Context.MODE_PRIVATE);
                SharedPreferences.Editor putt = context.getSharedPreferences("all", Context.MODE_PRIVATE).edit();
                Boolean running = pref.getBoolean("app_rning",false);

                // The alarm steps run only while the flag is set, and the flag is cleared first,
                // so a second unplug finds it false and does nothing more.
                if(running)
                {

                    putt.putBoolean("app_rning",false).apply();
                    // The home screen is switched off only when FragmentHome.running currently
                    // holds an instance.
                    if(FragmentHome.running!=null)
                    {
                        FragmentHome.running.app_off();
                    }

                    //cancel notification
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(5);

                    //start siren
                    if(sirenService.ServiceOn==null)
                    {
                        Intent si = new Intent(context,sirenService.class);
                        context.startService(si);
                    }
                }

                break;
            case 1:
                settingsActivity.headset=true;
                break;
        }

    }
}
