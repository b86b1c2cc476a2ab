/*
 * Handles every PIN prompt. The intent's "STRING_I_NEED" mode and "power" flag are read once in
 * onCreate. Each button press reads and clears the field, then saves a new PIN, rejects a wrong
 * one, or passes a correct one to turnOff. turnOff maps the mode to a preference flag, stops the
 * matching service or cancels its notification, and updates FragmentHome.running when it is set.
 * The static helpers checkPermission, isInternetAvailable and sendSmsToMultiple are also used by
 * other classes, such as ScreenReceiver.
 */
package itech.innovation.lmtd.isecure;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sets, changes and checks the PIN. The mode comes in "STRING_I_NEED": none or "setNlock" sets
 * the PIN, "change" asks for the current one first, every other mode turns its protection off on
 * the right PIN. With "power" = "yes" the screen can't be left until the right PIN is given.
 */
public class pinActivity extends AppCompatActivity {

    String mode;
    /**
     * True only when the intent had "power" = "yes". It blocks the back button until a correct PIN
     * clears it.
     */
    boolean locked;
    /**
     * Decides whether the next press saves a PIN; the "change" flow sets it to true once the
     * current PIN has been checked.
     */
    boolean setting;
    TextView prompt;
    EditText pinText;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        prefs = getSharedPreferences("all", MODE_PRIVATE);
        mode = getIntent().getStringExtra("STRING_I_NEED");
        locked = "yes".equals(getIntent().getStringExtra("power"));
        // A null mode counts as setting, which also keeps the later switch on mode from ever
        // receiving null.
        setting = mode == null || mode.equals("setNlock");
        prompt = findViewById(R.id.prompt);
        pinText = findViewById(R.id.pin);
        prompt.setText(setting ? "Set a PIN of at least 4 digits" : mode.equals("change") ? "Enter your current PIN" : "Enter your PIN");

        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin = pinText.getText().toString().trim();
                // The field is cleared on every press, so a failed attempt must be typed again in
                // full.
                pinText.setText("");
                if (setting) {
                    // Only the trimmed length is checked, so any 4 or more characters are
                    // accepted.
                    if (pin.length() < 4) {
                        Toast.makeText(pinActivity.this, "PIN must have at least 4 digits", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // pin_active marks PIN protection as on, and a home screen that is showing is
                    // updated directly.
                    prefs.edit().putString("pin", pin).putBoolean("pin_active", true).apply();
                    if (FragmentHome.running != null)
                        FragmentHome.running.pin_on();
                    Toast.makeText(pinActivity.this, "PIN saved", Toast.LENGTH_SHORT).show();
                    finish();
                } else if (!pin.equals(prefs.getString("pin", ""))) {
                    Toast.makeText(pinActivity.this, "Wrong PIN", Toast.LENGTH_SHORT).show();
                    // Each wrong attempt takes a front-camera photo when "snap_active" is set, and
                    // the screen stays open for another try.
                    if (prefs.getBoolean("snap_active", false))
                        takeSnap();
                } else if (mode.equals("change")) {
                    // Once the current PIN matches, this same screen switches to setting, so the
                    // next press goes through the save branch and its length check.
                    setting = true;
                    prompt.setText("Enter the new PIN");
                } else {
                    // locked is cleared before finishing, so the back-button guard no longer
                    // applies.
                    turnOff();
                    locked = false;
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (locked)
            Toast.makeText(this, "Enter your PIN", Toast.LENGTH_SHORT).show();
        else
            super.onBackPressed();
    }

    private void turnOff() {
        FragmentHome home = FragmentHome.running;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String key = null;
        // Each mode clears its own preference flag. "siren" has no flag and only stops the siren
        // and cancels notification 3, and an unknown mode changes nothing.
        switch (mode) {
            case "safety_off":
                key = "safety_rning";
                stopService(new Intent(this, emergencyService.class));
                if (home != null) home.safety_off();
                break;
            case "sim_off":
                key = "sim_rning";
                if (home != null) home.sim_off();
                break;
            case "smart_off":
                key = "smart_active";
                if (home != null) home.smart_off();
                break;
            case "power_off":
                key = "pwr_active";
                if (home != null) home.pwr_off();
                break;
            case "snap_off":
                key = "snap_active";
                if (home != null) home.snap_off();
                break;
            case "reset_off":
                key = "reset_active";
                if (home != null) home.reset_off();
                break;
            case "loc_off":
                key = "loc_active";
                stopService(new Intent(this, locationSharingService.class));
                if (home != null) home.loc_off();
                break;
            case "lock_off":
                key = "lock_active";
                if (home != null) home.lock_off();
                break;
            case "notiApp":
                key = "app_rning";
                manager.cancel(5);
                if (home != null) home.app_off();
                break;
            case "noti":
                key = "crg_rning";
                manager.cancel(0);
                if (home != null) home.crg_off();
                break;
            case "notiMtn":
                key = "mtn_rning";
                stopService(new Intent(this, motionService.class));
                if (home != null) home.motion_off();
                break;
            case "siren":
                stopService(new Intent(this, sirenService.class));
                manager.cancel(3);
                break;
        }
        if (key != null)
            prefs.edit().putBoolean(key, false).apply();
    }

    // Secret snap: a photo with the front camera of whoever gives a wrong PIN, kept in Pictures.
    private void takeSnap() {
        if (!checkPermission(Manifest.permission.CAMERA, this))
            return;
        // Only the first front-facing camera is used. With no front camera the loop ends without a
        // photo, and the method returns after the first attempt whether or not the capture worked.
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT)
                continue;
            try {
                final Camera camera = Camera.open(id);
                // The legacy Camera API needs a running preview before takePicture, so the preview
                // is sent to an offscreen SurfaceTexture instead of a view.
                camera.setPreviewTexture(new SurfaceTexture(0));
                camera.startPreview();
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera c) {
                        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        dir.mkdirs();
                        // Files go to the public Pictures directory and are named by capture time,
                        // e.g. isecure_<millis>.jpg, so each attempt gets its own file.
                        try (FileOutputStream out = new FileOutputStream(new File(dir, "isecure_" + System.currentTimeMillis() + ".jpg"))) {
                            out.write(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The camera is released only in this callback, after the file has been
                        // written or the write has failed.
                        camera.release();
                    }
                });
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
            return;
        }
    }

    public static boolean checkPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void sendSmsToMultiple(String[] numbers, String text, Context context) {
        // Sends from the default SMS subscription, named here rather than looked up by getDefault()
        SmsManager smsManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                ? SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId())
                : SmsManager.getDefault();
        for (String number : numbers) {
            // Null or empty entries, such as unset emergency contacts, are skipped. divideMessage
            // splits long text into SMS parts, and no sent or delivery intents are passed, so
            // failures are not reported here.
            if (number != null && !number.isEmpty())
                smsManager.sendMultipartTextMessage(number, null, smsManager.divideMessage(text), null, null);
        }
    }
}
