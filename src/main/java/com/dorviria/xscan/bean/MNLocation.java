/*
 * Latitude and longitude pair captured when the object is built, from the Location singleton
 * reached through the context kept by MAppContext, which MNScanner.init initializes. generateJson
 * turns it into a lat and lng object, and the image encoders embed these values in their messages.
 */
package com.dorviria.xscan.bean;

import android.content.Context;
import android.support.annotation.Keep;

import com.dorviria.xscan.app.MAppContext;
import com.dorviria.xscan.utils.Location;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class MNLocation implements Serializable {
    private static final long serialVersionUID = 4L;

    public float latitude;
    public float longitude;

    public MNLocation() {
        Context appContext =  MAppContext.getContext();
        Location.Loc loc =  Location.getInstance(appContext).getLocation();
        latitude = loc.lat;
        longitude = loc.lng;
    }


    /**
     * Returns null for a null location; otherwise it returns an object holding exactly the lat and
     * lng keys.
     */
    public static JSONObject generateJson(MNLocation location) throws JSONException {
        if(location == null){
            return null;
        }
        JSONObject jobj = new JSONObject();

        jobj.put("lat", location.latitude);
        jobj.put("lng", location.longitude);
        return jobj;
    }
}
