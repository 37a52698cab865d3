/*
 * Serializable bean for one person entry holding a string id, a double score and a features
 * string; plain accessors only, so score defaults to 0.0 and the strings to null.
 */
package com.dorviria.xscan.net.bean;

import java.io.Serializable;

public class People implements Serializable {
    private String personId;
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
