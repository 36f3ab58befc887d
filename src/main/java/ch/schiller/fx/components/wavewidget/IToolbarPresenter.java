/*
 * Supplies a JavaFX Node through a single method, so any lambda returning a node can implement it.
 */
package ch.schiller.fx.components.wavewidget;

import javafx.scene.Node;

@FunctionalInterface
public interface IToolbarPresenter
{
  Node getComponent();
}
