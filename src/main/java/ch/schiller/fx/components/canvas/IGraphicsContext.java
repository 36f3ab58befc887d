/*
 * Drawing surface that layers paint through, so they need not depend on a JavaFX canvas;
 * CanvasGraphicsContext implements it on a GraphicsContext. Path calls follow beginPath, moveTo
 * and lineTo, ending in stroke or fill. Clips and transforms are meant to be bracketed by
 * saveState and restoreState, and line widths by setStroke and clearStroke.
 */
package ch.schiller.fx.components.canvas;

import javafx.geometry.Dimension2D;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

/**
 * Defines a set of methods used for drawing on a virtual surface. The actual
 * implementation of this interface have to be capable of encapsulating the
 * true graphics object.
 */
public interface IGraphicsContext {

    /**********************
     ***  Transformation  ***
     **********************/

    void scale(float scale);

    void translate(float x, float y);

    /**
     * Returns the product of all scale factors applied so far.
     */
    float getScale();

    /**********************
     ***  VECTOR GRAPHICS  ***
     **********************/

    void beginPath();

    void moveTo(float x, float y);

    void lineTo(float x, float y);

    void stroke();

    /**********************
     ***  DRAWING METHODS  ***
     **********************/

    void drawLine(final float x1, final float y1, final float x2, final float y2);

    /**
     * The arrowhead is a filled triangle with its tip at (x2, y2), length along the line and width
     * across it; drawLine chooses whether the shaft is drawn as well.
     */
    void drawArrow(final float x1, final float y1, final float x2, final float y2, float width, float length,
                   boolean drawLine);

    /**********************
     ***  FILLING METHODS  ***
     **********************/

    void fill();
    
    void fillRect(float rectx, float recty, float width, float height);

    void fillOval(float x, float y, float width, float height);

    /**********************
     ***  FONT METHODS  ***
     **********************/

    void setFont(Font font);
    Font getFont();
    FontMetrics getFontMetrics(Font font);

    /**
     * Draws with a temporary font and puts the previous one back in finally, so the context's font
     * is unchanged even if drawing throws.
     */
    default void drawString(String title, Font font, float stringX, float stringY) {
        Font previousFont = getFont();
        try {
            setFont(font);
            drawString(title, stringX, stringY);
        } finally {
            setFont(previousFont);
        }
    }
    void drawString(String string, float LabelX, float LabelY);
    /**
     * Measured with the font currently set on the context.
     */
    Dimension2D getStringBounds(String text);

    /*******************************
     ***  CLIP INTERSECTION METHODS  ***
     *******************************/

    void intersectClip(float clx, float cly, float clwidth, float clheight);

    void saveState();

    void restoreState();

    /**
     * Sets a line width and remembers the previous one for clearStroke.
     */
    void setStroke(float width);

    void clearStroke();

    /**********************
     ***  COLOR METHODS  ***
     **********************/

    void setColor(Color color);

    /**********************
     ***  IMAGE METHODS  ***
     **********************/

    void drawImage(Image img, float dstx1, float dsty1, float dstx2, float dsty2, float srcx1, float srcy1, float srcx2,
                   float srcy2);
}
