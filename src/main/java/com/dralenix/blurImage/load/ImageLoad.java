/*
 * Builds Fresco image requests for drawee views behind a single application-wide instance.
 * loadImage returns a Builder that holds per-request options. load applies placeholder and failure
 * images and zoom permission to the view, and limits the request to caches when offline. It can
 * also attach a blur postprocessor, and for a PhotoDraweeView it reports the final image size back
 * to the view. The blur postprocessor shrinks the decoded bitmap by the sampling factor and blurs
 * the small copy with BlurCalculate in plain Java.
 */
package com.dralenix.blurImage.load;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import com.dralenix.blurImage.blur.BlurCalculate;
import com.dralenix.blurImage.photodraweeview.PhotoDraweeView;
import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nornetec.pms.utils.QTools;

/**
 * Loads an image URL into a Fresco drawee view:
 * ImageLoad.getInstance(context).loadImage(url)[.setDefaultImage(..)...].load(view).
 */
public class ImageLoad {

    private static ImageLoad instance;

    private final Context context;

    private ImageLoad(Context context) {
        // The application context is kept so the singleton does not hold an activity; the given
        // context is used only when there is no application context.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context is the one kept; the arguments of later calls are ignored.
     */
    public static synchronized ImageLoad getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoad(context);
        }
        return instance;
    }

    /** Starts a request for url (null or empty shows the failure image). */
    public Builder loadImage(String url) {
        return new Builder(url);
    }

    /**
     * An inner, non-static class, so load can reach the singleton's context for the network check
     * and the postprocessor.
     */
    public class Builder {
        private final String url;
        private int loadingRes = 0;
        private int errorRes = 0;
        private boolean couldScale = false;
        private boolean ignoreNetState = false;
        private boolean blur = false;
        private int blurRadius = 1;
        private int blurSampling = 1;

        private Builder(String url) {
            this.url = url;
        }

        /** Placeholder while loading and image on failure (resource ids; 0 keeps the view's own). */
        public Builder setDefaultImage(int loadingRes, int errorRes) {
            this.loadingRes = loadingRes;
            this.errorRes = errorRes;
            return this;
        }

        /** true: a PhotoDraweeView can be zoomed once the image is shown; false: it cannot. */
        public Builder setCouldScale(boolean couldScale) {
            this.couldScale = couldScale;
            return this;
        }

        /** true: fetch from the network even when none seems connected (else only caches are read then). */
        public Builder ignoreNetState(boolean ignoreNetState) {
            this.ignoreNetState = ignoreNetState;
            return this;
        }

        /**
         * Blurs the image: it is first shrunk by sampling (>= 1), then blurred with radius pixels,
         * so the blur on screen is about radius * sampling.
         */
        public Builder setBlur(boolean blur, int radius, int sampling) {
            this.blur = blur;
            // Values below 1 become 1. Sampling 1 therefore means no shrinking, and
            // BlurPostprocessor never divides by zero.
            this.blurRadius = Math.max(1, radius);
            this.blurSampling = Math.max(1, sampling);
            return this;
        }

        public void load(SimpleDraweeView view) {
            if (view == null) {
                return;
            }
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            if (loadingRes != 0) {
                hierarchy.setPlaceholderImage(loadingRes);
            }
            if (errorRes != 0) {
                hierarchy.setFailureImage(errorRes);
            }
            // Zoom permission is set before the URL check, so it also applies when no image is
            // loaded.
            if (view instanceof PhotoDraweeView) {
                ((PhotoDraweeView) view).setZoomable(couldScale);
            }
            // Clearing the controller drops any earlier image. setFailure then shows the failure
            // image, which setDefaultImage may have just set.
            if (TextUtils.isEmpty(url)) {
                view.setController(null);
                hierarchy.setFailure(null);
                return;
            }

            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
            // When QTools.checkNetStatus reports no network, the request may be served only from
            // the memory or disk cache. An image that is not cached then fails instead of going to
            // the network.
            if (!ignoreNetState && !QTools.checkNetStatus(context)) {
                requestBuilder.setLowestPermittedRequestLevel(ImageRequest.RequestLevel.DISK_CACHE);
            }
            if (blur) {
                requestBuilder.setPostprocessor(new BlurPostprocessor(context, blurRadius, blurSampling));
            }

            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(requestBuilder.build())
                    .setOldController(view.getController());
            if (view instanceof PhotoDraweeView) {
                final PhotoDraweeView photoView = (PhotoDraweeView) view;
                // onFinalImageSet gives the decoded size, which the view needs to find its
                // fit-center bounds; update also resets any zoom.
                controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        if (imageInfo != null) {
                            photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                        }
                    }
                });
            }
            view.setController(controllerBuilder.build());
        }
    }

    /** Shrinks by sampling, then blurs with BlurCalculate (no native code). */
    private static class BlurPostprocessor extends BasePostprocessor {
        private final BlurCalculate blurCalculate;
        private final int radius;
        private final int sampling;

        BlurPostprocessor(Context context, int radius, int sampling) {
            this.radius = radius;
            this.sampling = sampling;
            blurCalculate = new BlurCalculate(context);
            blurCalculate.setRadius(radius);
        }

        @Override
        public String getName() {
            return "BlurPostprocessor";
        }

        @Override
        public CacheKey getPostprocessorCacheKey() {
            // Fresco caches postprocessed results under this key, so requests that differ in
            // radius or sampling, such as "blur:10:4" and "blur:10:2", are cached separately.
            return new SimpleCacheKey("blur:" + radius + ":" + sampling);
        }

        @Override
        public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            // Example: a 1080x720 source with sampling 4 becomes 270x180. max keeps a side at 1
            // when sampling is larger than that side.
            int width = Math.max(1, sourceBitmap.getWidth() / sampling);
            int height = Math.max(1, sourceBitmap.getHeight() / sampling);
            CloseableReference<Bitmap> reference = bitmapFactory.createBitmap(width, height);
            try {
                Bitmap target = reference.get();
                // Cleared first so the scaled source is not blended over the bitmap's earlier
                // contents; the filter flag smooths the shrink.
                target.eraseColor(Color.TRANSPARENT);
                Canvas canvas = new Canvas(target);
                canvas.drawBitmap(sourceBitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
                // blurBitmap returns a new bitmap or null; on null, the shrunk but unblurred image
                // is returned.
                Bitmap blurred = blurCalculate.blurBitmap(target);
                if (blurred != null) {
                    // Cleared again because the default paint blends. The blurred pixels must
                    // replace the unblurred ones rather than sit on top of them where alpha is
                    // below 255.
                    target.eraseColor(Color.TRANSPARENT);
                    canvas.drawBitmap(blurred, 0, 0, null);
                    blurred.recycle();
                }
                // cloneOrNull gives the caller its own reference. The finally block then closes
                // this method's reference, so the bitmap lives exactly as long as the returned
                // one.
                return CloseableReference.cloneOrNull(reference);
            } finally {
                CloseableReference.closeSafely(reference);
            }
        }
    }
}
