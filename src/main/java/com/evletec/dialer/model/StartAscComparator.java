/*
 * Orders LogEntry objects by start time, earliest first, and equal times compare as 0.
 */
package com.evletec.dialer.model;

import java.util.Comparator;

class StartAscComparator implements Comparator {
    public int compare(Object lhs, Object rhs) {
        return compareStart((LogEntry) lhs, (LogEntry) rhs);
    }

    public int compareStart(LogEntry lhs, LogEntry rhs) {
        int rc;

        long ms1 = lhs.getStartTime();
        long ms2 = rhs.getStartTime();

        // Comparing explicitly avoids narrowing a long difference to int, which could overflow.
        if (ms1 > ms2) {
            rc = 1;
        } else if (ms1 < ms2) {
            rc = -1;
        } else {
            rc = 0;
        }

        return rc;
    }
}
