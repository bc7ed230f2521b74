/*
 * Room entity holding a package name with a packagetips text beside it. Because autoGenerate is
 * set, Room assigns id on insert to rows that leave it at 0.
 */
package com.bradarix.privacy.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class PackageTable {
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String packagename;
    private String packagetips;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getPackagetips() {
        return packagetips;
    }

    public void setPackagetips(String packagetips) {
        this.packagetips = packagetips;
    }
}
