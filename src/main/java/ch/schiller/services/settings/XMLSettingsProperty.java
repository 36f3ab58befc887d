/*
 * Lets a JAXB-bound value live in a settings property by giving the base class a converter that
 * turns the value into XML text and back. The converter takes its class from the default value, so
 * every stored text is read back as an instance of that class.
 */
package ch.schiller.services.settings;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.DataBindingException;
import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import javafx.util.StringConverter;

/**
 * A setting whose value is an {@link IXMLSetting}, stored as the XML that JAXB writes for it.
 *
 * @param <T> the {@code @XmlRootElement} type of the value
 */
public class XMLSettingsProperty<T extends IXMLSetting> extends SettingsPropertyBase<T> {

    /**
     * @param keyName      the key under which the value is stored
     * @param displayName  the name shown to the user
     * @param defaultValue the value used while nothing is stored; its class is the one read back
     */
    public XMLSettingsProperty(final String keyName, final String displayName, final T defaultValue) {
        super(keyName, displayName, defaultValue, new JaxbConverter<>(defaultValue));
    }

    /**
     * Marshals a value to XML text and unmarshals it to an instance of the default value's class. Both
     * directions use the default value's class, so the classes it names (e.g. with {@code @XmlSeeAlso})
     * are written with their type and read back as such.
     */
    private static final class JaxbConverter<T> extends StringConverter<T> {

        private final Class<T> type;

        @SuppressWarnings("unchecked")
        JaxbConverter(final T defaultValue) {
            // Uses the runtime class of the default, not T, so a subclass instance as default
            // makes that subclass the bound type; a null default throws NullPointerException here.
            this.type = (Class<T>) defaultValue.getClass();
        }

        @Override
        public String toString(final T value) {
            final StringWriter xml = new StringWriter();
            try {
                // A new JAXBContext is built on every conversion; marshalling failures surface as
                // the unchecked DataBindingException because StringConverter.toString cannot throw
                // checked exceptions.
                JAXBContext.newInstance(type).createMarshaller().marshal(value, xml);
            } catch (final JAXBException e) {
                throw new DataBindingException(e);
            }
            return xml.toString();
        }

        @Override
        public T fromString(final String xml) {
            // JAXB.unmarshal reports its own failures as DataBindingException too, so both
            // directions fail with the same unchecked type.
            return JAXB.unmarshal(new StringReader(xml), type);
        }
    }
}
