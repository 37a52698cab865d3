/*
 * Parses the service's JSON replies into guid lists, a person id, and Face objects with their
 * matched People. Each parser returns null for empty input, malformed JSON or a missing data node.
 * The opt accessors turn absent fields into defaults (empty string, 0, NaN) rather than errors.
 * parseFaces hands each face's people array to parsePeoples.
 */
package com.dorviria.xscan.utils;

import android.text.TextUtils;

import com.dorviria.xscan.net.bean.Face;
import com.dorviria.xscan.net.bean.People;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	private static final String DATA = "data";
	private static final String GUID = "guid";
	private static final String FEATUREID = "FEATUREID";
	private static final String PEOPLE = "people";
	private static final String PERSONID = "personId";
	private static final String SCORE = "score";
	private static final String RES = "res";
	private static final String TRACKID = "trackId";
	private static final String UNIQUETRACKID = "uniqueTrackId";
	private static final String FEATURES = "features";

	/**
	 * Expects {"data":[{"guid":...}]}. Entries that are not objects are skipped, and an object
	 * without guid adds an empty string, so there is one item per object.
	 */
	public static List<String> parseGuid(String result) {
		if (TextUtils.isEmpty(result)) return null;
		try {
			JSONObject obj = new JSONObject(result);
			JSONArray jData = obj.optJSONArray(DATA);
			if (jData == null || jData.length() <= 0) return null;
			int len = jData.length();
			List<String> guid = new ArrayList<>(len);
			for (int i = 0; i < len; i++) {
				JSONObject object = jData.optJSONObject(i);
				if (object != null) {
					String id = object.optString(GUID);
					guid.add(id);
				}
			}
			return guid;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Reads the nested data.data value, as in {"data":{"data":"..."}}; a missing inner key gives
	 * an empty string, not null.
	 */
	public static String parsePersonId(String result) {
		if (TextUtils.isEmpty(result)) return null;
		try {
			JSONObject object = new JSONObject(result);
			JSONObject jsonData = object.optJSONObject(DATA);
			if (jsonData == null) return null;
			return jsonData.optString(DATA);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Expects {"data":{"res":[{"trackId":..,"uniqueTrackId":..,"people":[..]}]}}; a missing or
	 * empty res gives null, not an empty list.
	 */
	public static List<Face> parseFaces(String result) {
		if (TextUtils.isEmpty(result)) return null;
		try {
			JSONObject object = new JSONObject(result);
			JSONObject jData = object.optJSONObject(DATA);
			if (jData == null) return null;
			JSONArray res = jData.optJSONArray(RES);
			if (res == null || res.length() <= 0) return null;
			int len = res.length();
			List<Face> faces = new ArrayList<>(len);
			for (int i = 0; i < len; i++) {
				JSONObject jFace = res.optJSONObject(i);
				if (jFace != null) {
					Face face = new Face();
					face.setTrackId(jFace.optInt(TRACKID));
					face.setUniqueTrackId(jFace.optString(UNIQUETRACKID));
					face.setPeoples(parsePeoples(jFace.optJSONArray(PEOPLE)));
					faces.add(face);
				}
			}
			return faces;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * A null array gives null, so a face without people keeps null peoples, while an empty array
	 * gives an empty list; a missing score becomes NaN.
	 */
	public static List<People> parsePeoples(JSONArray jPeoples) {
		if (jPeoples == null) return null;
		int len = jPeoples.length();
		List<People> peoples = new ArrayList<>(len);
		for (int j = 0; j < len; j++) {
			JSONObject jPeople = jPeoples.optJSONObject(j);
			if (jPeople != null) {
				People p = new People();
				p.setPersonId(jPeople.optString(PERSONID));
				p.setScore(jPeople.optDouble(SCORE));
				p.setFeatures(jPeople.optString(FEATURES));
				peoples.add(p);
			}
		}
		return peoples;
	}


}
