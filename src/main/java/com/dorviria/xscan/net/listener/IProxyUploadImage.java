/*
 * Lets the user's service upload a list of image files and report its JSON reply back through
 * IProxyUploadImageNetResult.
 */
package com.dorviria.xscan.net.listener;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.dorviria.xscan.utils.keepflag.KeepAllFlagInterface;

import java.io.File;
import java.util.List;

@Keep
public interface IProxyUploadImage extends KeepAllFlagInterface {
	void proxyUploadImage(List<File> file, @NonNull IProxyUploadImageNetResult netResult);

	interface IProxyUploadImageNetResult extends KeepAllFlagInterface {
		void proxyUploadImageResult(String json);
	}
}
