package ch.schiller.fx.components.combobox;

import ch.schiller.commons.EnumTranslator;

import impl.org.controlsfx.tools.PrefixSelectionCustomizer;

import java.util.function.Function;

import javafx.scene.control.ComboBox;

/**
 * Generic {@link ComboBox} component which displays the localized items
 * of an enum definition.
 *
 * The ComboBox items are stored in an observable list, allowing to add extra options
 * programmatically if needed. Additionally, different translations for the enums
 * can be provided.
 *
 * @param <T> the enum used to populate the combo box options.
 * @see EnumChoiceBox
 */
public final class EnumComboBox<T extends Enum<T>> extends ComboBox<T> {

    /**
     * Creates an {@link EnumComboBox} with all items of the enum.
     *
     * @param enumClass          the enum class.
     * @param sortAlphabetically whether the items are sorted by their translation
     *                           instead of the order of their definition in the enum.
     * @param defaultOption      the default option.
     */
    public EnumComboBox(final Class<T> enumClass,
                        final boolean sortAlphabetically,
                        final T defaultOption) {

        // getEnumConstants returns the constants in declaration order, which is kept unless
        // sortAlphabetically is set.
        this(enumClass,
                sortAlphabetically,
                defaultOption,
                EnumTranslator::translate,
                enumClass.getEnumConstants());
    }

    /**
     * Creates an {@link EnumComboBox} with a subset of the enum items.
     *
     * @param enumClass              the enum class.
     * @param sortAlphabetically     whether the items are sorted by their translation
     *                               instead of the order in the argument list.
     * @param defaultOption          the default option.
     * @param options                the subset of enum options to choose from.
     */
    @SafeVarargs
    public EnumComboBox(final Class<T> enumClass,
                        final boolean sortAlphabetically,
                        final T defaultOption,
                        final T... options) {

        this(enumClass,
                sortAlphabetically,
                defaultOption,
                EnumTranslator::translate,
                options);
    }

    /**
     * Creates an {@link EnumComboBox} with a subset of the enum items.
     *
     * @param enumClass              the enum class.
     * @param sortAlphabetically     whether the items are sorted by their translation
     *                               instead of the order in the argument list.
     * @param defaultOption          the default option.
     * @param translator             the translator used to localize the enum instances.
     * @param options                the options to choose from.
     */
    @SafeVarargs
    public EnumComboBox(final Class<T> enumClass,
                        final boolean sortAlphabetically,
                        final T defaultOption,
                        final Function<T, String> translator,
                        final T... options) {
        // No null entry is added, so this combo box has no "None" option.
        getItems().addAll(options);
        if (sortAlphabetically) {
            // Items are sorted by plain String.compareTo on the translations, which is
            // case-sensitive and ignores the locale. The translator must not return null.
            getItems().sort((item1, item2) -> translator.apply(item1).compareTo(translator.apply(item2)));
        }
        // With no null caption, a null value is shown as empty text.
        setConverter(new EnumWithNullConverter<T>(enumClass, translator, null));
        setValue(defaultOption);
        // Prefix selection is applied after the items and the default value are set.
        PrefixSelectionCustomizer.customize(this);
    }

}
