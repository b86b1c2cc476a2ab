package itech.innovation.lmtd.isecure;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin that the smart siren, power-button block, remote lock and reset ask for;
 * DevicePolicyManager.lockNow runs on its rights.
 */
public class DeviceAdminSampleReceiver extends DeviceAdminReceiver {
}
