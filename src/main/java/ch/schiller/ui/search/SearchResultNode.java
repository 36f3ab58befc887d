package ch.schiller.ui.search;

import ch.schiller.commons.I18N;
import ch.schiller.fx.components.NumberTextField;
import ch.schiller.fx.components.converter.IntegerConverter;
import ch.schiller.services.settings.IntegerSettingsProperty;

import java.math.BigDecimal;
import java.util.function.Supplier;

import javafx.beans.binding.Bindings;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

import org.controlsfx.validation.ValidationSupport;

/**
 * A label of search results that is displayed after finishing a search.
 */
public final class SearchResultNode extends Label
{
	private final LongProperty numberOfFoundObjects = new SimpleLongProperty();
	private final ObjectProperty<EventHandler<ActionEvent>> onAction = new SimpleObjectProperty<>();

	public SearchResultNode(Supplier<Integer> limit)
	{
		// Applies the shared style class before this variant adds its own text binding.
		this();

		// Only this variant puts the ID on the node itself. The editable variant puts it on the
		// inner label.
		setId("SearchResultNode");
		textProperty().bind(Bindings.createStringBinding(() ->
				{
					final long count = numberOfFoundObjects.get();
					// A count of exactly one uses the singular text, which takes only the limit.
					// Every other count, including zero, uses the plural text with count and
					// limit.
					if(count == 1)
					{
						// The limit is read from the supplier each time the text is recomputed. A
						// change of the limit alone does not trigger that, because the binding
						// depends only on the count.
						return I18N.translate(SearchResultNode.class, "SearchResultNode.Result.Text", limit.get());
					} else
					{
						return I18N.translate(SearchResultNode.class, "SearchResultNode.Results.Text", count, limit.get());
					}
				}, numberOfFoundObjects));
	}

	/**
	 * The label contains an editable field to store a limit which is used on the next search.
	 * @param limitSetting The setting where to put the limit.
	 */
	public SearchResultNode(IntegerSettingsProperty limitSetting)
	{
		this();

		Label resultLabel = new Label();

		resultLabel.setId("SearchResultNode");
		resultLabel.textProperty().bind(Bindings.createStringBinding(() ->
				{
					final long count = numberOfFoundObjects.get();
					if(count == 1)
					{
						return I18N.translate(SearchResultNode.class, "SearchResultNode.ResultEditable.Text");
					} else
					{
						return I18N.translate(SearchResultNode.class, "SearchResultNode.ResultsEditable.Text", count);
					}
				}, numberOfFoundObjects));

		NumberTextField editField = new NumberTextField(new ValidationSupport(), true);
		editField.setId("SearchResultNodeLimit");
		// Bound rather than copied, so a handler set later through onActionProperty() still fires
		// when the field's action fires.
		editField.onActionProperty().bind(onAction);
		// The field's range follows the setting's bounds, so no value outside them can be entered.
		editField.setUpperLimit(new BigDecimal(limitSetting.getMaxValue()));
		editField.setLowerLimit(new BigDecimal(limitSetting.getMinValue()));
		// Bidirectional, so an accepted edit is written into the setting and a changed setting
		// shows in the field.
		editField.validatedTextProperty().bindBidirectional(limitSetting, new IntegerConverter(false));
		// Lets the field grow to fill the remaining width of the box.
		editField.setMaxWidth(Integer.MAX_VALUE);

		HBox editableBox = new HBox(resultLabel, editField);
		editableBox.getStyleClass().add("editable-box");
		setGraphic(editableBox);
	}

	/**
	 * Shared by both public constructors for the common style class.
	 */
	private SearchResultNode()
	{
		getStyleClass().add("search-result-node");
	}

	/**
	 * A property for updating the number.
	 * @return The number that should be displayed after a search was finished.
	 */
	public LongProperty numberOfFoundObjectsProperty()
	{
		return numberOfFoundObjects;
	}

	/**
	 * An action that is performed when the action of the limit field is fired. Useful to trigger a new query.
	 * Note that this action is only used when the node was created with a limit setting.
	 * @return The action handler.
	 */
	public ObjectProperty<EventHandler<ActionEvent>> onActionProperty()
	{
		return onAction;
	}
}
