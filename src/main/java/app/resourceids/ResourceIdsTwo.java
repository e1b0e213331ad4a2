/*
 * Holds three consecutive compile-time int constants, which Java inlines into classes reading
 * them.
 */
package app.resourceids;

public final class ResourceIdsTwo {

	public static final int FIRST_ID = 2131231241;

	public static final int SECOND_ID = 2131231242;

	public static final int THIRD_ID = 2131231243;
}
