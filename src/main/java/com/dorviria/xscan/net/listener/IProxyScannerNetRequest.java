/*
 * Declares the hook through which a scanned face image and its feature string go to the user's own
 * service. The service's JSON reply comes back through IProxyScannerRequestNetResult.
 * IScannerResult then carries the preview image together with its recognised faces.
 */
package com.dorviria.xscan.net.listener;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.dorviria.xscan.bean.MNImage;
import com.dorviria.xscan.net.bean.Face;

import java.util.List;

/*===================================================
 *  The user needs to implement this interface
 *  to perform the request with their own service.
 *===================================================
 */
@Keep
public interface IProxyScannerNetRequest {
	/*===================================================
	 *  数据经过本次处理之后，都需要回调到最新的Scanner接口
	 *===================================================
	 */
	interface IScannerResult {

		void scannerResult(MNImage preview, List<Face> faces);
	}

	interface IProxyScannerRequestNetResult {
		void proxyRequestResult(String json);
	}

	void proxyRequest(String feature, @NonNull MNImage face, @NonNull IProxyScannerRequestNetResult netResult);
}
