/*
 * Serializable data holder for one person entry: an id, a score as a double and a features value
 * kept as a string.
 */
package com.dorviria.scan.net.bean;

import java.io.Serializable;

public class People implements Serializable {

    private String personId;
    /**
     * The score is stored as given; no range is enforced.
     */
    private double score;

    private String features;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getFeatures() {
        return features;
    }

    public void setFeatures(String features) {
        this.features = features;
    }
}
