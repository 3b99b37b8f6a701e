// Stand-in for the maker's utilities (com.beldetia.alchemist.utils.collections), which can't be had.
package com.beldetia.alchemist.utils.collections;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;

/**
 * A list model that shows the elements of an unfiltered list that pass
 * {@link #check(Object)}.
 */
public abstract class AbstractFilteringListModel<T> extends AbstractListModel<T> {

    private static final long serialVersionUID = 1L;

    private final List<T> unfiltered = new ArrayList<T>();
    private final List<T> filtered = new ArrayList<T>();

    /** Whether the element is shown. */
    public abstract boolean check(T element);

    /** Checks each element again and shows those that pass. */
    public void filter() {
        int oldSize = filtered.size();
        filtered.clear();
        for (T element : unfiltered) {
            if (check(element)) {
                filtered.add(element);
            }
        }
        if (oldSize > 0) {
            fireIntervalRemoved(this, 0, oldSize - 1);
        }
        if (!filtered.isEmpty()) {
            fireIntervalAdded(this, 0, filtered.size() - 1);
        }
    }

    public void addElement(T element) {
        unfiltered.add(element);
        filter();
    }

    public int getUnfilteredSize() {
        return unfiltered.size();
    }

    public void removeUnfilteredElement(int index) {
        unfiltered.remove(index);
        filter();
    }

    @Override
    public int getSize() {
        return filtered.size();
    }

    @Override
    public T getElementAt(int index) {
        return filtered.get(index);
    }
}
