// Stand-in for the app's own TouchGallery addition FilePagerAdapterReview (not served): the local
// photos picked for a review, shown as FilePagerAdapter does.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;

import java.util.List;

public class FilePagerAdapterReview extends FilePagerAdapter {
    public FilePagerAdapterReview(Context context, List<String> resources) {
        super(context, resources);
    }
}
