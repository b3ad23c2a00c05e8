/*
 * Shows a user's avatar as text drawn on a colored circle or rounded rectangle, and replaces it
 * with a bitmap when a URL is set or the group icon is requested. The constructor reads the shape
 * and border attributes, then initView builds the paints, bounds and color map. Both setters store
 * the text and URL and call refresh. refresh colors backgroundPaint from the map, rebuilds the
 * placeholder drawable, and then either starts a load through ImageLoader or shows the
 * placeholder. onMeasure fills contentBounds, which onDraw and the placeholder share; onDraw
 * paints the background and clips the canvas to the shape before the image draws.
 */
package com.cybenex.customview;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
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

import com.bumptech.glide.request.target.CustomTarget;

import app.res.ColorIds;
import coreres.CustomStyleables;
import chat.ChatStrings;
import android.drawable.ids.DrawableIds;

import androidx.core.content.ContextCompat;

import images.BitmapUtils;
import app.util.ImageLoader;

/**
 * Image view that shows a user's picture, or the user's initials drawn on a colored shape
 * while no picture is shown.
 */
@SuppressWarnings("RedundantCast")
public class UserProfileImageView extends AppCompatImageView {
  /**
   * Corner radius of the rounded rectangle, and the inset taken from the circle radius in onDraw;
   * set to 4dp in initView.
   */
  public int borderPadding;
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
  /**
   * Despite its name, this holds the whole trimmed text given to the setters, and the placeholder
   * draws all of it.
   */
  public String imageUrl, initials = ""; // by default initials is set empty string
  /**
   * Maps a text key to a color string for Color.parseColor; the "DEFAULT" entry is the fallback
   * for any key not found.
   */
  public Map<String, String> initialsColors;
  public boolean hasBorder;
  /**
   * When true, refresh loads even with an empty URL, and loadImage uses loadInto with the group
   * drawable instead of the bitmap target.
   */
  public boolean showGroupIcon = false;

  /**
   * Attributes are read before initView builds the paints; the setters must run after construction
   * because refresh needs backgroundPaint.
   */
  public UserProfileImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    loadAttributes(attrs);
    initView(context);
  }

  /**
   * Delegates to createCircularBitmap, which adds the white ring.
   */
  public static Bitmap toCircularBitmap(Bitmap source, Context context) {
    return createCircularBitmap(source, context);
  }

  /**
   * Static accessor that the anonymous placeholder drawable uses to read the current text.
   */
  public static String getInitials(UserProfileImageView userProfileImageView) {
    return userProfileImageView.initials;
  }

  public static Paint getBorderPaint(UserProfileImageView userProfileImageView) {
    return userProfileImageView.borderPaint;
  }

  /**
   * Output is 8px wider and taller than the source, so the 3px ring fits inside the 4px margin.
   * The radius is half the smaller side: a 100x60 source gives a 108x68 output with radius 30,
   * centered at (54,34).
   */
  public static Bitmap createCircularBitmap(final Bitmap bitmap, Context context) {
    int height = bitmap.getHeight(), width = bitmap.getWidth();
    int radius = Math.min(height / 2, width / 2);
    Bitmap output = Bitmap.createBitmap(width + 8, height + 8, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);
    final Paint paint = new Paint();
    paint.setAntiAlias(true);

    canvas.drawARGB(0, 0, 0, 0);

    paint.setStyle(Paint.Style.FILL);

    canvas.drawCircle(width / 2 + 4, height / 2 + 4, radius, paint);

    // SRC_IN keeps bitmap pixels only where the filled circle was drawn, so everything outside the
    // circle stays transparent.
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, 4, 4, paint);

    // The transfer mode is cleared so the white stroke draws over the masked image as normal
    // paint.
    paint.setXfermode(null);
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(ContextCompat.getColor(context, ColorIds.white));
    paint.setStrokeWidth(3);
    canvas.drawCircle(width / 2 + 4, height / 2 + 4, radius, paint);

    return output;
  }

  /**
   * Returns the background color for the initials, or the default color.
   *
   * @return color string looked up in the initials color map
   */
  private String getBgColorAsPerName() {
    // Picks the lookup key from the text: exactly two characters use the second one ("AB" looks up
    // "B"), and any other length uses the whole string ("A" or "Alice"). A missing key or empty
    // text falls back to the "DEFAULT" entry.
    String initialColor = "DEFAULT";

    if (initials != null && initials.length() > 0) {

      if (initials.length() == 2) {

        char[] characters = initials.toCharArray();
        if (initialsColors.containsKey(String.valueOf(characters[1]))) {
          initialColor = initialsColors.get(String.valueOf(characters[1]));
        } else {
          initialColor = initialsColors.get(initialColor);
        }
      } else {
        if (initialsColors.containsKey(initials)) {
          initialColor = initialsColors.get(initials);

        } else {
          initialColor = initialsColors.get(initialColor);

        }
      }
    } else {
      initialColor = initialsColors.get(initialColor);

    }
    return initialColor;
  }

  public final void loadAttributes(AttributeSet attributeSet) {

    // Uses the same styleable for the shape and border attributes.
    TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, CustomStyleables.UserProfileImageView);

    try {
      final String shapeStringValue = typedArray.getString(CustomStyleables.UserProfileImageView_avatar_shape);
      hasBorder = typedArray.getBoolean(CustomStyleables.UserProfileImageView_border, false);

      // A missing attribute, or any value other than the rectangle string, gives a circle.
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
      // Recycled in finally, so the array is returned even if reading an attribute throws.
      typedArray.recycle();
    }
  }

  public int getShape() {
    return this.shape;
  }

  /**
   * Initializes the paints and the drawing bounds of the view.
   */
  public void initView(Context context) {

    // clipPath in onDraw is not supported on hardware-accelerated canvases below API 18, so API
    // 11–17 fall back to a software layer.
    if (Build.VERSION.SDK_INT < 18 && Build.VERSION.SDK_INT >= 11) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    setScaleType(ScaleType.CENTER_CROP);

    contentBounds = new RectF();
    shapePath = new Path();

    initialsColors = Utilities.GetInitialsColorHashMap();

    // Pixel padding truncated to int; it is reused as both the corner radius and the circle inset.
    borderPadding = (int) (Utilities.dpToPx(4, getResources()));

    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setColor(Color.parseColor("#f1f1f1"));
    textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    // Initial 12sp size; the placeholder overrides it with one third of the canvas height on each
    // draw.
    textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    textPaint.setColor(Color.WHITE);

    borderPaint = new Paint();
    borderPaint.setColor(Color.parseColor("#ffffff"));
    // A 2dp stroke truncated to whole pixels; the placeholder's outer ring and onDraw's circle
    // outline both use it.
    borderPaint.setStrokeWidth((int) (Utilities.dpToPx(2, getResources())));
    borderPaint.setStyle(Paint.Style.STROKE);
  }

  public final void loadImage() {

    // The placeholder shows the initials while the request is pending, and it stays if the request
    // fails.
    setImageDrawable(placeholderDrawable);

    CustomTarget<Bitmap> simpleTarget = new CustomTarget<Bitmap>() {

      @Override
      public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        try {
          // With a border, the bitmap first gets the transparent margin and white ring; otherwise
          // the raw resource is used.
          RoundedBitmapDrawable circularBitmapDrawable = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(getResources(), hasBorder ? toCircularBitmap(resource, getContext()) : resource);
          circularBitmapDrawable.setCircular(true);
          setImageBitmap(BitmapUtils.convert((circularBitmapDrawable.getBitmap())));
          setScaleType(ScaleType.CENTER_CROP);
        } catch (Exception e) {
          // Exceptions are logged and the view keeps whatever drawable it had, normally the
          // placeholder.
          Utilities.Log(e);
        }
      }

      @Override
      public void onLoadStarted(Drawable errorDrawable) {
        super.onLoadStarted(errorDrawable);
      }

      @Override
      public void onLoadFailed(Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // A failure is only logged, so the placeholder set above stays visible.
        Utilities.e("UserImageFailed", "Failed");
      }

      // Left empty, so the shown bitmap is not removed when the request is cleared.
      @Override
      public void onLoadCleared(Drawable placeholder) {
      }
    };

    if (showGroupIcon) {
      // The group path hands this view and the group drawable id to the loader instead of using
      // the bitmap target.
      ImageLoader.getInstance().loadInto(getContext(), imageUrl, this, DrawableIds.ic_group);
    } else {
      ImageLoader.getInstance().loadBitmap(getContext(), imageUrl, simpleTarget);
    }

  }

  public final void createPlaceholderDrawable() {

    // Rebuilt on each refresh; it reads the text, shape, hasBorder and paints at draw time, so
    // later changes to them show on the next draw.
    placeholderDrawable = new Drawable() {
      @Override
      public void draw(Canvas canvas) {
        int x = Math.round(canvas.getWidth() * 0.5f);
        int y = Math.round(canvas.getHeight() * 0.5f);

        // The setters turn empty text into " ", which still passes this check and draws a blank
        // colored shape.
        if (!TextUtils.isEmpty(getInitials(UserProfileImageView.this))) {
          // Integer division: a 90px canvas gives 30px text.
          textPaint.setTextSize(canvas.getHeight() / 3);

          Rect textBounds = new Rect();
          // Only the first character's bounds give the height used for vertical centering, while
          // measureText uses the full string width for horizontal centering.
          textPaint.getTextBounds(String.valueOf((getInitials(UserProfileImageView.this))), 0, 1, textBounds);
          float textWidth = textPaint.measureText(String.valueOf(getInitials(UserProfileImageView.this)));
          float textHeight = textBounds.height();

          // The rounded rectangle uses contentBounds from onMeasure rather than the canvas size.
          if (shape == 1) {
            canvas.drawRoundRect(contentBounds, borderPadding, borderPadding, backgroundPaint);
          } else {
            // The circle radius is the larger of half the height and half the text width, so wide
            // text still sits on the fill.
            if (hasBorder) {
              // Creates an outer border
              canvas.drawCircle(x, y, (float) Math.max(canvas.getHeight() / 2, textWidth / 2), getBorderPaint(UserProfileImageView.this));
              // A 100px canvas gives a 50px stroked ring and a fill radius of about 47.6, leaving
              // a gap where the border color shows.
              canvas.drawCircle(x, y, (float) Math.max(canvas.getHeight() / 2.1, textWidth / 2.1), backgroundPaint);
            } else {
              canvas.drawCircle(x, y, (float) Math.max(canvas.getHeight() / 2.0, textWidth / 2.0), backgroundPaint);
            }
          }

          // The baseline is the center plus half the glyph height, so the glyph sits centered
          // vertically.
          canvas.drawText(
              String.valueOf(getInitials(UserProfileImageView.this)),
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

  /**
   * Text longer than one character is trimmed. Null or empty text becomes a single space, so the
   * color lookup falls back to the default entry.
   */
  public void setNameAndImageUrl(String name, String imageUrl) {
    // validating passed name is valid ot not .
    if (!TextUtils.isEmpty(name)) {
      name = name.length() > 1 ? name.trim() : name;
    } else {
      name = " ";
    }

    this.initials = name;
    this.imageUrl = imageUrl;
    refresh();
  }

  public void setNameImageUrlAndGroupIcon(String name, String imageUrl , boolean showGroupIcon){
    // The group flag is set before refresh so the refresh sees it.
    this.showGroupIcon = showGroupIcon;
    // validating passed name is valid ot not .
    if (!TextUtils.isEmpty(name)) {
      name = name.length() > 1 ? name.trim() : name;
    } else {
      name = " ";
    }

    this.initials = name;
    this.imageUrl = imageUrl;
    refresh();
  }

  /**
   * Order matters: the color is set before the placeholder is built, and the placeholder is built
   * before loadImage shows it.
   */
  public final void refresh() {
    // Create background color for View
    backgroundPaint.setColor(Color.parseColor(getBgColorAsPerName()));

    createPlaceholderDrawable();

    // A non-empty URL or the group flag starts a load; otherwise only the placeholder is shown.
    if (!TextUtils.isEmpty(this.imageUrl)) {
      loadImage();
    } else if(showGroupIcon){
      loadImage();
    } else {
      // Set the placeholder drawable until the profile image is present
      setImageDrawable(placeholderDrawable);
      invalidate();
    }
  }

  @Override
  public void onDraw(final Canvas canvas) {

    // Start from an empty clip path on every draw
    shapePath.reset();

    // The background is drawn before clipping, so it shows wherever the image is transparent or
    // smaller than the shape.
    if (shape == 1) {

      canvas.drawRoundRect(contentBounds, borderPadding, borderPadding, backgroundPaint);

      shapePath.addRoundRect(contentBounds, borderPadding, borderPadding, Path.Direction.CW);
    } else {
      // The outline and fill are inset by borderPadding, but the clip circle below uses the full
      // half-height. With a 100px height and an 8px padding, the drawn circles have radius 42 and
      // the clip radius is 50.
      canvas.drawCircle(contentBounds.centerX(), contentBounds.centerY(), contentBounds.height() / 2 - borderPadding, borderPaint);
      canvas.drawCircle(contentBounds.centerX(), contentBounds.centerY(), contentBounds.height() / 2 - borderPadding, backgroundPaint);

      shapePath.addCircle(contentBounds.centerX(), contentBounds.centerY(), contentBounds.height() / 2, Path.Direction.CW);
    }
    // The clip is set before super.onDraw, so the image draws only inside the shape.
    canvas.clipPath(shapePath);

    super.onDraw(canvas);
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    final int w = MeasureSpec.getSize(widthMeasureSpec);
    final int h = MeasureSpec.getSize(heightMeasureSpec);

    // The bounds come from the raw spec sizes, not from the measured dimensions.
    contentBounds.set(0, 0, w, h);
  }

  /**
   * Affects the placeholder on the next draw; an already loaded bitmap only changes after another
   * refresh.
   */
  public void setBorder(boolean isBorderRequired) {
    hasBorder = isBorderRequired;
    invalidate();
  }

  /**
   * Does not invalidate; the new shape shows on the next draw or refresh.
   */
  public void setShape(int shape) {
    this.shape = shape;
  }
}
