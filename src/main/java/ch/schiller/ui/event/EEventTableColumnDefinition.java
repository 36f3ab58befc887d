/*
 * Column set for the event table. Each constant's name is its column id, and its display name is a
 * new property holding the translated constant, created on every call.
 */
package ch.schiller.ui.event;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.fx.components.configurabletable.IColumnDefinition;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public enum EEventTableColumnDefinition implements IColumnDefinition {
    EventNumber,
    Time,
    Type,
    Text1,
    Text2;

    @Override
    public String getColumnId() {
        return this.name();
    }

    @Override
    public StringProperty displayNameProperty() {
        return new SimpleStringProperty(EnumTranslator.translate(this));
    }
}
