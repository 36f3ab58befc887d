package ch.schiller.fx.components.combobox;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;

import impl.org.controlsfx.tools.PrefixSelectionCustomizer;

import java.util.function.Function;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ChoiceBox;

/**
 * Generic {@link ChoiceBox} component which automatically displays the
 * localized translated items of an enumeration.
 * Optionally, an additional option with a given caption can be added which will return {@code null}
 * when it is selected.
 *
 * The ChoiceBox items are stored in an observable list, allowing to add extra
 * options programmatically if needed. Additionally, different translations
 * for the enums can be provided.
 *
 * @param <T> the enum used to populate the choice box options.
 * @see EnumComboBox
 */
public final class EnumChoiceBox<T extends Enum<T>> extends ChoiceBox<T> {

    /**
     * These captions are translated once, when the class is initialised.
     */
    public static final String ANY_OPTION = I18N.translate(EnumChoiceBox.class, "EnumChoiceBox.Any.Option");

    public static final String NONE_OPTION = I18N.translate(EnumChoiceBox.class, "EnumChoiceBox.None.Option");

    /**
     * This list backs the choice box. It holds the options in display order, plus a leading null
     * when there is a "None" option.
     */
    private final ObservableList<T> items = FXCollections.observableArrayList();

    /**
     * Creates an {@link EnumChoiceBox} with all items of the enum.
     *
     * @param enumClass          the enum class.
     * @param sortAlphabetically whether the items are sorted by their translation
     *                           instead of the order of their definition in the enum.
     * @param defaultOption      the default option.
     * @param nullValueCaption   the caption for the "None" option or {@code null} if no "None" option should be added.
     */
    public EnumChoiceBox(final Class<T> enumClass,
                         final boolean sortAlphabetically,
                         final String nullValueCaption,
                         final T defaultOption) {

        // getEnumConstants returns the constants in declaration order, so that order is kept
        // unless sortAlphabetically is set.
        this(enumClass,
                sortAlphabetically,
                nullValueCaption,
                defaultOption,
                EnumTranslator::translate,
                enumClass.getEnumConstants());
    }

    /**
     * Creates an {@link EnumChoiceBox} with an explicitly defined set of available options.
     *
     * @param enumClass              the enum class.
     * @param sortAlphabetically     whether the items are sorted by their translation
     *                               instead of the order in the argument list.
     * @param defaultOption          the default option.
     * @param nullValueCaption       the caption for the "None" option or {@code null}
     *                               if no "None" option should be added.
     * @param options                the options to choose from.
     */
    @SafeVarargs
    public EnumChoiceBox(final Class<T> enumClass,
                         final boolean sortAlphabetically,
                         final String nullValueCaption,
                         final T defaultOption,
                         final T... options) {

        this(enumClass,
                sortAlphabetically,
                nullValueCaption,
                defaultOption,
                EnumTranslator::translate,
                options);
    }

    /**
     * Creates an {@link EnumChoiceBox} with an explicitly defined set of available options.
     *
     * @param enumClass             the enum class.
     * @param sortAlphabetically    whether the items are sorted by their translation
     *                              instead of the order in the argument list.
     * @param defaultOption         the default option.
     * @param nullValueCaption      the caption for the "None" option or {@code null}
     *                              if no "None" option should be added.
     * @param translator            the translator used to localize the enum instances.
     * @param options               the options to choose from.
     */
    @SafeVarargs
    public EnumChoiceBox(final Class<T> enumClass,
                         final boolean sortAlphabetically,
                         final String nullValueCaption,
                         final T defaultOption,
                         final Function<T, String> translator,
                         final T... options) {
        // The list is installed before it is filled, so every later add or sort on it shows in the
        // choice box.
        super.setItems(items);
        items.addAll(options);
        if (sortAlphabetically) {
            // Items are sorted by plain String.compareTo on the translations, which is
            // case-sensitive and ignores the locale. The translator must not return null for any
            // option.
            items.sort((item1, item2) -> translator.apply(item1).compareTo(translator.apply(item2)));
        }
        if (nullValueCaption != null) {
            // The null entry is inserted after sorting, so the "None" option always comes first,
            // whatever the sort order.
            items.add(0, null);
        }
        // The converter gets the same caption, so a null value is shown as that caption and the
        // caption converts back to null.
        setConverter(new EnumWithNullConverter<T>(enumClass, translator, nullValueCaption));
        // defaultOption may be null, which selects the "None" option when one was added.
        setValue(defaultOption);
        // Prefix selection is applied last, after the items and the value are in place.
        PrefixSelectionCustomizer.customize(this);
    }
}
