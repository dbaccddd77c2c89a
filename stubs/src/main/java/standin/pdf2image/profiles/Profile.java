// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.profiles.Profile.
package standin.pdf2image.profiles;

import standin.Obj;
import standin.pdf2image.ContentOptions;
import standin.pdf2image.ImageOptions;
import standin.pdf2image.ImageSectionMapping;

/**
 * Stand-in for a com.obbetra.pdf2image.profiles.Profile: its content options, image options and
 * image section mapping, live (a setter on a returned object changes the profile). Types 1 Fax,
 * 2 Archive, 3 Viewing.
 */
public abstract class Profile extends Obj {

    private final ContentOptions contentOptions = new ContentOptions();
    private ImageOptions imageOptions;
    private ImageSectionMapping mapping;

    Profile(ImageOptions imageOptions, ImageSectionMapping mapping) {
        this.imageOptions = imageOptions;
        this.mapping = mapping;
    }

    public ContentOptions getContentOptionsNative() {
        return contentOptions;
    }

    public synchronized ImageOptions getImageOptionsNative() {
        return imageOptions;
    }

    public synchronized ImageSectionMapping getImageSectionMappingNative() {
        return mapping;
    }

    /** Sets the image options where {@code takes} them; an option object that is closed is an illegal state. */
    synchronized boolean setImageOptions(ImageOptions options, boolean takes) {
        if (options == null)
            throw new IllegalStateException("The image options have already been closed.");
        if (!takes)
            throw new IllegalArgumentException("The profile cannot take these image options.");
        imageOptions = options;
        return true;
    }

    synchronized boolean setMapping(ImageSectionMapping mapping, boolean takes) {
        if (mapping == null)
            throw new IllegalStateException("The mapping has already been closed.");
        if (!takes)
            throw new IllegalArgumentException("The profile cannot take this image section mapping.");
        this.mapping = mapping;
        return true;
    }
}
