package ch.schiller.services.settings;

/**
 * Marker of a setting value that is stored as XML through JAXB. Implementations are
 * {@code @XmlRootElement} classes with a no-argument constructor.
 */
public interface IXMLSetting {
}
