/*
 * Collects dirty rectangles for repainting, clipped to a bounds rectangle, and hands them out in
 * batches. Rectangles are stored in one of two lists. markDirty grows the active list by merging
 * overlapping rectangles or skipping ones already covered. swapDirtyRegionList returns a read-only
 * view of the filled list and makes the other, cleared list active. That view stays unchanged
 * until the next swap clears it again. One lock guards the active list for all list operations.
 */
package ch.schiller.fx.components.canvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public final class RepaintManager {
    
    /**
     * Held by clear, markDirty, hasDirtyRegions and swapDirtyRegionList so that adding regions and
     * swapping lists cannot interleave.
     */
    private final ReentrantLock                 repaintListMutex        = new ReentrantLock();
    private final List<Rect2D.MutableRect2D>    repaintList1            = new ArrayList<>(10);
    /**
     * Views returned by swapDirtyRegionList so that callers cannot change the stored rectangles
     * through the returned list.
     */
    private final List<Rect2D.MutableRect2D>    readOnlyRepaintList1    = Collections.unmodifiableList(repaintList1);
    private final List<Rect2D.MutableRect2D >   repaintList2            = new ArrayList<>(10);
    private final List<Rect2D.MutableRect2D >   readOnlyRepaintList2    = Collections.unmodifiableList(repaintList2);

    /**
     * Always refers to either repaintList1 or repaintList2.
     */
    private List<Rect2D.MutableRect2D>          activeRepaintList;
    /**
     * Until setClip is called, the clip starts at the origin, so negative coordinates are cut off
     * at zero.
     */
    private final Rect2D.MutableRect2D          clip                    = new Rect2D.MutableRect2D(0, 0, Float.MAX_VALUE, Float.MAX_VALUE);
    
    
    public RepaintManager() {
        this.activeRepaintList = repaintList1;
    }
    
    /**
     * Clears the repaint list.
     */
    public void clear() {
        try {
            repaintListMutex.lock();
            activeRepaintList.clear();
        } finally {
            repaintListMutex.unlock();
        }
    }

    /**
     * Sets the clip for the repaint manager. All dirty region will be
     * clipped by the specified clip bounds.
     * @param clip The new clip bounds.
     */
    public void setClip(final Rect2D clip) {
        // Copies the values into the existing clip rectangle rather than keeping the caller's
        // object.
        this.clip.setFrame(clip.getX(), clip.getY(), clip.getWidth(), clip.getHeight());
    }
        
    public void markDirty(final double x, final double y, double width, double height) {
        
        // Intersects the request with the clip. For example, with a clip of 0,0,100,100 and a
        // request of 90,-10,20,30, the result is 90,0 with width 10 and height 20.
        double x1 = Math.max(x, clip.getX());
        double y1 = Math.max(y, clip.getY());
        double x2 = Math.min(x + width, clip.getMaxX());
        double y2 = Math.min(y + height, clip.getMaxY());
        width  = x2 - x1;
        height = y2 - y1;

        // A request entirely outside the clip, or of zero size, adds nothing.
        if (width <= 0 || height <= 0)
            return;

        try {
            repaintListMutex.lock();

            boolean isInsideExisting = false;
            Rect2D.MutableRect2D existing;
            int index = activeRepaintList.size();

            // Walks backwards so that removing the entry at index does not shift entries not yet
            // visited.
            while (--index >= 0) {

                existing = activeRepaintList.get(index);

                switch (CanvasUtils.compareRect(existing.getX(), existing.getY(), existing.getWidth(), existing.getHeight(), x1, y1, width, height)) {

                    case CanvasUtils.RECT_EQUAL : // same rect
                    case CanvasUtils.RECT_INSIDE : // contains new rect
                        isInsideExisting = true;
                        break;

                    case CanvasUtils.RECT_INTERSECT :    // merge existing and new rect into their bounding box
                        activeRepaintList.remove(index);
                        // The existing entry, now removed, receives the bounding box. The loop
                        // continues with the grown rectangle, so earlier entries are tested
                        // against the union.
                        CanvasUtils.getBoundingBox(existing, x1, y1, width, height, existing);
                        x1      = existing.getX();
                        y1      = existing.getY();
                        width   = existing.getWidth();
                        height  = existing.getHeight();
                        break;

                    default:
                        break;

                }

                if (isInsideExisting)
                    break;
            }

            // Adds the possibly merged rectangle as a new entry.
            if (!isInsideExisting)
                activeRepaintList.add(new Rect2D.MutableRect2D(x1,  y1, width, height));
            
        } finally {
            repaintListMutex.unlock();
        }
        
    }

    public boolean hasDirtyRegions() {
        try {
            repaintListMutex.lock();
            return !activeRepaintList.isEmpty();
        } finally {
            repaintListMutex.unlock();
        }
    }
    
    public List<Rect2D.MutableRect2D> swapDirtyRegionList() {
        try {
            repaintListMutex.lock();
            final List<Rect2D.MutableRect2D> readOnlyList = activeRepaintList == repaintList1 ? readOnlyRepaintList1 : readOnlyRepaintList2;
            activeRepaintList = activeRepaintList == repaintList1 ? repaintList2 : repaintList1;
            activeRepaintList.clear();
            return readOnlyList;
        } finally {
            repaintListMutex.unlock();
        }
    }
}
