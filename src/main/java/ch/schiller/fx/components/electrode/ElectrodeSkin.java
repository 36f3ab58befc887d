/*
 * Draws an ElectrodeView as a colored circle with the electrode's name centered on it. The current
 * lead configuration comes from DataDevices, and the drawing happens only when the view's position
 * is part of that configuration. The position decides which electrode is drawn, and the view's
 * coding schema decides its colors and name. Changes to the schema, the position, the width or the
 * height clear all children and redraw everything. Reading the lead configuration registers no
 * listener, so a change to it alone causes no redraw.
 */
package ch.schiller.fx.components.electrode;

import ch.schiller.ecg.EElectrode;
import ch.schiller.ecg.EElectrodePosition;
import ch.schiller.ecg.ELeadConfiguration;
import ch.schiller.services.datamanager.DataDevices;

import javafx.beans.InvalidationListener;
import javafx.scene.control.SkinBase;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

public final class ElectrodeSkin extends SkinBase<ElectrodeView> {

  public ElectrodeSkin(ElectrodeView control) {
    super(control);

    // A single listener serves all four properties, and each change leads to a complete redraw.
    InvalidationListener updateListener = observable -> updateElectrode();

    control.codingSchemaProperty().addListener(updateListener);
    control.electrodePositionProperty().addListener(updateListener);
    control.widthProperty().addListener(updateListener);
    control.heightProperty().addListener(updateListener);

    updateElectrode();
  }

  private void updateElectrode() {
    // Children are cleared first because every update rebuilds all shapes, including the case
    // where nothing is drawn.
    getChildren().clear();

    EElectrodePosition position = getSkinnable().getElectrodePosition();
    ELeadConfiguration leadConfiguration = DataDevices.getInstance().fxLeadConfigurationProperty().get();

    // A null position, or one that the active lead configuration does not use, leaves the skin
    // empty.
    if(position != null && leadConfiguration.getElectrodePositions().contains(position)) {

      EElectrode electrode = leadConfiguration.getElectrode(position);
      Color primaryColor = getPrimaryColor(electrode);
      Color secondaryColor = getSecondaryColor(electrode);

      // The diameter is the smaller of the preferred height and width, each reduced by its insets.
      // For example, a preferred size of 30×40 with insets of 2 on every side gives min(26, 36) =
      // 26, a radius of 13.
      final double size = Math.min(getSkinnable().getPrefHeight() - getSkinnable().getInsets().getTop() - getSkinnable().getInsets().getBottom(),
        getSkinnable().getPrefWidth() - getSkinnable().getInsets().getLeft() - getSkinnable().getInsets().getRight());

      // With a single color, one filled disc is drawn. With two colors, the secondary disc has a
      // radius 3 smaller, which leaves a 3 px primary ring, and a transparent circle with a black
      // stroke outlines the whole electrode.
      if(primaryColor.equals(secondaryColor)) {
        getChildren().add(new Circle(size / 2, size / 2, size / 2, primaryColor));

      } else {
        getChildren().add(new Circle(size / 2, size / 2, size / 2, primaryColor));
        getChildren().add(new Circle(size / 2, size / 2, size / 2 - 3, secondaryColor));

        Circle outerRing = new Circle(size / 2, size / 2, size / 2);
        outerRing.setFill(Color.TRANSPARENT);
        outerRing.setStroke(Color.BLACK);
        getChildren().add(outerRing);
      }

      Text text = new Text(electrode.getName(getSkinnable().getCodingSchema()));
      text.getStyleClass().add("electrode-position-text");

      getChildren().add(text);

      double textWidth = text.getLayoutBounds().getWidth();
      double textHeight = text.getLayoutBounds().getHeight();
      // Centers the text on the circle and shifts it 2 px to the right.
      text.relocate(size / 2 - textWidth / 2 + 2, size / 2 - textHeight / 2);

      // Pick a contrasting text color depending on the brightness of the secondary color
      int colorSum = (int)(secondaryColor.getRed() * 255 + secondaryColor.getGreen() * 255 + (secondaryColor.getBlue() * 255) / 2);
      // Only blue is halved inside the sum, which therefore ranges from 0 to 637. For example,
      // pure blue gives 127, which is below 200, so the text is white; yellow gives 510, so the
      // text is black.
      text.setFill(colorSum < 200 ? Color.WHITE : Color.BLACK);
    }
  }

  /**
   * Unpacks a 0xRRGGBB int into red, green and blue bytes, ignoring any bits above them. For
   * example, 0xFF8000 gives rgb(255, 128, 0).
   */
  private Color getPrimaryColor(EElectrode electrode) {
    int primaryColor = electrode.getPrimaryColor(getSkinnable().getCodingSchema());
    return Color.rgb((primaryColor >> 16) & 0xff, (primaryColor >> 8) & 0xff, primaryColor & 0xff);
  }

  private Color getSecondaryColor(EElectrode electrode) {
    int secondaryColor = electrode.getSecondaryColor(getSkinnable().getCodingSchema());
    return Color.rgb((secondaryColor >> 16) & 0xff, (secondaryColor >> 8) & 0xff, secondaryColor & 0xff);
  }

  @Override
  public void dispose() {
    super.dispose();
    getChildren().clear();
  }
}
