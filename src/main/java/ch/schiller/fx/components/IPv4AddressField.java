/*
 * Builds an IPv4 address editor from four numeric input fields separated by dot labels, and keeps
 * one Inet4Address property in two-way sync with four byte properties. Typing in a field converts
 * its text to a byte through IPByteConverter, and that part's listener rebuilds the whole address.
 * Setting the address from outside splits it back into the four bytes, which reach the fields
 * through the bidirectional bindings. Each field also moves focus to the next one once it holds
 * three characters, and it selects its whole content when focused.
 */
package ch.schiller.fx.components;

import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.text.ParseException;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

import org.controlsfx.validation.ValidationSupport;

public class IPv4AddressField extends HBox {

	/**
	 * Starts as null while the four parts start at zero, and stays null until a part changes or
	 * the setter is called.
	 */
	private final ObjectProperty<Inet4Address> ipAddressProperty = new SimpleObjectProperty<>();
	private final ObjectProperty<Byte> part1 = new SimpleObjectProperty<>(Byte.valueOf((byte) 0));
	private final ObjectProperty<Byte> part2 = new SimpleObjectProperty<>(Byte.valueOf((byte) 0));
	private final ObjectProperty<Byte> part3 = new SimpleObjectProperty<>(Byte.valueOf((byte) 0));
	private final ObjectProperty<Byte> part4 = new SimpleObjectProperty<>(Byte.valueOf((byte) 0));

	private final TextField ip1;
	private final TextField ip2;
	private final TextField ip3;
	private final TextField ip4;

	public IPv4AddressField(ValidationSupport support) {
		setFillHeight(true);
		ip1 = createIpPartInputField(part1, support);
		ip2 = createIpPartInputField(part2, support);
		ip3 = createIpPartInputField(part3, support);
		ip4 = createIpPartInputField(part4, support);
		configureAsNextField(ip1, ip2);
		configureAsNextField(ip2, ip3);
		configureAsNextField(ip3, ip4);

		// When the address is set from outside, it is split into the four parts, and a null
		// address resets all four to 0.
		ipAddressProperty.addListener((InvalidationListener) e -> updatePartValues());
		getChildren().addAll(ip1, createDotLabel(), ip2, createDotLabel(), ip3, createDotLabel(), ip4);
	}

	private TextField createIpPartInputField(ObjectProperty<Byte> property, ValidationSupport support) {
		final NumberTextField ipPartInputField = new NumberTextField(support, true, 3);
		ipPartInputField.getStyleClass().add("ip4-part");
		// Whole numbers from 0 to 255 only, so each value fits one unsigned byte.
		ipPartInputField.setMaxFractionsAllowed(0);
		ipPartInputField.setLowerLimit(new BigDecimal(0));
		ipPartInputField.setUpperLimit(new BigDecimal(255));
		ipPartInputField.validatedTextProperty().bindBidirectional(property, new IPByteConverter(false));
		ipPartInputField.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				// Deferred so the selection is made after the focus change has been handled, which
				// lets typing replace the whole part.
				Platform.runLater(() -> ipPartInputField.selectAll());
			}
		});
		// Any change to a single part rebuilds and publishes the full address.
		property.addListener((InvalidationListener) e -> updateInet4AddressValue());
		return ipPartInputField;
	}

	private Label createDotLabel() {
		final Label infixLabel = new Label(".");
		infixLabel.setAlignment(Pos.BOTTOM_CENTER);
		// Binding the label height to the box height lets the bottom alignment place the dot level
		// with the bottom of the fields.
		infixLabel.prefHeightProperty().bind(heightProperty());
		return infixLabel;
	}

	private void updateInet4AddressValue() {
		try {
			// Each part is already a signed byte, so 200 is held as -56 and is passed on unchanged
			// as the raw address octet.
			final byte[] address = new byte[] { part1.get().byteValue(), part2.get().byteValue(),
					part3.get().byteValue(), part4.get().byteValue() };
			ipAddressProperty.set((Inet4Address) InetAddress.getByAddress(address));
		} catch (UnknownHostException ex) {
			// If the address cannot be built, it is cleared to null rather than left at its
			// previous value.
			ipAddressProperty.set(null);
		}
	}

	private void updatePartValues() {
		final Inet4Address address = ipAddressProperty.get();
		if (address == null) {
			part1.set(Byte.valueOf((byte) 0));
			part2.set(Byte.valueOf((byte) 0));
			part3.set(Byte.valueOf((byte) 0));
			part4.set(Byte.valueOf((byte) 0));
		} else {
			final byte[] partValues = address.getAddress();
			part1.set(Byte.valueOf(partValues[0]));
			part2.set(Byte.valueOf(partValues[1]));
			part3.set(Byte.valueOf(partValues[2]));
			part4.set(Byte.valueOf(partValues[3]));
		}
	}

	private void configureAsNextField(TextField tf1, TextField tf2) {
		tf1.textProperty().addListener((observable, oldValue, newValue) -> {
			// This fires on any text change, including text set through the binding. For example,
			// "255" moves focus on, and the last field has no next field to jump to.
			if (newValue.length() == 3) {
				tf2.requestFocus();
			}
		});

	}

	public void setIpAddress(Inet4Address ipAddress) {
		this.ipAddressProperty.set(ipAddress);
	}

	public Inet4Address getIpAddress() {
		return this.ipAddressProperty.get();
	}

	public ObjectProperty<Inet4Address> ipAddressProperty() {
		return ipAddressProperty;
	}

	public static final class IPByteConverter extends StringConverter<Byte> {

		private final boolean allowNull;

		public IPByteConverter(boolean allowNull) {
			this.allowNull = allowNull;
		}

		@Override
		public Byte fromString(String string) {
			if (string != null && !string.isEmpty()) {
				try {
					Number parsedNumber = NumberFormat.getNumberInstance().parse(string);
					// byteValue narrows the parsed number, so "200" becomes -56, and toString
					// turns that back into "200".
					return Byte.valueOf(parsedNumber.byteValue());
				} catch (NumberFormatException | ParseException e) {
					// value could not be parsed
				}
			}
			// Empty, null or unparsable text gives null only when allowNull is set; otherwise it
			// gives 0.
			return allowNull ? null : Byte.valueOf((byte) 0);
		}

		@Override
		public String toString(Byte value) {
			if (value != null) {
				// Masking with 0xFF shows the byte unsigned, so -1 is displayed as 255.
				return NumberFormat.getNumberInstance().format(value.byteValue() & 0xFF);
			}
			return null;
		}

	}

}
