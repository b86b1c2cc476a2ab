/*
 * Dismisses the power menu as it opens: on a broadcast whose "reason" extra is "globalactions", it
 * asks the system to close its dialogs and then turns the screen off through the device policy
 * service.
 */
package itech.innovation.lmtd.isecure;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// this class is used to stop user from powering off their phone
public class preventShutDown extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        String reason = intent.getStringExtra("reason");
        // The null check comes first, so broadcasts without a "reason" extra are ignored.
        if (reason !=null && reason.equals("globalactions")) {

            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeDialog);

            // turn off screen
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // lockNow is skipped when the device policy service is unavailable.
            if(devicePolicyManager!=null)
                devicePolicyManager.lockNow();
        }
    }
}
