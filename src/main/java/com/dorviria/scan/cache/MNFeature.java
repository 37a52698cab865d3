/*
 * Serializable record written per face by FeaturesCacheImpl: person ids plus byte and float
 * feature arrays, with serialVersionUID fixed at 1.
 */
package com.dorviria.scan.cache;

import java.io.Serializable;
import java.util.List;

/**
 * 提取的人脸特征.
 */
public class MNFeature implements Serializable {
	private static final long serialVersionUID = 1L;
	public List<String> personId;	// 每一张人脸的id
	public byte[] features;
	public float[] feas;

	public MNFeature(List<String> personId, byte[] features, float[] feas) {
		this.personId = personId;
		this.features = features;
		this.feas = feas;
	}

}
