/*
 * Holds a district's numeric id, its name and a statefid value, each read and written through a
 * getter and setter.
 */
package com.melsatra.smartkheti.starter.module;

public class District {
    private int id;
    private String name;
    /**
     * Kept as a String, unlike the int id.
     */
    private String statefid;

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

    public String getStatefid() {
        return statefid;
    }

    public void setStatefid(String statefid) {
        this.statefid = statefid;
    }
}
