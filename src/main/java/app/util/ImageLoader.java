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

import blur.Blur;
import display.DimensionUtils;
import drawable.RoundedDrawable;
import drawable.RoundedDrawableFactory;
import engine.CacheStrategy;
import engine.LoadException;
import images.BitmapUtils;
import imaging.LoadGuard;
import request.RequestCallback;
import app.res.ColorIds;
import target.BitmapTarget;
import target.LoadTarget;
import transition.ResourceTransition;

/**
 * Every loader swallows exceptions and logs them, so a failed load leaves the view as it was
 * instead of crashing the caller.
 */
public class ImageLoader {

    public static void loadImage(final Context context, String imageUrl, final ImageView imageView) {
        try {
            // An empty URL or a context refused by LoadGuard skips the load entirely, with no
            // placeholder set.
            if (!TextUtils.isEmpty(imageUrl) && LoadGuard.canLoad(context)) {
                // The application context is used for the request so it does not hold onto the
                // Activity passed in.
                RequestBuilder<Drawable> stringRequestBuilder = Glide.with(context.getApplicationContext()).load(imageUrl).x0(new RequestCallback<Drawable>() {
                    @Override
                    public boolean onLoadFailed(LoadException e, Object model, LoadTarget<Drawable> target, boolean isFirstResource) {
                        // Returning false lets the normal failure handling still run.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, LoadTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            // The cast assumes the decoded resource is a BitmapDrawable; any other
                            // drawable throws here and is caught and logged, so no blur is drawn.
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            if (bitmap != null) {
                                // The blurred copy, with radius 10 and sampling 8, is drawn into
                                // the same view that the request also targets; both writes land on
                                // one ImageView.
                                Blur.with(context).builder().radius(10).sampling(8).from(BitmapUtils.prepareBitmap(bitmap))
                                        .into(imageView);
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        // Returning false lets the request also set the drawable on the target.
                        return false;
                    }
                });
                stringRequestBuilder = stringRequestBuilder.g().f(CacheStrategy.ALL);
                // 0.1f is the thumbnail size multiplier, so a tenth-size version loads first.
                stringRequestBuilder.D0(0.1f).into(imageView);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public static void loadImageResized(final Context context, String imageUrl, final ImageView imageView, int size) {
        try {
            if (!TextUtils.isEmpty(imageUrl) && LoadGuard.canLoad(context)) {
                RequestBuilder<Drawable> stringRequestBuilder = Glide.with(context.getApplicationContext()).load(imageUrl).x0(new RequestCallback<Drawable>() {
                    @Override
                    public boolean onLoadFailed(LoadException e, Object model, LoadTarget<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, LoadTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            if (bitmap != null) {
                                Blur.with(context).builder().radius(10).sampling(8).from(BitmapUtils.prepareBitmap(bitmap))
                                        .into(imageView);
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        return false;
                    }
                });
                stringRequestBuilder = stringRequestBuilder.g().f(CacheStrategy.ALL);
                // Overrides the decode size to size x size pixels before the request starts.
                stringRequestBuilder = stringRequestBuilder.U(size);
                stringRequestBuilder.D0(0.1f).into(imageView);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public static void loadListImage(final Context context, String imageUrl, final ListAspectRatioImageViewWithFixedWidth imageView) {
        try {
            if (!TextUtils.isEmpty(imageUrl) && LoadGuard.canLoad(context)) {
                RequestBuilder<Drawable> stringRequestBuilder = Glide.with(context.getApplicationContext()).load(imageUrl).x0(new RequestCallback<Drawable>() {
                    @Override
                    public boolean onLoadFailed(LoadException e, Object model, LoadTarget<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, LoadTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            if (bitmap != null) {
                                // intoListImage is used so the blur respects the fixed-width
                                // aspect view.
                                Blur.with(context).builder().radius(10).sampling(8).from(BitmapUtils.prepareBitmap(bitmap))
                                        .intoListImage(imageView);
                            }
                        } catch (Exception e) {
                            Utilities.Log(e);
                        }
                        return false;
                    }
                });
                stringRequestBuilder = stringRequestBuilder.g().f(CacheStrategy.ALL);
                stringRequestBuilder.D0(0.1f).into(imageView);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }

    public static void loadFeedImage(final Context context, String imageUrl, final FeedSingleImageView imageView) {
        try {
            if (!TextUtils.isEmpty(imageUrl) && LoadGuard.canLoad(context)) {
                RequestBuilder<Drawable> stringRequestBuilder = Glide.with(context.getApplicationContext()).load(imageUrl).x0(new RequestCallback<Drawable>() {
                    @Override
                    public boolean onLoadFailed(LoadException e, Object model, LoadTarget<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Drawable resource, Object model, LoadTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The blur work is posted to the view's queue so it runs on the UI thread
                        // after the view is ready.
                        if (resource != null) {
                            imageView.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                        if (bitmap != null) {
                                            Blur.with(context).builder().radius(10).sampling(8)
                                                    .from(BitmapUtils.prepareBitmap(bitmap))
                                                    .intoFeedImage(imageView);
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
                // Here the thumbnail is set before the cache options; the end request matches the
                // other loaders.
                stringRequestBuilder = stringRequestBuilder.D0(0.1f);
                stringRequestBuilder = stringRequestBuilder.g().f(CacheStrategy.ALL);
                stringRequestBuilder.into(imageView);
            }
        } catch (Exception e) {
            Utilities.Log(e);
        }
    }


    /**
     * No empty-URL check is done here, unlike the other loaders; the URL goes straight to Glide.
     */
    public static void loadRoundedImage(Context context, String imageUrl, final ListAspectRatioImageViewWithFixedWidth imageView) {
        final Context context1 = context;
        if (LoadGuard.canLoad(context)) {

            BitmapTarget target = new BitmapTarget<Bitmap>() {
                @Override
                public void onLoadFailed(Drawable placeholder) {

                    try {
                        // On failure the view gets a gray background instead of an image.
                        imageView.setBackgroundColor(context1.getResources().getColor(ColorIds.gray));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResourceReady(Bitmap resource, ResourceTransition<? super Bitmap> transition) {

                    try {
                        // The rounded drawable is set first, then the blur call below writes to
                        // the same view.
                        RoundedDrawable rounded = RoundedDrawableFactory.create(context1.getResources(), BitmapUtils.prepareBitmap(resource));
                        rounded.setCornerRadius(DimensionUtils.dpToPx(3f, context1.getResources()));
                        imageView.setImageDrawable(rounded);
                        // This null check comes after resource has already been used above, so a
                        // null resource throws earlier and ends in the catch.
                        if (resource != null) {
                            Blur.with(context1).builder().radius(10).sampling(8).from(BitmapUtils.prepareBitmap(resource))
                                    .intoListImage(imageView);
                        }
                    } catch (Exception e) {
                        Utilities.Log(e);
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            };

            // Loads as a Bitmap with the passed context, not the application context; d0(false)
            // and resource-only caching apply.
            RequestBuilder<Bitmap> stringRequestBuilder = Glide.with(context).f().load(imageUrl)
                    .d0(false)
                    .f(CacheStrategy.RESOURCE)
                    .priority(Priority.IMMEDIATE);
            stringRequestBuilder.s0(target);
        }
    }
}
