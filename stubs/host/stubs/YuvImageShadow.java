// Stand-in for the host's JPEG step: Robolectric's YuvImage.compressToJpeg returns false in its
// native graphics mode, so this shadow (registered in robolectric.properties) turns the NV21
// frame into a bitmap and compresses that.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class YuvImageShadow {

    @RealObject
    private YuvImage realImage;

    @Implementation
    public boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        // Unlike Android's YuvImage, which honours the image's strides and format and throws on a
        // rect outside the image, this shadow reads any image as NV21 with width-byte rows and
        // never checks the rect.
        byte[] yuv = realImage.getYuvData();
        int width = realImage.getWidth(), height = realImage.getHeight();
        int[] colors = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int luma = yuv[y * width + x] & 0xFF;
                int chroma = width * height + (y / 2) * width + (x & ~1);
                int v = (yuv[chroma] & 0xFF) - 128, u = (yuv[chroma + 1] & 0xFF) - 128;
                int r = clamp(luma + 1.402f * v), g = clamp(luma - 0.344f * u - 0.714f * v), b = clamp(luma + 1.772f * u);
                colors[(y - rect.top) * rect.width() + x - rect.left] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
