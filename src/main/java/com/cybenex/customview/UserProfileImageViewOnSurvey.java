/*
 * Shows an avatar as text on a colored circle or rounded rectangle, replaced by a bitmap once a
 * URL is set, and always measured as a square sized from the device width. The constructor reads
 * the shape attribute, then initView stores the context and builds the paints, bounds and color
 * map. setNameAndImageUrl stores the text and URL and calls refresh, which colors the background,
 * rebuilds the placeholder, and either loads through ImageLoader or shows the placeholder.
 * onMeasure sets contentBounds to the square size; onDraw paints the background there and clips
 * the canvas to the shape before the image draws.
 */
package com.cybenex.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.cybenex.util.Utilities;

import java.util.Map;

import app.util.ImageLoader;
import images.BitmapUtils;

import com.bumptech.glide.request.target.CustomTarget;

import android.drawable.ids.DrawableIds;
import chat.ChatStrings;
import coreres.CustomStyleables;

public class UserProfileImageViewOnSurvey extends AppCompatImageView {
  public Paint borderPaint;
  public RectF contentBounds;
  public Path shapePath;
  public Drawable placeholderDrawable;
  public Paint backgroundPaint;
  public TextPaint textPaint;
  /**
   * 1 means rounded rectangle; any other value is drawn as a circle.
   */
  public int shape;
  public String imageUrl;
  /**
   * Holds the whole trimmed text passed to setNameAndImageUrl, and the placeholder draws all of
   * it.
   */
  public String name = ""; // by default name is set empty string
  /**
   * Color strings keyed by text; the "DEFAULT" entry is the fallback.
   */
  public Map<String, String> colorMap;
  /**
   * 2dp in pixels; used as the corner radius and as the inset of the background circle.
   */
  public int borderPadding;
  /**
   * A public field with no setter here; it must be assigned before refresh for the group icon path
   * to run.
   */
  public boolean showGroupIcon = false;
  /**
   * Kept so onMeasure can read the device width; it must be an Activity because onMeasure casts
   * it.
   */
  public Context context;

  public UserProfileImageViewOnSurvey(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(attrs);
    initView(context);
  }

  public static String getName(UserProfileImageViewOnSurvey userProfileImageView) {
    return userProfileImageView.name;
  }

  /**
   * Returns the background color for the name, or the default color.
   *
   * @return color string looked up in the color map
   */
  private String getBgColorAsPerName() {

    // Exactly two characters use the second one as the key ("AB" looks up "B"); any other length
    // uses the whole string. Missing keys or empty text fall back to "DEFAULT".
    String initialColor = "DEFAULT";

    if (name != null && name.length() > 0) {

      if (name.length() == 2) {

        char[] characters = name.toCharArray();
        if (colorMap.containsKey(String.valueOf(characters[1]))) {
          initialColor = colorMap.get(String.valueOf(characters[1]));
        } else {
          initialColor = colorMap.get(initialColor);
        }
      } else {
        if (colorMap.containsKey(name)) {
          initialColor = colorMap.get(name);
        } else {
          initialColor = colorMap.get(initialColor);
        }
      }
    } else {
      initialColor = colorMap.get(initialColor);
    }

    return initialColor;
  }

  public final void loadAttributes(AttributeSet attributeSet) {
    // Only the shape attribute is read from this styleable; a missing value, or anything other
    // than the rectangle string, gives a circle.
    TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attributeSet, CustomStyleables.UserProfileImageView, 0, 0);

    try {
      final String shapeStringValue = typedArray.getString(CustomStyleables.UserProfileImageView_avatar_shape);

      if (shapeStringValue == null) {
        shape = 0;
      } else {
        if (getContext().getString(ChatStrings.rectangle).equals(shapeStringValue)) {
          shape = 1;
        } else {
          shape = 0;
        }
      }

    } finally {
      // Recycled in finally, so the array is returned even if reading the attribute throws.
      typedArray.recycle();
    }
  }

  /**
   * Initializes the paints and the drawing bounds of the view.
   */
  public void initView(Context context) {
    this.context = context;

    // clipPath in onDraw is not supported on hardware-accelerated canvases below API 18, so API
    // 11–17 use a software layer.
    if (Build.VERSION.SDK_INT < 18 && Build.VERSION.SDK_INT >= 11) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    setScaleType(ScaleType.CENTER_CROP);

    contentBounds = new RectF();
    shapePath = new Path();

    colorMap = Utilities.GetInitialsColorHashMap();

    borderPadding = (int) (Utilities.dpToPx(2, getResources()));

    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setColor(Color.parseColor("#f1f1f1"));
    textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    // Initial size only; the placeholder sets the text size to one third of the canvas height on
    // each draw.
    textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    textPaint.setColor(Color.WHITE);

    borderPaint = new Paint();
    // A 5px gray stroke in raw pixels.
    borderPaint.setStrokeWidth(5);
    borderPaint.setColor(Color.parseColor("#D3D3D3"));
    borderPaint.setStyle(Paint.Style.STROKE);
  }

  public final void loadImage() {

    setImageDrawable(placeholderDrawable);  // Set the placeholder drawable until the profile image is present

    CustomTarget<Bitmap> simpleTarget = new CustomTarget<Bitmap>() {

      @Override
      public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        try {
          // The bitmap is shown as received; the clip in onDraw gives it its shape.
          setImageBitmap(BitmapUtils.convert(resource));
          setScaleType(ScaleType.CENTER_CROP);
        } catch (Exception e) {
          // Errors are logged and the placeholder stays.
          Utilities.Log(e);
        }
      }

      @Override
      public void onLoadStarted(Drawable errorDrawable) {
        super.onLoadStarted(errorDrawable);
      }

      // Left empty, so the shown bitmap is not removed when the request is cleared.
      @Override
      public void onLoadCleared(Drawable placeholder) {
      }
    };

    if (showGroupIcon) {
      // The group path passes this view and the group drawable id straight to the loader.
      ImageLoader.getInstance().loadInto(getContext(), imageUrl, this, DrawableIds.ic_group);
    } else {
      ImageLoader.getInstance().loadBitmap(getContext(), imageUrl, simpleTarget);
    }

  }

  public final void createPlaceholderDrawable() {
    // Rebuilt on each refresh; it reads the text, shape and paints at draw time.
    placeholderDrawable = new Drawable() {
      @Override
      public void draw(Canvas canvas) {
        int x = Math.round(canvas.getWidth() * 0.5f);
        int y = Math.round(canvas.getHeight() * 0.5f);

        if (!TextUtils.isEmpty(getName(UserProfileImageViewOnSurvey.this))) {
          // Integer division: a 90px canvas gives 30px text.
          textPaint.setTextSize(canvas.getHeight() / 3);

          Rect textBounds = new Rect();
          // The first character's bounds set the vertical centering, and the full string width
          // sets the horizontal centering.
          textPaint.getTextBounds(String.valueOf((getName(UserProfileImageViewOnSurvey.this))), 0, 1, textBounds);
          float textWidth = textPaint.measureText(String.valueOf(getName(UserProfileImageViewOnSurvey.this)));
          float textHeight = textBounds.height();

          if (shape == 1) {
            canvas.drawRoundRect(contentBounds, borderPadding, borderPadding, backgroundPaint);
          } else {
            // The radius is the larger of half the height and half the text width, and no ring is
            // drawn.
            canvas.drawCircle(x, y, (float) Math.max(canvas.getHeight() / 2, textWidth / 2), backgroundPaint);
          }

          // Baseline is the center plus half the glyph height.
          canvas.drawText(
              String.valueOf(getName(UserProfileImageViewOnSurvey.this)),
              canvas.getWidth() / 2f - textWidth / 2,
              canvas.getHeight() / 2f + textHeight / 2,
              textPaint
          );
        }
      }

      // Alpha and color filters are ignored, and the opacity is reported as unknown.
      @Override
      public void setAlpha(int alpha) {
      }

      @Override
      public void setColorFilter(ColorFilter colorFilter) {
      }

      @Override
      public int getOpacity() {
        return PixelFormat.UNKNOWN;
      }
    };
  }

  public void setNameAndImageUrl(String name, String imageUrl) {
    // validating passed name is valid ot not .
    if (!TextUtils.isEmpty(name)) {
      // Text longer than one character is trimmed; null or empty text becomes " ", which draws a
      // blank colored shape.
      name = name.length() > 1 ? name.trim() : name;
    } else {
      name = " ";
    }

    this.name = name;
    this.imageUrl = imageUrl;
    refresh();
  }

  public final void refresh() {

    backgroundPaint.setColor(Color.parseColor(getBgColorAsPerName()));// Create background color for View

    // Built after the color is set and before loadImage shows it.
    createPlaceholderDrawable();

    // A non-empty URL or the group flag starts a load; otherwise only the placeholder is shown.
    if (!TextUtils.isEmpty(this.imageUrl)) {
      loadImage();
    } else if (showGroupIcon) {
      loadImage();
    } else {
      setImageDrawable(placeholderDrawable);// Set the placeholder drawable until the profile image is present
      invalidate();
    }

  }

  @Override
  public void onDraw(final Canvas canvas) {
    // Start from an empty clip path on every draw
    shapePath.reset();

    if (shape == 1) {

      canvas.drawRoundRect(contentBounds, borderPadding, borderPadding, backgroundPaint);

      shapePath.addRoundRect(contentBounds, borderPadding, borderPadding, Path.Direction.CW);
    } else {
      // The fill is inset by borderPadding while the clip uses the full half-height, so a loaded
      // image can cover the ring between them.
      canvas.drawCircle(contentBounds.centerX(), contentBounds.centerY(), contentBounds.height() / 2 - borderPadding, backgroundPaint);

      shapePath.addCircle(contentBounds.centerX(), contentBounds.centerY(), contentBounds.height() / 2, Path.Direction.CW);
    }
    // The clip is set before super.onDraw, so the image draws only inside the shape.
    canvas.clipPath(shapePath);

    super.onDraw(canvas);
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    // Both super calls are overridden by setMeasuredDimension below; the final size ignores the
    // specs.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    //this method is used for square image
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    // 35% of the device width: a 1080px device gives a 378px square.
    int currScreenWidth = (int) (0.35000000000000003 * Utilities.GetDeviceWidth((Activity) context));

    setMeasuredDimension(currScreenWidth, currScreenWidth);

    // The bounds match the square, so onDraw and the placeholder use the same size.
    contentBounds.set(0, 0, currScreenWidth, currScreenWidth);
  }
}
