/*
 * Loads remote images into views with Glide. The static loaders also draw a blurred copy with
 * Blurry (radius 10, sampling 8) made from BitmapUtils.prepareBitmap. loadRoundedImage instead
 * ends with a rounded-corner drawable. A lazily created shared instance offers plainer calls: a
 * plain load, a load with a placeholder, circle-cropped profile images, bitmap or drawable
 * targets, and clearing a view. Every load and clear path first asks canLoad, so no request starts
 * for a null context or a finishing or destroyed activity. Most paths catch exceptions and log
 * them through Utilities.Log.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.cybenex.customview.ListAspectRatioImageViewWithFixedWidth;
import com.cybenex.util.Utilities;
import com.cybenex.util.roundedimageview.FeedSingleImageView;

import jp.wasabeef.blurry.Blurry;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import images.BitmapUtils;
import com.bumptech.glide.request.RequestListener;
import app.res.ColorIds;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public class ImageLoader {

    public static void loadImage(final Context context, String imageUrl, final ImageView imageView) {
        try {
            // An empty URL, or a context that canLoad rejects, starts no request and leaves the
            // view as it was.
            if (!TextUtils.isEmpty(imageUrl) && canLoad(context)) {
                // The application context keeps the request independent of the lifecycle of the
                // screen that started it.
                RequestBuilder<Drawable> stringRequestBuilder = Glide.with(context.getApplicationContext()).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling on the view to Glide.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            // The cast assumes a BitmapDrawable. Any other drawable type throws
                            // here and is only logged, so no blur is drawn.
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            if (bitmap != null) {
                                // The blurred copy is set on the view first. Because the listener
                                // returns false, Glide then puts the full image into the same
                                // view, replacing it.
                                Blurry.with(context).radius(10).sampling(8).from(BitmapUtils.prepareBitmap(bitmap))
                                        .into(imageView);
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        return false;
                    }
                });
                // dontAnimate skips the cross-fade, and DiskCacheStrategy.ALL keeps both the
                // original download and the decoded result on disk.
                stringRequestBuilder = stringRequestBuilder.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
                // thumbnail(0.1f) first shows a copy at a tenth of the target size while the full
                // image loads.
                stringRequestBuilder.thumbnail(0.1f).into(imageView);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public static void loadImageResized(final Context context, String imageUrl, final ImageView imageView, int size) {
        try {
            if (!TextUtils.isEmpty(imageUrl) && canLoad(context)) {
                RequestBuilder<Drawable> stringRequestBuilder = Glide.with(context.getApplicationContext()).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            if (bitmap != null) {
                                Blurry.with(context).radius(10).sampling(8).from(BitmapUtils.prepareBitmap(bitmap))
                                        .into(imageView);
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        return false;
                    }
                });
                stringRequestBuilder = stringRequestBuilder.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
                // override(size) asks for a square image of size by size pixels instead of the
                // view's measured size, e.g. 300 gives 300x300.
                stringRequestBuilder = stringRequestBuilder.override(size);
                stringRequestBuilder.thumbnail(0.1f).into(imageView);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /**
     * Same steps as loadImage, for the fixed-width list image view.
     */
    public static void loadListImage(final Context context, String imageUrl, final ListAspectRatioImageViewWithFixedWidth imageView) {
        try {
            if (!TextUtils.isEmpty(imageUrl) && canLoad(context)) {
                RequestBuilder<Drawable> stringRequestBuilder = Glide.with(context.getApplicationContext()).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            if (bitmap != null) {
                                Blurry.with(context).radius(10).sampling(8).from(BitmapUtils.prepareBitmap(bitmap))
                                        .into(imageView);
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        return false;
                    }
                });
                stringRequestBuilder = stringRequestBuilder.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
                stringRequestBuilder.thumbnail(0.1f).into(imageView);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public static void loadFeedImage(final Context context, String imageUrl, final FeedSingleImageView imageView) {
        try {
            if (!TextUtils.isEmpty(imageUrl) && canLoad(context)) {
                RequestBuilder<Drawable> stringRequestBuilder = Glide.with(context.getApplicationContext()).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource != null) {
                            // Posting queues the blur on the view's UI thread after Glide has set
                            // the full image. In this loader the blurred copy is therefore drawn
                            // last and stays.
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                        if (bitmap != null) {
                                            Blurry.with(context).radius(10).sampling(8)
                                                    .from(BitmapUtils.prepareBitmap(bitmap))
                                                    .into(imageView);
                                        }
                                    } catch (Exception e) {
                                        Utilities.Log(e);
                                    }
                                }
                            });
                        }
                        return false;
                    }
                });
                stringRequestBuilder = stringRequestBuilder.thumbnail(0.1f);
                stringRequestBuilder = stringRequestBuilder.dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
                stringRequestBuilder.into(imageView);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


    /**
     * Loads a bitmap into a standalone target, draws a blurred copy, then shows a version with 3
     * dp rounded corners. If the load fails, the view gets a gray background instead.
     */
    public static void loadRoundedImage(Context context, String imageUrl, final ListAspectRatioImageViewWithFixedWidth imageView) {
        final Context context1 = context;
        if (canLoad(context)) {

            CustomTarget<Bitmap> target = new CustomTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Drawable placeholder) {

                    try {
                        // If the gray color resource is missing, the exception is printed and the
                        // view keeps its current background.
                        imageView.setBackgroundColor(context1.getResources().getColor(ColorIds.gray));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                    try {
                        // The blur is drawn first, then the rounded drawable replaces it, as the
                        // other loaders end on the sharp image.
                        RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(context1.getResources(), BitmapUtils.prepareBitmap(resource));
                        rounded.setCornerRadius(Utilities.convertDpToPx(context1, 3f));
                        if (resource != null) {
                            Blurry.with(context1).radius(10).sampling(8).from(BitmapUtils.prepareBitmap(resource))
                                    .into(imageView);
                        }
                        imageView.setImageDrawable(rounded);
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            };

            // Loads as a Bitmap with the passed context, not the application context; skipMemoryCache(false)
            // and resource-only caching apply.
            RequestBuilder<Bitmap> stringRequestBuilder = Glide.with(context).asBitmap().load(imageUrl)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .priority(Priority.IMMEDIATE);
            // The request belongs to this target, not to the view, so clear(imageView) cannot
            // cancel it and the view is updated whenever the load finishes.
            stringRequestBuilder.into(target);
        }
    }

    /**
     * Created lazily by getInstance. Only the instance methods below use it; the static loaders do
     * not.
     */
    private static ImageLoader instance;

    /** The shared loader; its members are the ones screens call to load or clear images. */
    public static synchronized ImageLoader getInstance() {
        // The method is synchronized on the class, so two threads calling at once still end up
        // sharing one instance.
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** False for a missing context or a finishing/destroyed activity, where Glide refuses to load. */
    public static boolean canLoad(Context context) {
        if (context == null) {
            return false;
        }
        // A context that is not an Activity always passes, such as the application context or a
        // wrapper around an activity, even when the activity behind the wrapper is destroyed.
        if (context instanceof android.app.Activity) {
            android.app.Activity activity = (android.app.Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    /** Loads the image into the view as it is. */
    public void load(Context context, String imageUrl, ImageView imageView) {
        if (imageView == null || TextUtils.isEmpty(imageUrl) || !canLoad(context)) {
            return;
        }
        try {
            // Unlike the static loaders, this uses the passed context, so with an activity context
            // Glide stops the request along with that activity. No blur or thumbnail step is
            // added.
            Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /** As loadBitmap: the image goes to the target as a bitmap. */
    public void load(Context context, String imageUrl, Target<Bitmap> target) {
        loadBitmap(context, imageUrl, target);
    }

    public void loadInto(Context context, String imageUrl, ImageView imageView) {
        load(context, imageUrl, imageView);
    }

    /** As load, showing the placeholder until (and if) the image arrives. */
    public void loadInto(Context context, String imageUrl, ImageView imageView, int placeholder) {
        if (imageView == null || !canLoad(context)) {
            return;
        }
        try {
            // An empty URL becomes a null model, which Glide treats as a failed load. It shows the
            // error drawable, here the same placeholder, so the view is reset rather than left
            // alone.
            Glide.with(context).load(TextUtils.isEmpty(imageUrl) ? null : imageUrl).placeholder(placeholder)
                    .error(placeholder).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /** A round profile picture. */
    public void loadProfileImage(Context context, String imageUrl, ImageView imageView) {
        if (imageView == null || TextUtils.isEmpty(imageUrl) || !canLoad(context)) {
            return;
        }
        try {
            Glide.with(context).load(imageUrl).circleCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /** A user's avatar; the name describes the image for accessibility. */
    public void loadAvatar(ImageView avatar, String name, String imageUrl) {
        if (avatar == null) {
            return;
        }
        // With an empty URL the content description is still set, but loadProfileImage returns
        // early, so the view keeps its previous image.
        avatar.setContentDescription(name);
        loadProfileImage(avatar.getContext(), imageUrl, avatar);
    }

    /** Loads the image as a bitmap and hands it to the target. */
    public void loadBitmap(Context context, String imageUrl, Target<Bitmap> target) {
        if (TextUtils.isEmpty(imageUrl) || target == null || !canLoad(context)) {
            return;
        }
        try {
            Glide.with(context).asBitmap().load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(target);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /** Loads the image as a drawable for the target, optionally skipping the memory cache. */
    public void loadDrawable(Context context, String imageUrl, Target<Drawable> target, boolean skipMemoryCache) {
        if (TextUtils.isEmpty(imageUrl) || target == null || !canLoad(context)) {
            return;
        }
        try {
            // No disk cache strategy is set, so Glide's default applies. skipMemoryCache true
            // forces a fresh decode instead of reusing an in-memory copy.
            Glide.with(context).load(imageUrl).skipMemoryCache(skipMemoryCache).into(target);
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    /** Cancels a pending load into the view and frees its image. */
    public void clear(ImageView imageView) {
        // A view whose activity is finishing or destroyed is skipped, so its pending request is
        // not cleared here.
        if (imageView != null && canLoad(imageView.getContext())) {
            try {
                Glide.with(imageView.getContext()).clear(imageView);
            } catch (Exception e) {
                Utilities.Log(e);
            }
        }
    }

    /**
     * Same as clear.
     */
    public void clearImage(ImageView imageView) {
        clear(imageView);
    }

    /**
     * Also clear: in Glide, cancelling a pending load and freeing the shown image are a single
     * call.
     */
    public void cancel(ImageView imageView) {
        clear(imageView);
    }
}
