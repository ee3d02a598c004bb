package com.google.maps.android.quadtree;

import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A point quad tree representation
 *
 */
public class PointQuadTree<T extends PointQuadTree.Item> {

    // Maximum number of elements to store in a tree node.
    private static final int TREE_MAX_OBJECTS = 50;

    // Maximum number of recursive levels.
    private static final int TREE_MAX_LEVELS = 40;

    /**
     * Area this node covers; fixed at construction, so points are routed by it for as long as the
     * tree lives.
     */
    private final Bounds mBounds;

    private final int mDepth;

    private List<T> mItems;

    /**
     * Null while this node is a leaf. Once subdivide sets it, items live only in the children and
     * mItems stays null.
     */
    private List<PointQuadTree<T>> mChildren = null;

    /**
     * Items that implement this Item interface can be added to and removed from a {@link com.google.maps.android.quadtree.PointQuadTree}
     */
    public interface Item {
        public Point getPoint();
    }

    /**
     * Creates a new quad tree with specified bounds.
     *
     * @param left   left bounds
     * @param right  right bounds
     * @param top    top bounds
     * @param bottom bottom bounds
     */
    public PointQuadTree(double left, double right, double top, double bottom) {
        this(new Bounds(left, right, top, bottom));
    }

    /**
     * Creates a new quad tree with specified bounds and depth.
     *
     * @param left   left bounds
     * @param right  right bounds
     * @param top    top bounds
     * @param bottom bottom bounds
     * @param depth  current level of quad tree
     */
    private PointQuadTree(double left, double right, double top, double bottom, int depth) {
        this(new Bounds(left, right, top, bottom), depth);
    }

    /**
     * Creates new quad tree with specified bounds.
     *
     * @param bounds Bounds of this quadtree.
     */
    public PointQuadTree(Bounds bounds) {
        this(bounds, 0);
    }

    /**
     * Creates new quad tree with specified bounds and depth.
     *
     * @param bounds Bounds of this quad tree.
     * @param depth  parameter that represents current level in quad tree
     */
    private PointQuadTree(Bounds bounds, int depth) {
        mBounds = bounds;
        mDepth = depth;
    }

    /**
     * Insert item into quad tree.
     *
     * @param x    item position in x axis
     * @param y    item position in y axis
     * @param item item to insert
     */
    private void insertPoint(double x, double y, T item) {
        if (mChildren != null) {
            // Points exactly on midX or midY go to the higher-index child. These child indexes
            // must match the order children are added in subdivide, and removePoint must route the
            // same way.
            if (y < mBounds.midY) {
                if (x < mBounds.midX) {
                    mChildren.get(0).insertPoint(x, y, item);
                } else {
                    mChildren.get(1).insertPoint(x, y, item);
                }
            } else if (x < mBounds.midX) {
                mChildren.get(2).insertPoint(x, y, item);
            } else {
                mChildren.get(3).insertPoint(x, y, item);
            }
            return;
        }
        if (mItems == null) {
            mItems = new ArrayList<T>();
        }
        mItems.add(item);

        // A leaf splits on its 51st item. At depth 40 it never splits, so that leaf's list can
        // grow without limit, for example when many items share one point.
        if (mItems.size() > TREE_MAX_OBJECTS && mDepth < TREE_MAX_LEVELS) {
            subdivide();
        }
    }

    /**
     * Get all items in quad tree which are in bounds defined as parameter and insert it in collection
     *
     * @param searchBounds bounds that we want to search
     * @param results      collection of items we get from a given bounds.
     */
    private void searchInto(Bounds searchBounds, Collection<T> results) {
        // Prune: when this node's area misses the search area, nothing below it can match.
        if (!mBounds.intersects(searchBounds)) {
            return;
        }

        if (mChildren != null) {
            for (PointQuadTree<T> quad : mChildren) {
                quad.searchInto(searchBounds, results);
            }
        } else if (mItems != null) {
            // When the whole node lies inside the search area, every item matches, so the
            // per-point test is skipped.
            if (searchBounds.contains(mBounds)) {
                results.addAll(mItems);
            } else {
                for (T item : mItems) {
                    if (searchBounds.contains(item.getPoint())) {
                        results.add(item);
                    }
                }
            }
        }
    }

    /**
     * Splits the quadtree into four quadrants.
     */
    private void subdivide() {
        // The order here (top-left, top-right, bottom-left, bottom-right in min/mid terms) defines
        // child indexes 0 to 3, which insertPoint and removePoint rely on.
        mChildren = new ArrayList<PointQuadTree<T>>(4);
        mChildren.add(new PointQuadTree<T>(mBounds.minX, mBounds.midX, mBounds.minY, mBounds.midY, mDepth + 1));
        mChildren.add(new PointQuadTree<T>(mBounds.midX, mBounds.maxX, mBounds.minY, mBounds.midY, mDepth + 1));
        mChildren.add(new PointQuadTree<T>(mBounds.minX, mBounds.midX, mBounds.midY, mBounds.maxY, mDepth + 1));
        mChildren.add(new PointQuadTree<T>(mBounds.midX, mBounds.maxX, mBounds.midY, mBounds.maxY, mDepth + 1));

        // Detach the list before reinserting. mChildren is already set, so each insertPoint goes
        // to a child, and a child may split again if most items fall in one quadrant.
        List<T> items = mItems;
        mItems = null;
        for (T item : items) {
            insertPoint(item.getPoint().x, item.getPoint().y, item);
        }
    }

    /**
     * Remove item from quad tree.
     *
     * @param x    item x position
     * @param y    item y position
     * @param item item to remove
     * @return true if item was removed, else false
     */
    private boolean removePoint(double x, double y, T item) {
        boolean removed = false;
        // Routing uses the item's current point. If that point moved after add, the search reaches
        // a different leaf and returns false.
        if (mChildren != null) {
            if (y < mBounds.midY) {
                if (x < mBounds.midX) {
                    removed = mChildren.get(0).removePoint(x, y, item);
                } else {
                    removed = mChildren.get(1).removePoint(x, y, item);
                }
            } else if (x < mBounds.midX) {
                removed = mChildren.get(2).removePoint(x, y, item);
            } else {
                removed = mChildren.get(3).removePoint(x, y, item);
            }
        } else if (mItems != null) {
            // List.remove matches by equals and removes only the first equal entry.
            removed = mItems.remove(item);
        }
        return removed;
    }

    /**
     * Get all items in quad tree which are in bounds specified by parameter
     *
     * @param searchBounds bounds that we want to search
     * @return collection of items we get from a given bounds.
     */
    public Collection<T> search(final Bounds searchBounds) {
        final List<T> results = new ArrayList<T>();
        searchInto(searchBounds, results);
        return results;
    }

    /**
     * Clear quadTree
     */
    public void clear() {
        // Drops all subtrees. The root then holds an empty item list, or none.
        mChildren = null;
        if (mItems != null) {
            mItems.clear();
        }
    }

    /**
     * Add item to quadTree by defining it position and item.
     *
     * @param item item to add into quad tree
     */
    public void add(T item) {
        Point point = item.getPoint();
        // Items whose point is outside this tree's bounds are ignored without any signal.
        if (mBounds.contains(point.x, point.y)) {
            insertPoint(point.x, point.y, item);
        }
    }

    /**
     * Remove item from quad tree
     *
     * @param item item to remove
     * @return true if it is removing item, else false
     */
    public boolean remove(T item) {
        Point point = item.getPoint();
        if (mBounds.contains(point.x, point.y)) {
            return removePoint(point.x, point.y, item);
        } else {
            return false;
        }
    }
}
