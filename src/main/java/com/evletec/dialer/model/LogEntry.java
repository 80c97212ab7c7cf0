/*
 * Holds one call history entry: the number, type, start and end times in milliseconds, a state, a
 * note, flags and a mark. The default constructor uses -1 for an unset type, times and state, and
 * both constructors leave state at -1 until setState is called.
 */
package com.evletec.dialer.model;

// Class for each call history entry
public class LogEntry {
    private String number;  // Number
    private int type;       // Type
    private long startTime; // Start time in millisec
    private long endTime;   // End time in millisec
    private int state;      // State
    private String note;    // Note for this entry
    private int flags;      // Misc. flags
    /**
     * Package-private, so other classes in this package can read or set it without the accessors.
     */
    int mark;               // Mark flag

    public LogEntry() {
        this.number = null;
        this.type = -1;
        this.startTime = -1;
        this.endTime = -1;
        this.state = -1;
        this.note = null;
        // Unlike the other fields, flags does not start empty but with the low bit set.
        this.flags = 0x0001;
        this.mark = 0; // Not marked
    }

    /**
     * The note and flags are supplied here, while the mark starts unmarked.
     */
    public LogEntry(String number, int type, long start, long end, String note, int flags) {
        this.number = number;
        this.type = type;
        this.startTime = start;
        this.endTime = end;
        this.state = -1;
        this.note = note;
        this.flags = flags;
        this.mark = 0;
    }

    public String getNumber() {
        return number;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getType() {
        return type;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the same value as getEndTime.
     */
    public long getEndMillis() {
        return endTime;
    }

    public int getState() {
        return state;
    }

    public String getNote() {
        return note;
    }

    public int getFlags() {
        return flags;
    }

    public int getMark() {
        return mark;
    }
}
