/*
 * Declares an interface with no members that model types can implement.
 */
package in.syvovo.doctorcphlebotomists.models;

public interface ContentItem {
}
