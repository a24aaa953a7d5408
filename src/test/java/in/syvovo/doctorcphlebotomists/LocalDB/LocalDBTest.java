/*
 * Checks the two local stores against the Robolectric application context. Events written through
 * AnalyticsEvent.add and locations written through LocationDataSource are expected back in
 * insertion order with their values. Deleting one entry by its id should leave only the other.
 * Each test opens its data source, works with it and closes it before asserting on the lists it
 * read.
 */
package in.syvovo.doctorcphlebotomists.LocalDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import in.syvovo.doctorcphlebotomists.models.AnalyticsEvent;
import in.syvovo.doctorcphlebotomists.models.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The expected counts of 2 and then 1 assume that the stores start empty for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDBTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void analyticsEventAddStoresAnEventThatIsListedAndDeletedById() {
        AnalyticsEvent.add(context, EventType.WORKLIST.toString(), "label", null);
        AnalyticsEvent.add(context, EventType.WORKLIST.toString(), "other", "text");

        EventsDataSource events = new EventsDataSource(context);
        events.open();
        List<AnalyticsEvent> stored = events.getAllEvents();
        assertEquals(2, stored.size());
        assertEquals("label", stored.get(0).getEventLabel());
        // The null description passed in above comes back as an empty string, not null.
        assertEquals("", stored.get(0).getEventDescription());
        events.deleteEventById(stored.get(0).getId());
        List<AnalyticsEvent> left = events.getAllEvents();
        events.close();
        assertEquals(1, left.size());
        assertEquals("other", left.get(0).getEventLabel());
    }

    @Test
    public void locationDataSourceStoresListsWithTimesAndDeletes() {
        LocationDataSource locations = new LocationDataSource(context);
        locations.open();
        // Times are epoch milliseconds sixty seconds apart, and both points share trip 7.
        locations.createLocation(1714550400000L, 12.97, 77.59, 7L);
        locations.createLocation(1714550460000L, 12.98, 77.60, 7L);
        List<Location> stored = locations.getAllLocations();
        assertEquals(2, stored.size());
        assertEquals(1714550400000L, stored.get(0).getLocationTime().getTime());
        assertEquals(12.98, stored.get(1).getLatitude(), 1e-9);
        assertEquals(77.60, stored.get(1).getLongitude(), 1e-9);
        assertEquals(7L, stored.get(1).getTripId());
        // The test expects 1 here, meaning the one row with the first point's id was removed.
        assertTrue(locations.deleteLocationById(stored.get(0).getId()) == 1);
        List<Location> left = locations.getAllLocations();
        locations.close();
        assertEquals(1, left.size());
        // The remaining row keeps the id it had before the delete.
        assertEquals(stored.get(1).getId(), left.get(0).getId());
    }
}
