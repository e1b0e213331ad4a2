/*
 * Holds one compile-time int constant, which Java inlines into classes reading it.
 */
package app.resourceids;

public final class ResourceIdsOne {

	public static final int RESOURCE_ID = 2130903105;
}
