/*
 * Serializable data holder for one tracked face: a numeric track id, a string track id and the
 * list of People entries attached to it.
 */
package com.dorviria.scan.net.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 人脸信息
 */
public class Face implements Serializable {

    private int  trackId;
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

    /**
     * Returns the stored list reference itself, which stays null until setPeoples is called.
     */
    public List<People> getPeoples() {
        return peoples;
    }

    public void setPeoples(List<People> peoples) {
        this.peoples = peoples;
    }
}
