package com.evletec.dialer.model;

// Class for each application
public class AppInfo {
    int uid;         // UID
    String packageName;     // Package name
    int versionCode;        // versionCode
    long installTime;       // Install time
    long updateTime;        // Last update time
    int category;           // Category
    int greFlag;            // 0x01: package name ends with ".gre", 0x00: Others
    int targetSdk;          // Target SDK level
    String label;           // Label
    boolean selected;       // Selected or not
    int rank;               // Rank

    public AppInfo(int uid, String packageName, int versionCode, long installTime,
                   long updateTime, int category, int targetSdk, String label) {

        this.uid = uid;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.installTime = installTime;
        this.updateTime = updateTime;
        this.category = category;
        // Computed from the name, so packageName must be non-null here.
        this.greFlag = hasGreSuffix(packageName);
        this.targetSdk = targetSdk;
        this.label = label;
        this.selected = false;
        this.rank = 0;
    }

    /**
     * Checks only the text after the last dot. "com.x.gre" gives 0x01, while "gre", "com.gre.x"
     * and "com.x." give 0x00.
     */
    private int hasGreSuffix(String packageName) {
        int rc = 0x00;
        int pos = packageName.lastIndexOf('.');

        if (pos != -1) {
            if (packageName.substring(pos + 1, packageName.length()).equals("gre")) {
                rc = 0x01;
            }
        }

        return rc;
    }

    public int getUid() {
        return uid;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
        // Recomputed here so greFlag stays in step with the new name.
        this.greFlag = hasGreSuffix(packageName);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public long getInstallTime() {
        return installTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getCategory() {
        return category;
    }

    public int getGreFlag() {
        return greFlag;
    }

    public int getTargetSdk() {
        return targetSdk;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getRank() {
        return rank;
    }
}
