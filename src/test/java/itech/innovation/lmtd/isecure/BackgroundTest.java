/*
 * Exercises the background protections by feeding them the events a phone would deliver: screen
 * broadcasts, a simulated GPS fix, accelerometer readings, SIM serials and subscription changes.
 * Each test sets its switches and contacts in preferences, creates the service or receiver under
 * test, and then reads Robolectric's SMS shadow or the started-service queue. The SMS checks use
 * only the last message recorded, so they show the final recipient and that message's text.
 */
package itech.innovation.lmtd.isecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSystemClock;

public class BackgroundTest extends AppTest {

    /**
     * Reads the shadow of the SmsManager for the default SMS subscription, where the sent
     * multipart messages are recorded.
     */
    static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId()));
    }

    /**
     * Each call starts again from screen off and alternates with screen on, so press(2) sends off
     * then on, and press(1) sends off only.
     */
    void press(int times) {
        for (int i = 0; i < times; i++)
            app.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
        idle();
    }

    @Test
    public void threePowerPressesSendTheEmergencySmsWithThePosition() {
        // Two emergency contacts are stored, so the last message recorded goes to the second one.
        prefs().edit().putBoolean("safety_rning", true).putInt("emConNum", 2)
                .putString("emPhone1", "+8801711111111").putString("emPhone2", "+8801722222222").commit();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.81);
        here.setLongitude(90.41);
        // The position is simulated before the service is created, so a last known GPS fix already
        // exists when it starts.
        shadowOf(lm).simulateLocation(here);
        Robolectric.buildService(emergencyService.class).create();

        // Two presses, then six seconds on the fake clock, then two more: none of these four
        // broadcasts may send anything yet.
        press(2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        press(2);
        assertNull(sms().getLastSentMultipartTextMessageParams());
        press(1);
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        // The fifth broadcast sends the alert; the text must begin with the help request and
        // contain the coordinates as latitude,longitude.
        assertEquals("+8801722222222", sent.getDestinationAddress());
        String text = String.join("", sent.getParts());
        assertEquals(true, text.startsWith("I'm at risk. Need emergency help."));
        assertEquals(true, text.contains("23.81,90.41"));
    }

    @Test
    public void movingThePhoneWithTheMotionAlarmOnStartsTheSiren() {
        prefs().edit().putBoolean("mtn_rning", true).commit();
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        Robolectric.buildService(motionService.class).create();
        // Two readings close to gravity on z alone must not start anything.
        for (float z : new float[]{9.8f, 9.5f})
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(1).setValues(new float[]{0f, 0f, z}).build());
        assertNull(nextService());
        // A reading spread over all three axes counts as movement: it clears the switch, stores
        // the siren mode and starts sirenService.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(2).setValues(new float[]{4f, 2f, 7f}).build());
        assertFalse(prefs().getBoolean("mtn_rning", true));
        assertEquals("siren", prefs().getString("siren_type", ""));
        assertEquals(sirenService.class.getName(), nextService());
    }

    /**
     * The stored trusted serial matches the first SIM used below, and one SIM contact is set up to
     * receive the alert.
     */
    void simContacts() {
        prefs().edit().putBoolean("sim_rning", true).putString("name", "Rahim").putString("trustedNumber1", "8988001")
                .putInt("simConNum", 1).putString("simPhone1", "+8801733333333").commit();
    }

    @Test
    public void aNewSimAtMyServiceStartAlertsTheSimContacts() {
        simContacts();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimSerialNumber("8988001");
        // With the trusted serial the service is created and destroyed without sending anything,
        // which gives a clean slate for the changed serial.
        Robolectric.buildService(MyService.class).create().destroy();
        assertNull(sms().getLastSentMultipartTextMessageParams());
        shadowOf(tm).setSimSerialNumber("8988777");
        // With a different serial, a new service instance texts the SIM contact that the card was
        // replaced and stores the new serial as newNumber.
        Robolectric.buildService(MyService.class).create();
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("+8801733333333", sent.getDestinationAddress());
        assertEquals(true, String.join("", sent.getParts()).contains("Rahim's SIM card is replaced"));
        assertEquals("8988777", prefs().getString("newNumber", ""));
    }

    @Test
    public void simChangedReceiverAlertsOnANewSimOnly() {
        simContacts();
        SubscriptionManager sm = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // The receiver compares the active subscription's ICC ID with the trusted number, so a
        // matching ID must stay silent.
        shadowOf(sm).setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(1).setIccId("8988001").buildSubscriptionInfo());
        Intent changed = new Intent("android.intent.action.SIM_STATE_CHANGED");
        new SimChangedReceiver().onReceive(app, changed);
        assertNull(sms().getLastSentMultipartTextMessageParams());
        shadowOf(sm).setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(1).setIccId("8988555").buildSubscriptionInfo());
        // The same receiver and intent, with a different ICC ID now active, alerts the SIM
        // contact.
        new SimChangedReceiver().onReceive(app, changed);
        assertEquals("+8801733333333", sms().getLastSentMultipartTextMessageParams().getDestinationAddress());
    }
}
