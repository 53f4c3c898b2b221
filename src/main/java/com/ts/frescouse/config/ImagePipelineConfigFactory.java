/*
 * Builds a new ImagePipelineConfig from the context on each call. The cache limits are worked out
 * first and then passed to the pipeline builder. The memory limits go through a supplier that
 * returns the same captured object every time it is asked, so repeated reads by the pipeline see
 * the same values.
 */
package com.ts.frescouse.config;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.ixvivel.image.cache.disk.DiskCacheUtils;

/**
 * The app's Fresco setup: a decoded-image memory cache of an eighth of the heap, the originals on
 * disk under DiskCacheUtils' "img_big" folder (where the big image viewer saves from), downsampling
 * on, and Java-only memory and transcoding (no native code).
 */
public class ImagePipelineConfigFactory
{
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes, the cap on the original-image disk cache.
     */
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;

    public static ImagePipelineConfig getImagePipelineConfig(Context context)
    {
        // An eighth of the maximum heap, so a 256 MiB heap gives 32 MiB; the min keeps the
        // long-to-int cast from wrapping on a very large heap.
        int memoryCacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        // The same byte budget bounds both the cache and its eviction queue; entry counts and the
        // size of a single entry are left unbounded.
        final MemoryCacheParams memoryCacheParams = new MemoryCacheParams(memoryCacheSize, Integer.MAX_VALUE,
                memoryCacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(DiskCacheUtils.getDiskCacheDir(context, "img_big"))
                .setBaseDirectoryName("original")
                .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
                .build();
        return ImagePipelineConfig.newBuilder(context)
                .setBitmapMemoryCacheParamsSupplier(new Supplier<MemoryCacheParams>()
                {
                    @Override
                    public MemoryCacheParams get()
                    {
                        return memoryCacheParams;
                    }
                })
                .setMainDiskCacheConfig(diskCacheConfig)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
    }
}
