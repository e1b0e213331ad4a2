package app.converter;

import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.LinkedList;
import java.util.List;

/**
 * Turns parcelled or listed entities into a typed array, and filters entity lists.
 */
public final class EntityConverter {

    private EntityConverter() {
    }

    /**
     * Null in gives null out; each element is cast to the given type.
     */
    public static <X> X[] convert(Class<X> type, Parcelable[] parcelables) {
        if (parcelables == null)
            return null;
        @SuppressWarnings("unchecked")
        X[] array = (X[]) Array.newInstance(type, parcelables.length);
        for (int i = 0; i < parcelables.length; i++) {
            array[i] = type.cast(parcelables[i]);
        }
        return array;
    }

    /**
     * Null in gives null out; each element is cast to the given type.
     */
    public static <X> X[] convert(Class<X> type, List<?> items) {
        if (items == null)
            return null;
        @SuppressWarnings("unchecked")
        X[] array = (X[]) Array.newInstance(type, items.size());
        int i = 0;
        for (Object item : items) {
            array[i++] = type.cast(item);
        }
        return array;
    }

    /**
     * Keeps, in order, the entities for which the predicate returns true.
     */
    public static <X> Filtered<X> filter(EntityPredicate<X, Boolean> predicate, List<X> items) {
        List<X> kept = new LinkedList<X>();
        for (X item : items) {
            if (Boolean.TRUE.equals(predicate.test(item)))
                kept.add(item);
        }
        return new Filtered<X>(kept);
    }

    /**
     * Result of filter, read back as a typed array.
     */
    public static final class Filtered<X> {
        private final List<X> items;

        private Filtered(List<X> items) {
            this.items = items;
        }

        public X[] toArray(Class<X> type) {
            return convert(type, items);
        }
    }
}
