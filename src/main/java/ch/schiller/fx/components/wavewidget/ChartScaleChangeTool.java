/*
 * Provides an icon-only menu button offering two independent sets of enum scale values as radio
 * items, each set tied to its own selected-value property. Any change to either value list
 * rebuilds the whole menu. Each ScaleItem writes its value into the shared property when chosen
 * and follows that property to keep its checkmark current. The increase and decrease methods step
 * the selected value along its list after sorting that list with the matching comparator.
 */
package ch.schiller.fx.components.wavewidget;

import ch.schiller.commons.EnumTranslator;
import ch.schiller.fx.components.icon.ESchillerIcon;
import ch.schiller.fx.components.icon.SchillerIconViewFactory;

import java.util.Comparator;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.MenuButton;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToggleGroup;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A tool for changing the scale of a whole ECG-Curve
 *
 */
public class ChartScaleChangeTool<ScaleValueType1 extends Enum<ScaleValueType1>, ScaleValueType2 extends Enum<ScaleValueType2>> extends MenuButton
{
  private final ObservableList<ScaleValueType1> scaleValues1 = FXCollections.observableArrayList();
  private final ObservableList<ScaleValueType2> scaleValues2 = FXCollections.observableArrayList();
  private final ObjectProperty<ScaleValueType1> selectedScale1 = new SimpleObjectProperty<>();
  private final ObjectProperty<ScaleValueType2> selectedScale2 = new SimpleObjectProperty<>();
  private final Comparator<ScaleValueType1> comparator1;
  private final Comparator<ScaleValueType2> comparator2;

  public ChartScaleChangeTool(@Nonnull Comparator<ScaleValueType1> comparator1, @Nullable Comparator<ScaleValueType2> comparator2)
  {
    super(null, SchillerIconViewFactory.createGlyph(ESchillerIcon.PULSE));
    this.comparator1 = comparator1;
    this.comparator2 = comparator2;
    getStyleClass().addAll("sidebar-tool", "scale-change-tool");
    setId("ScaleChangeTool");

    scaleValues1.addListener((ListChangeListener<ScaleValueType1>) change -> rebuildMenu());
    scaleValues2.addListener((ListChangeListener<ScaleValueType2>) change -> rebuildMenu());

    setFocusTraversable(false);
  }

  protected void rebuildMenu()
  {
    // Clearing and recreating all items keeps the menu order identical to the current list order;
    // fresh ToggleGroups make each set mutually exclusive only within itself.
    getItems().clear();
    ToggleGroup scaleGroup1 = new ToggleGroup();
    for (ScaleValueType1 scale1 : scaleValues1) {
      RadioMenuItem item = new ScaleItem<ScaleValueType1>(scale1, selectedScale1);
      getItems().add(item);
      scaleGroup1.getToggles().add(item);
    }

    // The separator appears only when both sets have entries, so a single set shows no stray
    // divider.
    if (!(scaleValues1.isEmpty() || scaleValues2.isEmpty())) {
      getItems().add(new SeparatorMenuItem());
    }

    ToggleGroup scaleGroup2 = new ToggleGroup();
    for (ScaleValueType2 scale2 : scaleValues2) {
      RadioMenuItem item = new ScaleItem<ScaleValueType2>(scale2, selectedScale2);
      getItems().add(item);
      scaleGroup2.getToggles().add(item);
    }
  }

  public ObservableList<ScaleValueType1> getScale1Values()
  {
    return scaleValues1;
  }

  public ObservableList<ScaleValueType2> getScale2Values()
  {
    return scaleValues2;
  }

  public ObjectProperty<ScaleValueType1> selectedScale1Property()
  {
    return selectedScale1;
  }

  public ObjectProperty<ScaleValueType2> selectedScale2Property()
  {
    return selectedScale2;
  }

  public void increaseScale1()
  {
    // Sorting in place fires a list change, so the menu is rebuilt in the new order before the
    // step. Values are compared by identity, which holds for enum constants; e.g. sorted [A, B, C]
    // with B selected moves to C, while C or a value not in the list leaves the selection
    // unchanged.
    scaleValues1.sort(comparator1);
    for (int idx = 0; idx < scaleValues1.size(); idx++) {
      if (scaleValues1.get(idx) == selectedScale1.get() && idx + 1 < scaleValues1.size()) {
        selectedScale1.set(scaleValues1.get(idx + 1));
        return;
      }
    }
  }

  public void decreaseScale1()
  {
    // Moves one position toward the start, and does nothing at index 0 or when the selected value
    // is absent from the list.
    scaleValues1.sort(comparator1);
    for (int idx = 0; idx < scaleValues1.size(); idx++) {
      if (scaleValues1.get(idx) == selectedScale1.get() && idx > 0) {
        selectedScale1.set(scaleValues1.get(idx - 1));
        return;
      }
    }
  }

  public void increaseScale2()
  {
    // Same stepping as increaseScale1, applied to the second set and ordered by comparator2.
    scaleValues2.sort(comparator2);
    for (int idx = 0; idx < scaleValues2.size(); idx++) {
      if (scaleValues2.get(idx) == selectedScale2.get() && idx + 1 < scaleValues2.size()) {
        selectedScale2.set(scaleValues2.get(idx + 1));
        return;
      }
    }
  }

  public void decreaseScale2()
  {
    scaleValues2.sort(comparator2);
    for (int idx = 0; idx < scaleValues2.size(); idx++) {
      if (scaleValues2.get(idx) == selectedScale2.get() && idx > 0) {
        selectedScale2.set(scaleValues2.get(idx - 1));
        return;
      }
    }
  }

  protected static class ScaleItem<Type extends Enum<Type>> extends RadioMenuItem
  {
    /**
     * Kept as a field because only a WeakChangeListener is registered; this strong reference ties
     * the listener's lifetime to the item, so items dropped by rebuildMenu can be collected
     * without unregistering.
     */
    private final ChangeListener<Type> selectionListener;
    public ScaleItem(Type scaleValue, ObjectProperty<Type> selectedScale)
    {
      super(EnumTranslator.translate(scaleValue));
      setOnAction(e -> selectedScale.set(scaleValue));
      // The initial check state is set directly because the listener only reacts to later changes.
      setSelected(scaleValue == selectedScale.get());
      selectionListener = (observable, oldValue, newValue) -> setSelected(scaleValue == newValue);
      selectedScale.addListener(new WeakChangeListener<>(selectionListener));
    }
  }
}
