package ch.schiller.ui.header;

/**
 * This interface marks any UI component that is intended to be added
 * to the {@link Header}
 */
public interface IHeaderInfo {

}
