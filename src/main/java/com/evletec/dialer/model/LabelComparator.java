package com.evletec.dialer.model;

import java.util.Comparator;

// Ordering object to sort in ascending lexical order of labels
class LabelComparator implements Comparator {
    public int compare(Object lhs, Object rhs) {
        return compareLabels((ItemGroup) lhs, (ItemGroup) rhs);
    }

    /**
     * Both labels must be non-null, or compareTo throws.
     */
    public int compareLabels(ItemGroup lhs, ItemGroup rhs) {
        // Label can be null but null should not be appeared
        return lhs.getLabel().compareTo(rhs.getLabel());
    }
}
