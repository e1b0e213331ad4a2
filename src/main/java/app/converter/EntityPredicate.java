package app.converter;

/**
 * A test applied to one entity, used by EntityConverter.filter.
 */
public interface EntityPredicate<X, R> {
    R test(X entity);
}
