// Stand-in for the support library's ActivityCompat, which is served only as an AAR that Maven
// can't put on a class path: the one member the SDK calls.
package android.support.v4.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
