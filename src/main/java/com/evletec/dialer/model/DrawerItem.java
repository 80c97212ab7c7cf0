package com.evletec.dialer.model;

/**
 * One drawer row: a title, an icon and an optional counter text.
 */
public class DrawerItem {
    private String title;
    private int iconRes;
    private String counter = null;

    public DrawerItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    // No counter unless one was given
    public boolean hasCounter() {
        return counter != null;
    }

    public String getCounter() {
        return counter;
    }
}
