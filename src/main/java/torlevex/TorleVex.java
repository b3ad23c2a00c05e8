/*
 * Holds a bitmap together with its index, cached pixel size, scale and x/y offsets, and provides
 * static helpers that turn drawable resources into bitmaps. loadBitmap decodes raster drawables
 * directly and rasterizes vector drawables through vectorToBitmap. createCropMarkers uses it to
 * build a two-item list, index 0 with the left icon and index 1 with the right icon, and
 * getFirstWidth and getFirstHeight read the size of that list's first entry.
 */
package torlevex;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import java.util.List;
import java.util.Vector;

import app.res.DrawableRes;

public class TorleVex {
    public Bitmap bitmap;
    public int index;
    /**
     * width and height change only through setBitmap, which copies them from the bitmap.
     */
    public int width;
    public int height;
    public float scale;
    public float offsetX = 0f;
    public float offsetY = 0f;

    public TorleVex() {}


    public Bitmap getBitmap() {
        return bitmap;
    }

    public final int getHeight() {
        return height;
    }

    public int getIndex() {
        return index;
    }

    public float getScale() {
        return scale;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public int getWidth() { return width; }

    /**
     * The bitmap must be non-null, since its size is read immediately.
     */
    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public static Bitmap loadBitmap(Context context, int drawableId) {
        Bitmap result;
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableId);
        if (drawable instanceof BitmapDrawable) {
            // Decodes the resource again with BitmapFactory rather than reusing the drawable just
            // loaded.
            result = BitmapFactory.decodeResource(context.getResources(), drawableId);
        } else if (drawable instanceof VectorDrawable) {
            VectorDrawable vd = (VectorDrawable) drawable;
            result = vectorToBitmap(vd);

        } else {
            // Any other drawable type, such as a shape or layer drawable, is rejected.
            throw new IllegalArgumentException("unsupported drawable type");
        }
        return result;
    }

    @TargetApi(21)
    public static Bitmap vectorToBitmap(VectorDrawable vector) {
        // The bitmap takes the vector's intrinsic size, so a 24 by 24 pixel vector yields a 24 by
        // 24 bitmap; setting the bounds to the canvas size makes the vector fill it.
        Bitmap bitmap = Bitmap.createBitmap(vector.getIntrinsicWidth(),
                vector.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        vector.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vector.draw(canvas);
        return bitmap;
    }

    public static int getFirstHeight(List<TorleVex> mTorleVexList) {
        // The list must hold at least one entry, otherwise get(0) throws.
        return mTorleVexList.get(0).getHeight();
    }

    public static int getFirstWidth(List<TorleVex> mTorleVexList) {
        return mTorleVexList.get(0).getWidth();
    }


    public static List<TorleVex> createCropMarkers(Context context, Resources res) {
        List<TorleVex> retValue = new Vector<>();

        for(int i = 0; i < 2; i++) {
            TorleVex m = new TorleVex();
            m.setIndex(i);
            if (i == 0)
                m.setBitmap(TorleVex.loadBitmap(context, DrawableRes.ic_torlevex_left_icon));
            else
                m.setBitmap(TorleVex.loadBitmap(context, DrawableRes.ic_torlevex_right_icon));
            retValue.add(m);
        }
        return retValue;
    }
}
