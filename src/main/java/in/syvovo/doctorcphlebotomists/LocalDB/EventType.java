/*
 * Lists the kinds of event: location, trip, worklist, location sync, others.
 */
package in.syvovo.doctorcphlebotomists.LocalDB;

public enum EventType {
    LOCATION,
    TRIP,
    WORKLIST,
    LOCATION_SYNC,
    OTHERS
}
