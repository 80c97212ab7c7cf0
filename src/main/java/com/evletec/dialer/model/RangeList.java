/*
 * ArrayList of AppInfo rows whose removeRange is widened to public access.
 */
package com.evletec.dialer.model;

import java.util.ArrayList;

public class RangeList extends ArrayList<AppInfo> {
    public RangeList() {
        super();
    }

    public void removeRange(int start, int end) {
        super.removeRange(start, end);
    }
}
