/*
 * Data bean for one state entry: an int id, a name and countryfid, which is held as a String
 * although id itself is an int; it has only getters and setters.
 */
package com.melsatra.smartkheti.starter.module;

public class State {
    private int id;
    private String name;
    private String countryfid;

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

    public String getCountryfid() {
        return countryfid;
    }

    public void setCountryfid(String countryfid) {
        this.countryfid = countryfid;
    }
}
