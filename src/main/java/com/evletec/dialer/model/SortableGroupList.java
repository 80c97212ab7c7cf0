package com.evletec.dialer.model;

import java.util.ArrayList;
import java.util.Collections;

// Class of ArrayList that has ItemGroup instances inside
public class SortableGroupList extends ArrayList<ItemGroup> {
    public SortableGroupList() {
        super();
    }

    // Sort by label in ascending lexical order
    public void sortByLabel() {
        Collections.sort(this, new LabelComparator());
    }

    // Sort by hit count at the score index in descending order
    public void sortByScore() {
        Collections.sort(this, new ScoreComparator());
    }

    /**
     * Exposes the protected ArrayList method. Removes indexes start to end-1, so (1,3) removes
     * indexes 1 and 2.
     */
    public void removeRange(int start, int end) {
        super.removeRange(start, end);
    }
}
