package com.ixvivel.image.cache.disk;

import android.content.Context;
import android.os.Environment;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

/**
 * Where images are cached on disk. Fresco's main disk cache lives in getDiskCacheDir(ctx, "img_big")
 * under "original" (see ImagePipelineConfigFactory) and keeps each image's original bytes.
 */
public class DiskCacheUtils {

    /** A folder of the app's cache, on external storage when it is mounted. */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        File cacheDir = null;
        // External cache only when storage is mounted. getExternalCacheDir may still return null,
        // which falls back to the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        // The folder is not created here.
        return new File(cacheDir, uniqueName);
    }

    /** The file of the url's original in Fresco's main disk cache, or null if it is not cached. */
    public static File getCachedFile(String url) {
        // The key must match the one the pipeline builds for the same url (null caller context),
        // or the lookup misses.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
        // The cast assumes the main cache stores plain files, as Fresco's disk cache does.
        return resource == null ? null : ((FileBinaryResource) resource).getFile();
    }
}
