package com.dorviria.scan.cache;

import com.dorviria.xscan.bean.MNFace;

import java.util.List;

/**
 * Persistent store for extracted face features, shared by registration and scanning.
 */
public interface IFeaturesCache {

	/**
	 * 生成特征ID标示
	 */
	public int generateFeatureId();

	/**
	 * 缓存人脸特征码.
	 * @return 是否缓存成功.
	 */
	public boolean cache(MNFace face);

	/**
	 * batch cache
	 * @return save all faces status
	 */
	public boolean cache(List<MNFace> faces);

	/**
	 * 获取所有已缓存的人脸.
	 */
	public List<MNFace> readCached();

	/**
	 * 删除某个指定的缓存.
	 * @param face 待删除的对象.
	 * @return 是否删除成功
	 */
	public boolean remove(MNFace face);

	/**
	 * 清楚所有缓存.
	 * @return 是否清除成功.
	 */
	public boolean clear();
}
