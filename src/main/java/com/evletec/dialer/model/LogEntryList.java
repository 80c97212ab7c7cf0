package com.evletec.dialer.model;

import java.util.ArrayList;
import java.util.Collections;

// List of LogEntry that can be sorted and range-deleted
public class LogEntryList extends ArrayList<LogEntry> {
    public void sortByStartAsc() {
        Collections.sort(this, new StartAscComparator());
    }

    public void sortByStartDesc() {
        Collections.sort(this, new StartDescComparator());
    }

    // Make it public
    @Override
    public void removeRange(int start, int end) {
        super.removeRange(start, end);
    }
}
