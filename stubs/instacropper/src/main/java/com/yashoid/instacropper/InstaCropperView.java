// Stand-in for InstaCropperView (com.yashoid:instacropper), because it is not served here.
// Shows the picture from setImageUri, limited to the centre area whose width/height ratio lies within the
// limits (4:5 to 1.91:1 by default); crop() cuts that area out and scales it to the size specs.
package com.yashoid.instacropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike the library's view, which lets the user drag and pinch to choose the crop area, this one
 * handles no touch, so crop() always cuts out the same fixed centre area that onDraw shows.
 */
public class InstaCropperView extends View {
    private static final int MAX_DECODE_SIZE = 4096;
    private final float minRatio = 4f / 5f, maxRatio = 1.91f;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public InstaCropperView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setImageUri(Uri uri) {
        bitmap = null;
        if (uri != null) {
            try {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) { BitmapFactory.decodeStream(in, null, o); }
                o.inJustDecodeBounds = false;
                o.inSampleSize = 1;
                while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > MAX_DECODE_SIZE) o.inSampleSize *= 2;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) { bitmap = BitmapFactory.decodeStream(in, null, o); }
            } catch (IOException | RuntimeException e) {
                Log.e("InstaCropperView", "can't load " + uri, e);
            }
        }
        invalidate();
    }

    /** Crops the shown area; the callback gets the bitmap on the main thread (nothing happens without a picture). */
    public void crop(int widthSpec, int heightSpec, final BitmapCallback callback) {
        if (bitmap == null) return;
        Rect r = cropRect();
        int w = size(widthSpec, r.width()), h = size(heightSpec, r.height());
        float scale = Math.min(w / (float) r.width(), h / (float) r.height());
        int ow = Math.max(1, Math.round(r.width() * scale)), oh = Math.max(1, Math.round(r.height() * scale));
        Bitmap out = Bitmap.createBitmap(ow, oh, Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, r, new Rect(0, 0, ow, oh), paint);
        final Bitmap result = out;
        new Handler(Looper.getMainLooper()).post(() -> callback.onBitmapReady(result));
    }

    private static int size(int spec, int natural) {
        int s = MeasureSpec.getSize(spec);
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.EXACTLY: return s;
            case MeasureSpec.AT_MOST: return Math.min(s, natural);
            default: return natural;
        }
    }

    /** The centre area of the picture with its ratio brought within the limits. */
    private Rect cropRect() {
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float ratio = Math.max(minRatio, Math.min(maxRatio, bw / (float) bh));
        int cw = bw, ch = Math.round(bw / ratio);
        if (ch > bh) { ch = bh; cw = Math.round(bh * ratio); }
        int left = (bw - cw) / 2, top = (bh - ch) / 2;
        return new Rect(left, top, left + cw, top + ch);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        Rect r = cropRect();
        float scale = Math.min(getWidth() / (float) r.width(), getHeight() / (float) r.height());
        float dw = r.width() * scale, dh = r.height() * scale, l = (getWidth() - dw) / 2, t = (getHeight() - dh) / 2;
        canvas.drawBitmap(bitmap, r, new RectF(l, t, l + dw, t + dh), paint);
    }
}
