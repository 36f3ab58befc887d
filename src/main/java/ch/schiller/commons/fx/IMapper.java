/*
 * Two-way conversion between a source and a target type.
 */
package ch.schiller.commons.fx;

/**
 * Converts values between a source type and a target type in both directions.
 *
 * @param <S> the source type
 * @param <T> the target type
 */
public interface IMapper<S, T> {

    /**
     * Should be the inverse of toSourceType.
     */
    T toTargetType(S source);

    S toSourceType(T target);
}
