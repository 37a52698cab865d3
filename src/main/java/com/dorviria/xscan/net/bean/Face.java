/*
 * Serializable bean linking a tracked face, by numeric trackId and string uniqueTrackId, to a list
 * of People entries; plain getters and setters with no checks, so peoples stays null until set.
 */
package com.dorviria.xscan.net.bean;

import java.io.Serializable;
import java.util.List;

public class Face implements Serializable {
    private int trackId;
    private String uniqueTrackId;
    private List<People> peoples;

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public String getUniqueTrackId() {
        return uniqueTrackId;
    }

    public void setUniqueTrackId(String uniqueTrackId) {
        this.uniqueTrackId = uniqueTrackId;
    }

    public List<People> getPeoples() {
        return peoples;
    }

    public void setPeoples(List<People> peoples) {
        this.peoples = peoples;
    }
}
