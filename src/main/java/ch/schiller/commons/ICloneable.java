package ch.schiller.commons;

/**
 * A value that makes copies of itself with a public {@link #clone()}.
 */
public interface ICloneable {

    /**
     * @return a copy of this value that is independent of it
     */
    Object clone();
}
