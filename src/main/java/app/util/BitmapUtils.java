package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;

import androidx.annotation.Nullable;

import java.io.InputStream;
import android.media.ExifInterface;

/**
 * BitmapUtils
 * Utility class to handle loading and adjusting bitmaps
 */
public class BitmapUtils {

    /**
     * Tests if an image is a special Ricoh Theta image
     */
    public static boolean isRicohThetaImage(Context context, Uri imageUri) {
        boolean bResult = false;
        InputStream inputStream = null;
        try {
            // The stream is opened twice, once for EXIF tags and once for the size, because the
            // EXIF reader consumes it.
            inputStream = context.getContentResolver().openInputStream(imageUri);
            ExifInterface exifReader = new ExifInterface(inputStream);
            String manufacturer = exifReader.getAttribute("Make");
            String model = exifReader.getAttribute("Model");
            //we need to get the bitmap size for this test, so we
            //need to close and reopen ...
            if (inputStream != null) {
                inputStream.close();
            }
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            //we are going to decode just to get the size at this point
            bitmapOptions.inJustDecodeBounds = true;
            inputStream = context.getContentResolver().openInputStream(imageUri);
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
            //500x500 = 1 is NOT rectangular
            if (manufacturer != null && model != null
                    && manufacturer.contains("RICOH") && model.contains("THETA")
                    && (bitmapOptions.outWidth / bitmapOptions.outHeight) == 2) {
                bResult = true;
            }
        } catch (Exception e) {
            // Any failure, including a missing Make or Model tag, leaves the result false instead
            // of throwing.
            e.printStackTrace();
        }
        // The second stream is closed here, because the earlier close only covers the first one.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bResult;
    }


    /**
     * Makes the supplied bitmap partially transparent
     * Returns a mutable copy and recycles the original
     */
    public static Bitmap applyMask(Bitmap bitmap) {
        //create new mutable bitmap from supplied immutable bitmap
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        //recycle original bitmap
        bitmap.recycle();
        // Only the copy may be drawn on, because the original has already been recycled and
        // callers must not use it again.
        Canvas canvas = new Canvas(mutableBitmap);
        // DST_IN keeps the bitmap's colours and multiplies each pixel's alpha by 0xBE (190/255,
        // about 75%).
        int color = 0xBE000000; //a/r/g/b
        //only the alpha of the color is applied to the bitmap
        canvas.drawColor(color, PorterDuff.Mode.DST_IN);
        return mutableBitmap;
    }


    /**
     * Tints a bitmap using the specified color and returns a new bitmap
     * with the tint applied - doesnt alter original bitmap
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // One int per pixel, so a 1000x1000 bitmap needs a 4 MB array on top of the two bitmaps.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int pixelNum = 0; pixelNum < pixels.length; pixelNum++) {

            int origA = Color.alpha(pixels[pixelNum]);
            /*
             * Keep the original alpha, replace the colour
             */
            int pixel = Color.argb(origA, Color.red(color), Color.green(color), Color.blue(color));

            // Fully transparent black pixels (value 0) stay as they are; other pixels with alpha 0
            // still receive the tint colour.
            if (pixels[pixelNum] == 0) pixel = pixels[pixelNum];

            pixels[pixelNum] = pixel;

        }

        // The output keeps the source config, so a config without alpha drops the preserved alpha.
        Bitmap outBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
        outBitmap.setPixels(pixels, 0, width, 0, 0, width, height);


        return outBitmap;
    }

    /**
     * Load a bitmap given the supplied Uri to the original image
     * Defaults to a lower resolution bitmap to save memory
     * unless full size bitmap argument is set to true
     */
    @Nullable
    public static Bitmap decodeScaledBitmap(Context context, Uri imageUri, boolean bLoadFullSize) {
        Bitmap bitmapImage = null;
        InputStream inputStream = null;
        try {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            //by default for the best quality we decode full size bitmap
            int scale = 1;
            // Downscaling only happens on displays with density 1 or less, and only when full size
            // is not requested.
            boolean bScaleBitmaps = (context.getResources().getDisplayMetrics().density <= 1) ? true : false;
            //if we are scaling a large bitmap from an older device perform a check on the image size
            if (!bLoadFullSize && bScaleBitmaps) {
                //we are going to decode just to get the size at this point
                bitmapOptions.inJustDecodeBounds = true;
                inputStream = context.getContentResolver().openInputStream(imageUri);
                BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
                if (inputStream != null) {
                    inputStream.close();
                }
                // Example: a 4000x3000 image gives round(3000/1400)=2 and round(4000/1400)=3, so
                // the scale is 3. BitmapFactory may round inSampleSize down to a power of two.
                if (bitmapOptions.outWidth > 1400 || bitmapOptions.outHeight > 1400) {
                    //target max size is 1400 px
                    scale = Math.max(Math.round((float) bitmapOptions.outHeight / 1400F), Math
                            .round((float) bitmapOptions.outWidth / 1400F));
                }
            }
            // Bounds-only mode must be cleared, or the second decode returns null instead of a
            // bitmap.
            bitmapOptions.inJustDecodeBounds = false;
            bitmapOptions.inSampleSize = scale;
            inputStream = context.getContentResolver().openInputStream(imageUri);
            bitmapImage = BitmapFactory.decodeStream(inputStream, null, bitmapOptions);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmapImage;
    }

}
