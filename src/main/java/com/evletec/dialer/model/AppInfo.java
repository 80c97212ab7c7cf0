package com.evletec.dialer.model;

// One row of the RecInfo table: a call recording
public class AppInfo {
    int type;               // Call type in the last digit, 10 added for MP4
    String file;            // Full path of the recording
    int duration;           // Duration in milliseconds
    long date;              // Recording time
    long size;              // File size in bytes
    int lock;               // 1: locked, 0: unlocked
    int greFlag;            // 0x01: file name ends with ".gre", 0x00: Others
    int sampling;           // Sampling rate
    String number;          // Phone number
    boolean selected;       // Selected or not
    int side;               // Side of the row shown: 0 info, 1 player

    public AppInfo(int type, String file, int duration, long date,
                   long size, int lock, int sampling, String number) {

        this.type = type;
        this.file = file;
        this.duration = duration;
        this.date = date;
        this.size = size;
        this.lock = lock;
        // Computed from the name, so file must be non-null here.
        this.greFlag = hasGreSuffix(file);
        this.sampling = sampling;
        this.number = number;
        this.selected = false;
        this.side = 0;
    }

    /**
     * Checks only the text after the last dot. "com.x.gre" gives 0x01, while "gre", "com.gre.x"
     * and "com.x." give 0x00.
     */
    private int hasGreSuffix(String fileName) {
        int rc = 0x00;
        int pos = fileName.lastIndexOf('.');

        if (pos != -1) {
            if (fileName.substring(pos + 1, fileName.length()).equals("gre")) {
                rc = 0x01;
            }
        }

        return rc;
    }

    public int getType() {
        return type;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setFile(String file) {
        this.file = file;
        // Recomputed here so greFlag stays in step with the new name.
        this.greFlag = hasGreSuffix(file);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFile() {
        return file;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public int getDuration() {
        return duration;
    }

    public long getDate() {
        return date;
    }

    public long getSize() {
        return size;
    }

    public int getLock() {
        return lock;
    }

    public int getGreFlag() {
        return greFlag;
    }

    public int getSampling() {
        return sampling;
    }

    public String getNumber() {
        return number;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getSide() {
        return side;
    }
}
