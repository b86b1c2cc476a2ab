/*
 * Reacts to a broadcast that carries a "reason" extra. For the home or recent-apps keys, it brings
 * pinActivity to the front in siren mode and locks the screen through the device policy service.
 * For the power menu, it closes system dialogs and locks the screen. lockNow needs the app to be
 * an active device administrator.
 */
package itech.innovation.lmtd.isecure;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class lockService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents without a reason extra are ignored, and any other reason value does nothing.
        if (intent.getStringExtra("reason") != null) {
            String reason = intent.getStringExtra("reason");
            if (reason.equals("homekey") || reason.equals("recentapps")) {
                Intent goHome = new Intent(context, pinActivity.class);
                goHome.putExtra("STRING_I_NEED", "siren");
                goHome.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                // context, and CLEAR_TASK starts pinActivity in a fresh task.
                goHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                goHome.putExtra("power","yes");
                context.startActivity(goHome);
                DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                if (mDevicePolicyManager != null)
                    mDevicePolicyManager.lockNow();
            }

            if (reason.equals("globalactions")) {
                // ACTION_CLOSE_SYSTEM_DIALOGS dismisses the open power menu before the device is
                // locked.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                DevicePolicyManager mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                if (mDevicePolicyManager != null)
                    mDevicePolicyManager.lockNow();
            }
        }

    }
}
