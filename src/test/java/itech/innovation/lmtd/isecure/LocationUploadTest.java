/*
 * Checks that a location update from locationSharingService reaches the database at
 * locationsJson/<mobile> with its coordinates, a place name and a time, and that nothing is
 * uploaded once the service is destroyed. The geocoding path is driven by hand: a shadow Geocoder
 * returns one fixed address, and the test starts the library's geocoding service itself, restores
 * the intent's extra and calls onHandleIntent, doing the work that a device would do.
 */
package itech.innovation.lmtd.isecure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.database.FirebaseDatabase;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@Config(shadows = LocationUploadTest.HostGeocoder.class)
public class LocationUploadTest extends AppTest {

    /** The phone's geocoding backend, which Robolectric lacks: one address for any position. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Reporting a geocoder as present lets the reverse lookup go ahead instead of being
         * skipped.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /**
         * Ignores its arguments and always returns the same two-line address, so the expected
         * place text is known in advance.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Road 27, Dhanmondi");
            address.setAddressLine(1, "Dhaka");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void aLocationUpdateIsUploadedForTheOthersToSee() throws Exception {
        prefs().edit().putString("mobile", "+911712345678").putString("name", "Rahim").commit();
        // Creating the service puts it in the foreground, with a Turn Off action whose intent
        // carries loc_off.
        ServiceController<locationSharingService> controller = Robolectric.buildService(locationSharingService.class).create();
        locationSharingService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Turn Off", notification.actions[0].title.toString());
        assertEquals("loc_off", shadowOf(notification.actions[0].actionIntent).getSavedIntent().getStringExtra("STRING_I_NEED"));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.75);
        here.setLongitude(90.375);
        // Called directly with a fixed position rather than waiting for a real provider.
        service.onLocationUpdated(here);
        // The host runs the geocoding service that SmartLocation starts, as Android would.
        Intent geocoding = shadowOf(app).getNextStartedService();
        // Skips implicit starts and any other service until the one whose class name ends in
        // AndroidGeocodingService.
        while (geocoding.getComponent() == null || !geocoding.getComponent().getClassName().endsWith("AndroidGeocodingService"))
            geocoding = shadowOf(app).getNextStartedService();
        // The class is loaded by name from the intent's component and built with that intent, as
        // Android would start it.
        Service geocoder = Robolectric.buildService(Class.forName(geocoding.getComponent().getClassName())
                .asSubclass(Service.class), geocoding).create().get();
        // Android parcels the intent at startService; Robolectric hands over the provider's own map,
        // which it clears right after, so the host puts back what the parcel holds.
        geocoding.putExtra("reverse", new HashMap<>(Collections.singletonMap(here, 1)));
        // onHandleIntent is not public, so it is called through reflection with the restored
        // intent.
        ReflectionHelpers.callInstanceMethod(geocoder, "onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, geocoding));
        idle();
        Map<String, Object> shared = (Map<String, Object>) read("locationsJson/+911712345678");
        assertEquals(23.75, shared.get("latitude"));
        assertEquals(90.375, shared.get("longitude"));
        // The place is the address lines joined with a comma and a space.
        assertEquals("Road 27, Dhanmondi, Dhaka", shared.get("place"));
        assertTrue(shared.get("time") instanceof Long);

        // Sharing turned off: no more uploads.
        controller.destroy();
        // The uploaded record is removed so that any later upload would show up as a fresh value.
        FirebaseDatabase.getInstance().getReference().child("locationsJson").removeValue();
        // Thirty-one seconds pass on the fake clock and the looper is drained; the path must still
        // be empty after the service has gone.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        idle();
        assertNull(read("locationsJson/+911712345678"));
    }
}
