/*
 * Data bean for one taluka entry: an int id, a name and districtfid, which is held as a String
 * although id itself is an int; it has only getters and setters.
 */
package com.melsatra.smartkheti.starter.module;

public class Taluka {
    private int id;
    private String name;
    private String districtfid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistrictfid() {
        return districtfid;
    }

    public void setDistrictfid(String districtfid) {
        this.districtfid = districtfid;
    }
}
