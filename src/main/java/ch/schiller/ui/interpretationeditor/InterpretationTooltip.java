/*
 * Builds a tooltip that describes an interpretation: who created or validated it and when, plus
 * its category, mode, institute and department. Setting the interpretation property runs
 * updateTooltip, which writes four string properties that the labels in a two-column grid are
 * bound to. The category label instead follows its own property, so the caller must set it
 * separately. The date and time format properties are read only while the header is built, so
 * changing them alone does not refresh the header until the interpretation changes again.
 */
package ch.schiller.ui.interpretationeditor;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.commons.I18N;
import ch.schiller.commons.Strings;
import ch.schiller.ecg.pdms.model.EDateFormat;
import ch.schiller.ecg.pdms.model.EInterpretationCategory;
import ch.schiller.ecg.pdms.model.ETimeFormat;
import ch.schiller.ecg.pdms.model.Interpretation;
import ch.schiller.fx.components.converter.ZonedAsLocalDateConverter;
import ch.schiller.fx.components.converter.ZonedAsLocalTimeConverter;
import ch.schiller.ui.tooltip.SemaTooltip;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public final class InterpretationTooltip extends SemaTooltip {

    /**
     * Display texts written only by updateTooltip and shown through bound labels; null leaves the
     * bound label empty.
     */
    private final StringProperty header = new SimpleStringProperty();
    private final StringProperty mode = new SimpleStringProperty();
    private final StringProperty institute = new SimpleStringProperty();
    private final StringProperty department = new SimpleStringProperty();

    /**
     * The interpretation drives the refresh; the category and the date and time formats are
     * supplied by the caller through the property accessors.
     */
    private final ObjectProperty<Interpretation> interpretation = new SimpleObjectProperty<>();
    private final ObjectProperty<EInterpretationCategory> interpretationCategory = new SimpleObjectProperty<>();
    private final ObjectProperty<EDateFormat> dateFormat = new SimpleObjectProperty<>();
    private final ObjectProperty<ETimeFormat> timeFormat = new SimpleObjectProperty<>();

    /**
     * The listener is added before the first updateTooltip call, and that call sees a null
     * interpretation, so all four display texts start out cleared.
     */
    public InterpretationTooltip(final Control tooltipNode) {
        super(tooltipNode);
        this.setId("InterpretationTooltip");
        // register listener
        this.interpretation.addListener((final ObservableValue<? extends Interpretation> observable, final Interpretation oldValue,
                final Interpretation newValue) -> updateTooltip(newValue));

        // update tooltip
        updateTooltip(this.interpretation.get());

        // create children
        final Label headerLabel = new Label();
        headerLabel.textProperty().bind(this.header);
        headerLabel.setId("Header");
        final Label categoryLabel = new Label();
        // The binding depends on interpretationCategory, so the category text is translated again
        // each time that property changes, independently of the interpretation.
        categoryLabel.textProperty().bind(Bindings.createStringBinding(() -> EnumTranslator.translate(this.interpretationCategory.get()),
                this.interpretationCategory));
        categoryLabel.setId("Category");
        final Label modeLabel = new Label();
        modeLabel.textProperty().bind(this.mode);
        modeLabel.setId("Mode");
        final Label instituteLabel = new Label();
        instituteLabel.textProperty().bind(this.institute);
        instituteLabel.setId("Institute");
        final Label departmentLabel = new Label();
        departmentLabel.textProperty().bind(this.department);
        departmentLabel.setId("Department");

        // create captions
        final Label categoryCaption = new Label(I18N.translate(InterpretationTooltip.class, "InterpretationTooltip.Category.Text"));
        final Label modeCaption = new Label(I18N.translate(InterpretationTooltip.class, "InterpretationTooltip.Mode.Text"));
        final Label instituteCaption = new Label(I18N.translate(InterpretationTooltip.class, "InterpretationTooltip.Institute.Text"));
        final Label departmentCaption = new Label(I18N.translate(InterpretationTooltip.class, "InterpretationTooltip.Department.Text"));

        // create grid
        final GridPane grid = new GridPane();
        grid.getStyleClass().add("tooltip-grid");
        // The header spans both columns in row 0; then each row puts a caption in column 0 and its
        // value in column 1, giving rows 1 to 4 for category, mode, institute and department.
        int rowIdx = 0;
        grid.add(headerLabel, 0, rowIdx++, 2, 1);
        grid.addRow(rowIdx++, categoryCaption, categoryLabel);
        grid.addRow(rowIdx++, modeCaption, modeLabel);
        grid.addRow(rowIdx++, instituteCaption, instituteLabel);
        grid.addRow(rowIdx++, departmentCaption, departmentLabel);

        setGraphic(grid);
    }

    public ObjectProperty<Interpretation> interpretationProperty() {
        return this.interpretation;
    }

    public ObjectProperty<EInterpretationCategory> interpretationCategoryProperty() {
        return this.interpretationCategory;
    }

    /**
     * Both format properties are handed to the converters inside updateTooltip and read only when
     * the header text is formatted.
     */
    public ObjectProperty<EDateFormat> dateFormatProperty() {
        return this.dateFormat;
    }

    public ObjectProperty<ETimeFormat> timeFormatProperty() {
        return this.timeFormat;
    }

    /**
     * Validated 0 describes the author with describedBy and describedDateTime; validated 1 uses
     * validatedBy and validatedDateTime; null clears every display text.
     */
    protected final void updateTooltip(final Interpretation interpretation) {
        if (interpretation == null) {
            this.header.set(null);
            this.mode.set(null);
            this.institute.set(null);
            this.department.set(null);
            return;
        }

        // Mode is set before the validation state is checked, so for an unknown state the mode is
        // already updated while the header, institute and department keep their previous values.
        this.mode.set(EnumTranslator.translate(interpretation.getMode()));
        // The person's name is used only when the person exists and the name is not empty;
        // otherwise the translated unknown text is shown.
        if (interpretation.getValidated() == 0) {
            String describedBy = I18N.translate(InterpretationTooltip.class, "InterpretationTooltip.Unknown");
            if (interpretation.getDescribedBy() != null && Strings.isNotEmpty(interpretation.getDescribedBy().getName())) {
                describedBy = interpretation.getDescribedBy().getName();
            }
            // Institute and department become null when no author is recorded, which blanks those
            // rows.
            final String instituteString = interpretation.getDescribedBy() == null ? null : interpretation.getDescribedBy().getInstitute();
            final String departmentString = interpretation.getDescribedBy() == null ? null : interpretation.getDescribedBy().getDepartment();

            // The translated pattern receives three arguments in order: name, date and time, all
            // taken from the same described date-time.
            this.header.set(String.format(I18N.translate(InterpretationTooltip.class, "InterpretationTooltip.CreatedBy.Text"), describedBy,
                    new ZonedAsLocalDateConverter(this.dateFormat).toString(interpretation.getDescribedDateTime()), new ZonedAsLocalTimeConverter(false, this.timeFormat).toString(interpretation.getDescribedDateTime())));
            this.institute.set(instituteString);
            this.department.set(departmentString);
        } else if (interpretation.getValidated() == 1) {
            String validatedBy = I18N.translate(InterpretationTooltip.class, "InterpretationTooltip.Unknown");
            if (interpretation.getValidatedBy() != null && Strings.isNotEmpty(interpretation.getValidatedBy().getName())) {
                validatedBy = interpretation.getValidatedBy().getName();
            }
            final String instituteString = interpretation.getValidatedBy() == null ? null : interpretation.getValidatedBy().getInstitute();
            final String departmentString = interpretation.getValidatedBy() == null ? null : interpretation.getValidatedBy().getDepartment();

            // Same layout as the created case, but with the validated pattern, the validator and
            // the validation date-time.
            this.header.set(String.format(I18N.translate(InterpretationTooltip.class, "InterpretationTooltip.ValidatedBy.Text"), validatedBy,
                    new ZonedAsLocalDateConverter(this.dateFormat).toString(interpretation.getValidatedDateTime()), new ZonedAsLocalTimeConverter(false, this.timeFormat).toString(interpretation.getValidatedDateTime())));
            this.institute.set(instituteString);
            this.department.set(departmentString);
        } else {
            // Any other state, for example 2, ends here after only the mode has been written.
            throw new IllegalStateException("Unknown interpretation validation state");
        }
    }
}
