package com.ts.frescouse.loader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Shows net images in SimpleDraweeViews through Fresco, with one image while loading, one for an
 * empty url and one for a failed load.
 */
public class ImageLoader
{
    private static ImageLoader instance;

    private final int loadingImage;
    private final int emptyUriImage;
    private final int failureImage;

    private ImageLoader(int loadingImage, int emptyUriImage, int failureImage)
    {
        this.loadingImage = loadingImage;
        this.emptyUriImage = emptyUriImage;
        this.failureImage = failureImage;
    }

    /** The images are drawable resource ids; they are fixed by the first call. */
    public static synchronized ImageLoader getInstance(Context context, int loadingImage, int emptyUriImage, int failureImage)
    {
        // Later calls return the first instance and ignore their image arguments; the context is
        // not used.
        if (instance == null)
        {
            instance = new ImageLoader(loadingImage, emptyUriImage, failureImage);
        }
        return instance;
    }

    public void display(SimpleDraweeView view, String url)
    {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        hierarchy.setPlaceholderImage(loadingImage);
        // With no url Fresco fails at once and shows the failure image, here the empty-url one.
        if (TextUtils.isEmpty(url))
        {
            hierarchy.setFailureImage(emptyUriImage);
            view.setImageURI((Uri) null);
        }
        else
        {
            // This is set again on every call, because an earlier empty url may have left the
            // empty-url image as this view's failure image.
            hierarchy.setFailureImage(failureImage);
            view.setImageURI(Uri.parse(url));
        }
    }
}
