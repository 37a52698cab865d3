/*
 * Stores face features on disk as one Java-serialized MNFeature per file in the mn_faces
 * directory, named by the face's featureId plus the "_face" suffix. cache writes these files and
 * readCached lists every suffixed file to rebuild MNFace objects. remove deletes a file by name
 * and clear deletes by suffix. generateFeatureId keeps a rolling counter in preferences, and since
 * the id lives only in the file name, faces from readCached carry person ids and features but no
 * featureId.
 */
package com.dorviria.scan.cache;

import android.text.TextUtils;

import com.dorviria.xscan.bean.MNFace;
import com.dorviria.xscan.utils.FileUtil;
import com.dorviria.xscan.utils.MDir;
import com.dorviria.xscan.utils.PreferenceUtil;
import com.dorviria.xscan.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FeaturesCacheImpl implements IFeaturesCache {

	private static final String CACHE_FACE_END_WITH = "_face";

	@Override
	public int generateFeatureId() {
		int lastId = PreferenceUtil.get(PreferenceUtil.Keys.KEY_FEATURE_ID, 0);
		// Wraps within 0..65535: a stored 65535 gives (65535 + 1) % 65536 = 0, so ids repeat after
		// 65536 calls and an existing file name can be reused.
		int curId = (lastId + 1) % 65536;
		PreferenceUtil.put(PreferenceUtil.Keys.KEY_FEATURE_ID, curId);

		return curId;
	}

	@Override
	public boolean cache(MNFace face) {
		if (null == face) {
			return false;
		}

		boolean saveSuccess;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			File faceFile = FileUtil.getFile(MDir.mn_faces, face.featureId + CACHE_FACE_END_WITH);
			// An existing file is kept and then overwritten by the stream below, so caching the
			// same featureId twice replaces the earlier record.
			saveSuccess = faceFile.exists() || faceFile.createNewFile();
			if (!saveSuccess) {
				return false;
			}

			MNFeature feature = new MNFeature(face.personId, face.features, face.feas);

			fos = new FileOutputStream(faceFile);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(feature);

			saveSuccess = true;
		} catch (Exception e) {
			saveSuccess = false;
		} finally {
			Utils.closeStream(fos);
			Utils.closeStream(oos);
		}

		return saveSuccess;
	}

	@Override
	public boolean cache(List<MNFace> faces) {
		if (null == faces || faces.isEmpty()) {
			return false;
		}

		// Stops at the first face that fails, and faces before it stay written, so false does not
		// mean nothing was saved.
		for (MNFace face : faces) {
			boolean saveSuccess = cache(face);
			if (saveSuccess) {
				continue;
			}

			return false;
		}

		return true;
	}

	@SuppressWarnings("resource")
	@Override
	public List<MNFace> readCached() {
		List<MNFace> data = null;
		FileInputStream fins = null;
		ObjectInputStream ois = null;
		try {
			File facesDir = FileUtil.getDir(MDir.mn_faces);
			if (null == facesDir) {
				return null;
			}

			File[] files = facesDir.listFiles(new FileFilter());
			// A missing directory, no matching files or any read error below all yield null rather
			// than an empty list.
			if (null == files || files.length <= 0) {
				return null;
			}

			data = new ArrayList<MNFace>();

			for (File f : files) {
				// close the streams of the previous file before opening the next one
				Utils.closeStream(fins);
				Utils.closeStream(ois);
				fins = new FileInputStream(f);
				ois = new ObjectInputStream(fins);
				Object fo = ois.readObject();
				// Files holding some other object are skipped, but a file that cannot be
				// deserialized throws and discards every face read so far.
				if (null == fo || !(fo instanceof MNFeature)) {
					continue;
				}
				MNFeature fea = (MNFeature) fo;

				MNFace face = new MNFace();
				face.personId = fea.personId;
				face.feas = fea.feas;
				face.features = fea.features;

				data.add(face);
			}
		} catch (Exception e) {
			data = null;
		} finally {
			Utils.closeStream(fins);
			Utils.closeStream(ois);
		}

		return data;
	}

	@Override
	public boolean remove(MNFace face) {
		if (null == face) {
			return false;
		}

		File faceFile = FileUtil.getFile(MDir.mn_faces, face.featureId + CACHE_FACE_END_WITH);
		// False both when no such file exists and when deletion fails.
		return faceFile.isFile() && faceFile.delete();
	}

	@Override
	public boolean clear() {
		boolean success;
		try {
			File facesDir = FileUtil.getDir(MDir.mn_faces);
			if (null == facesDir) {
				// A missing directory or listing counts as already cleared.
				return true;
			}

			File[] files = facesDir.listFiles(new FileFilter());
			if (null == files) {
				return true;
			}

			for (File f : files) {
				if (!f.isFile()) {
					continue;
				}

				boolean canDel = f.delete();
				if (canDel) {
					continue;
				} else {
					// Returns on the first file that cannot be deleted, leaving earlier ones
					// removed and later ones in place.
					return false;
				}
			}

			success = true;
		} catch (Exception e) {
			success = true;
		} finally {
			System.gc();
		}

		return success;
	}

	private final class FileFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String filename) {
			if (!TextUtils.isEmpty(filename) && filename.endsWith(CACHE_FACE_END_WITH)) {
				return true;
			} else {
				return false;
			}
		}

	}
}
