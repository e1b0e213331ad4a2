package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper functions for operating on objects.
 */
public final class ObjectsHelper {

	/**
	 * Helper function for constructing a useful toString() implementation more
	 * simply.
	 */
	public static ToStringHelper toStringHelper(Object theThis) {
		return new ToStringHelper(theThis);
	}

	/**
	 * Simple builder for constructing readable toString() implementations. To
	 * use it, construct an instance with {@link ObjectsHelper#toStringHelper},
	 * then add fields with {@link #add(String,Object)}, and finally build the
	 * string with {@link #toString()}. You cannot construct the object directly
	 * -- the initial call must be to {@link ObjectsHelper#toStringHelper}.
	 */
	public static final class ToStringHelper {
		private final Object target;

		private final List<String> fields;

		private ToStringHelper(Object theThis) {
			// Throws NullPointerException at construction, so toString never sees a null target.
			this.target = Preconditions.checkNotNullReference(theThis);
			this.fields = new ArrayList<>();
		}

		/**
		 * Add field to be output in the toString(). Null values are
		 * converted to the String "null".
		 */
		public ToStringHelper add(String name, Object value) {
			// A null name throws; a null value is printed as "null" through string concatenation.
			String field = Preconditions.checkNotNullReference(name) + "=" + value;
			this.fields.add(field);
			return this;
		}

		/**
		 * @return the toString() representation.
		 */
		@Override
		public String toString() {
			// Output has the form "Simple{a=1, b=2}", using the target's simple class name and
			// fields in the order they were added.
			StringBuilder builder = new StringBuilder(100);
			builder.append(target.getClass().getSimpleName()).append('{');
			int size = fields.size();
			for (int i = 0; i < size; i++) {
				builder.append(fields.get(i));
				if (i < size - 1) {
					builder.append(", ");
				}
			}
			return builder.append('}').toString();
		}
	}

	/**
	 * Return a hash code of the arguments.
	 */
    public static int hash(Object... objects) {
        // A null array hashes to 0. Results depend on argument order.
        return Arrays.hashCode(objects);
    }
}
