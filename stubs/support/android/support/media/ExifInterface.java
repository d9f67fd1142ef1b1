package android.support.media;

import java.io.IOException;

/**
 * Stand-in for the support library's ExifInterface, which subsampling-scale-image-view 3.10.0 reads a plan
 * image's orientation with (new ExifInterface(path).getAttributeInt(TAG_ORIENTATION, ...)). Its
 * artifact (com.android.support:exifinterface) is not served, so the platform class does the work.
 */
public class ExifInterface extends android.media.ExifInterface {

    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
