/*
 * Wraps the Universal Image Loader singleton in static helpers and lazily builds shared
 * DisplayImageOptions sets. init configures the library instance that every display and cache call
 * goes through. The display overloads use the caller's options or fall back to the default set.
 * The default and article-icon sets pick cheaper settings below Honeycomb: exact scaling, no
 * memory cache and no EXIF handling. Each option set is kept in a static field, so it is built on
 * first use and then shared by all callers in the process.
 */
package com.vn.lorradex.app.controller;

import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.vn.lorradex.app.R;

public final class ImageLoader {
    /**
     * Read once when the class loads; it picks which variant of the default and article-icon
     * option sets gets built.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Null until the first getter call, then reused for every later call; the same holds for the
     * two fields below.
     */
    private static DisplayImageOptions defaultOptions;
    private static DisplayImageOptions iconArticleOptions;
    private static DisplayImageOptions giftIconOptions;
    public static void displayImage(String uri, ImageView imageView) {
        // Passing null options makes the default set apply; the checked exception the
        // three-argument overload declares is printed and swallowed here.
        try {
            displayImage(uri, imageView, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static DisplayImageOptions getDisplayIconGift() {
        // Built on first request. It uses one placeholder for loading, empty URI and failure,
        // fades in over 500 ms, caches in memory and on disk, and uses RGB_565, which takes 2
        // bytes per pixel instead of ARGB_8888's 4.
        if (giftIconOptions == null) {
            giftIconOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_gift_placeholder)
                    .showImageForEmptyUri(R.drawable.ic_gift_placeholder)
                    .showImageOnFail(R.drawable.ic_gift_placeholder)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(500)).build();
        }
        return giftIconOptions;
    }

    // Void init image loader
    public static void init(ImageLoaderConfiguration configuration) {
        // Configures the shared library instance used by every other method in this class.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                configuration);
    }

    // Void display image
    public static void displayImage(String uri, ImageView imageView,
                                    DisplayImageOptions options) throws Exception {
        // Null options mean the default set, so a null is never passed on to the library.
        if (options != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(uri, imageView, options);
        } else {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                    .displayImage(uri, imageView, getDefaultDisplayOptions());
        }
    }

    // Display image with a loading listener
    public static void displayImage(String uri, ImageView imageView,
                                    DisplayImageOptions options, SimpleImageLoadingListener listener) {
        // Uses the same options fallback as the overload above and adds a loading listener; unlike
        // that overload, exceptions are printed here instead of thrown.
        try {
            if (options != null) {
                com.nostra13.universalimageloader.core.ImageLoader
                        .getInstance().displayImage(uri, imageView, options,
                        listener);
            } else {
                com.nostra13.universalimageloader.core.ImageLoader
                        .getInstance().displayImage(uri, imageView,
                        getDefaultDisplayOptions(), listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Get default display
    public static DisplayImageOptions getDefaultDisplayOptions() {
        if (defaultOptions == null) {
            // Older devices get EXACTLY scaling, disk-only caching and no EXIF handling. Newer
            // ones get IN_SAMPLE_INT scaling, memory and disk caching and EXIF orientation.
            if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
                defaultOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.loading_tile_loading)
                        .showImageOnFail(R.drawable.loading_tile_error)
                        .showImageForEmptyUri(R.drawable.loading_tile_error)
                        .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true)
                        .cacheInMemory(false).considerExifParams(false)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
            } else {
                defaultOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.loading_tile_loading)
                        .showImageOnFail(R.drawable.loading_tile_error)
                        .showImageForEmptyUri(R.drawable.loading_tile_error)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
            }
        }
        return defaultOptions;
    }

    public static DisplayImageOptions getIconArticleDisplayOptions() {
        if (iconArticleOptions == null) {
            // Splits by version the same way as the default set, but loading and failure show the
            // app icon while an empty URI shows the error tile.
            if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
                iconArticleOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.icon)
                        .showImageOnFail(R.drawable.icon)
                        .showImageForEmptyUri(R.drawable.loading_tile_error)
                        .imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true)
                        .cacheInMemory(false).considerExifParams(false)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
            } else {
                iconArticleOptions = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.icon)
                        .showImageOnFail(R.drawable.icon)
                        .showImageForEmptyUri(R.drawable.loading_tile_error)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                        .cacheInMemory(true).cacheOnDisk(true)
                        .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
            }
        }
        return iconArticleOptions;
    }

    public static void clearDiskCache() {
        try {
            // Failures are printed and not passed on to the caller.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
