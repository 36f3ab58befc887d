package ch.schiller.ui.tooltip;

import ch.schiller.commons.lookup.ServiceLookup;
import ch.schiller.security.simple.ISecurityListener;
import ch.schiller.security.simple.SecurityAdapter;
import ch.schiller.security.simple.data.EAuthenticationMode;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Point3D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.PickResult;

/**
 * Tooltip which is opened by pressing the mouse on its node and closed by pressing the mouse again or by pressing
 * the mouse outside the node.
 */
public class SemaTooltip extends Tooltip {

  private final OpenTooltipHandler openTooltipHandler;

  private final ChangeListener<Scene> sceneListener;


  public SemaTooltip(Node tooltipNode) {
    this(null, tooltipNode);
  }

  public SemaTooltip(String tooltipText, Node tooltipNode) {
    super(tooltipText);
    // The hand cursor shows that a press on the node, not hovering, opens this tooltip.
    tooltipNode.setCursor(Cursor.HAND);

    openTooltipHandler = new OpenTooltipHandler(this, tooltipNode);
    sceneListener = createSceneListener(tooltipNode);

    installOn(tooltipNode);
  }

  public SemaTooltip(Control tooltipNode) {
    this(null, tooltipNode);
  }

  public SemaTooltip(String tooltipText, Control tooltipNode) {
    super(tooltipText);

    openTooltipHandler = new OpenTooltipHandler(this, tooltipNode);
    sceneListener = createSceneListener(tooltipNode);

    tooltipNode.setCursor(Cursor.HAND);
    // Tooltip.install sets this as the control's tooltip. When another tooltip replaces it, the
    // press handler and scene listener are removed; when this one is set again, they are put back.
    tooltipNode.tooltipProperty().addListener((ChangeListener<Tooltip>) (observable, oldValue, newValue) -> {
      if (newValue == this)
      {
        installOn(tooltipNode);
      }
      else
      {
        uninstallFrom(tooltipNode);
      }
    } );

    installOn(tooltipNode);
  }

  /**
   * Moves the close filter to whichever scene the node is in. As a scene event filter, it sees
   * every press in that scene before the node's own handlers do.
   */
  private ChangeListener<Scene> createSceneListener(Node tooltipNode) {
    CloseTooltipHandler closeTooltipHandler = new CloseTooltipHandler(this, tooltipNode);
    return (observable, oldScene, newScene) -> {
      if (oldScene != null) {
        oldScene.removeEventFilter(MouseEvent.MOUSE_PRESSED, closeTooltipHandler);
      }

      if (newScene != null) {
        newScene.addEventFilter(MouseEvent.MOUSE_PRESSED, closeTooltipHandler);
      }
    };
  }

  private void installOn(Node node) {
    install(node, this);
    node.setOnMousePressed(openTooltipHandler);
    node.sceneProperty().addListener(sceneListener);
    sceneListener.changed(node.sceneProperty(), null, node.getScene());
  }

  private void uninstallFrom(Node node) {
    uninstall(node, this);
    node.setOnMousePressed(null);
    node.sceneProperty().removeListener(sceneListener);
    sceneListener.changed(node.sceneProperty(), node.getScene(), null);
  }

  /**
   * A show while already showing hides first, so each show starts from a hidden tooltip.
   */
  @Override
  protected void show() {
    if (isShowing()) {
      hide();
    }
    super.show();
  }

  /**
   * Responsible for displaying this tooltip next to the clicked position when the mouse is pressed on the node on
   * which the tooltip is installed, or for hiding it if it is already showing.
   */
  private static class OpenTooltipHandler implements EventHandler<MouseEvent> {

    /**
     * Screen offsets from the press point. A press at (200, 100) shows the tooltip at (210, 107).
     */
    private static final int TOOLTIP_XOFFSET = 10;
    private static final int TOOLTIP_YOFFSET = 7;
    private final Tooltip tooltip;
    private final Node tooltipNode;
    /**
     * Registered only while the tooltip is open and removed whenever this handler hides it, so a
     * logout or lock closes an open tooltip.
     */
    private final ISecurityListener lockListener = new SecurityAdapter() {
      @Override
      public void onLogout(String pIdentification) {
        if (tooltip.isShowing()) {
          tooltip.hide();
          ServiceLookup.remove(lockListener);
        }
      }

      /**
       * Hides the tooltip when the environment is locked.
       * 
       * @param pIdentification
       *          Security ID of the user
       * @param pAuthentificationMode
       *          Authentication mode
       */
      public void onLock(String pIdentification, EAuthenticationMode pAuthentificationMode) {
        if (tooltip.isShowing()) {
          tooltip.hide();
          ServiceLookup.remove(lockListener);
        }
      }
    };

    public OpenTooltipHandler(Tooltip tooltip, Node tooltipNode) {
      this.tooltip = tooltip;
      this.tooltipNode = tooltipNode;
    }

    @Override
    public void handle(MouseEvent event) {

      // The second press of a double click is ignored, so the tooltip the first press opened stays
      // open.
      if (event.getClickCount() == 2) {
        return;
      }

      if (tooltip.isShowing()) {
        // Close the tooltip. Do not allow other handlers to react to the event.
        tooltip.hide();
        event.consume();
        ServiceLookup.remove(lockListener);
      }
      else {
        tooltip.show(tooltipNode, event.getScreenX() + TOOLTIP_XOFFSET, event.getScreenY() + TOOLTIP_YOFFSET);
        event.consume();
        ServiceLookup.add(lockListener);
      }
    }
  }

  /**
   * Responsible for hiding the tooltip when the mouse is pressed outside the tooltip node.
   */
  private static class CloseTooltipHandler implements EventHandler<MouseEvent> {

    private final Tooltip tooltip;
    private final Node tooltipNode;

    public CloseTooltipHandler(Tooltip tooltip, Node tooltipNode) {
      this.tooltip = tooltip;
      this.tooltipNode = tooltipNode;
    }

    @Override
    public void handle(MouseEvent event) {
      if (!tooltip.isShowing()) {
        return;
      }
      PickResult pickResult = event.getPickResult();
      // The press point and the node bounds are both converted to scene coordinates so they can be
      // compared.
      Point3D clickPoint = pickResult.getIntersectedNode().localToScene(pickResult.getIntersectedPoint());
      Bounds labelBounds = tooltipNode.localToScene(tooltipNode.getBoundsInLocal());

      // Presses inside the node are left to OpenTooltipHandler, which toggles the tooltip.
      if (!labelBounds.contains(clickPoint)) {
        tooltip.hide();
      }
    }
  }

}
