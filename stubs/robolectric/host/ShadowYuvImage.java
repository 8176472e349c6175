// Stand-in for the host's JPEG encoder behind android.graphics.YuvImage, which Robolectric lacks: compressToJpeg turns
// the NV21 or YUY2 frame into ARGB pixels and compresses them with Bitmap.compress (native graphics mode).
package host;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] yuv = image.getYuvData();
        int stride = image.getStrides()[0];
        boolean nv21 = image.getYuvFormat() == ImageFormat.NV21;
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                // NV21: a Y plane, then V,U pairs for each 2x2 block; YUY2: Y0,U,Y1,V for each 2 pixels
                int uv = nv21 ? stride * image.getHeight() + (y >> 1) * stride + (x & ~1) : y * stride + (x & ~1) * 2 + 1;
                int lum = (yuv[nv21 ? y * stride + x : y * stride + x * 2] & 0xff) - 16;
                int v = (yuv[nv21 ? uv : uv + 2] & 0xff) - 128;
                int u = (yuv[nv21 ? uv + 1 : uv] & 0xff) - 128;
                // BT.601 in 10-bit fixed point
                int l = 1192 * Math.max(lum, 0);
                int r = Math.min(Math.max(l + 1634 * v, 0), 262143);
                int g = Math.min(Math.max(l - 833 * v - 400 * u, 0), 262143);
                int b = Math.min(Math.max(l + 2066 * u, 0), 262143);
                argb[(y - rect.top) * rect.width() + x - rect.left] = 0xff000000 | (r << 6) & 0xff0000 | (g >> 2) & 0xff00 | (b >> 10) & 0xff;
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
