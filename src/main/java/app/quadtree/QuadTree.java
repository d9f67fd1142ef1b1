/*
 * Indexes items by their 2D position for rectangle queries. insert routes an item down to the leaf
 * whose quadrant holds its point, and query visits only nodes whose bounds meet the search
 * rectangle, returning the matches in a new list. Items live only in leaves. A leaf that exceeds
 * MAX_ITEMS splits into four children and passes its items down, unless it is already at
 * MAX_DEPTH.
 */
package app.quadtree;

import geometry.Point2;
import geometry.Rect2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QuadTree<T extends QuadTree.Item> {
    private static final int MAX_ITEMS = 50;
    /**
     * The depth cap stops endless splitting when more than 50 items share one point. A leaf at
     * depth 40 simply keeps growing.
     */
    private static final int MAX_DEPTH = 40;

    public interface Item {
        Point2 getPosition();
    }

    private final Rect2 bounds;
    private final int depth;
    /**
     * Null until a leaf gets its first item, and set back to null when the node splits.
     */
    private List<T> items;
    private List<QuadTree<T>> children = null;

    public QuadTree(double minX, double maxX, double minY, double maxY) {
        this(new Rect2(minX, maxX, minY, maxY));
    }

    public QuadTree(Rect2 bounds) {
        this(bounds, 0);
    }

    private QuadTree(double minX, double maxX, double minY, double maxY, int depth) {
        this(new Rect2(minX, maxX, minY, maxY), depth);
    }

    private QuadTree(Rect2 bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    public void insert(T item) {
        Point2 p = item.getPosition();
        // Points outside the root bounds are ignored; insert gives no signal that this happened.
        if (bounds.contains(p.x, p.y)) {
            addToNode(p.x, p.y, item);
        }
    }

    public void clear() {
        children = null;
        if (items != null) items.clear();
    }

    public Collection<T> query(Rect2 rect) {
        ArrayList<T> out = new ArrayList<>();
        collectInRect(rect, out);
        return out;
    }

    private void addToNode(double x, double y, T item) {
        if (children != null) {
            // children: 0 = low x/low y, 1 = high x/low y, 2 = low x/high y, 3 = high x/high y
            if (y < bounds.midY) {
                if (x < bounds.midX) {
                    children.get(0).addToNode(x, y, item);
                } else {
                    children.get(1).addToNode(x, y, item);
                }
            } else {
                if (x < bounds.midX) {
                    children.get(2).addToNode(x, y, item);
                } else {
                    children.get(3).addToNode(x, y, item);
                }
            }
            return;
        }

        if (items == null) {
            items = new ArrayList<>();
        }
        items.add(item);

        if (items.size() > MAX_ITEMS && depth < MAX_DEPTH) {
            split();
        }
    }

    private void collectInRect(Rect2 rect, Collection<T> out) {
        if (!bounds.intersects(rect)) return;

        if (children != null) {
            for (QuadTree<T> child : children) {
                child.collectInRect(rect, out);
            }
        } else if (items != null) {
            // When the query rectangle covers this leaf's whole bounds, every item is added
            // without testing its position.
            if (rect.containsRect(bounds)) {
                out.addAll(items);
            } else {
                for (T item : items) {
                    Point2 p = item.getPosition();
                    if (rect.contains(p)) out.add(item);
                }
            }
        }
    }

    // Divides this node into four quadrants and moves its items into them.
    private void split() {
        children = new ArrayList<>(4);
        children.add(new QuadTree<>(bounds.minX, bounds.midX, bounds.minY, bounds.midY, depth + 1));
        children.add(new QuadTree<>(bounds.midX, bounds.maxX, bounds.minY, bounds.midY, depth + 1));
        children.add(new QuadTree<>(bounds.minX, bounds.midX, bounds.midY, bounds.maxY, depth + 1));
        children.add(new QuadTree<>(bounds.midX, bounds.maxX, bounds.midY, bounds.maxY, depth + 1));

        // items is nulled after children is set, so each re-added item takes the routing branch. A
        // child that receives more than 50 items splits again in the same pass.
        List<T> list = items;
        items = null;
        for (T item : list) {
            addToNode(item.getPosition().x, item.getPosition().y, item);
        }
    }
}
