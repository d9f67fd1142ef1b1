/*
 * Loads a bitmap from an Android resource for a request that has a non-zero resource id or an
 * android.resource URI, and reports it as loaded from disk. canHandle decides which requests
 * qualify. load resolves the Resources and id through Utils, then decodeSampledBitmap decodes,
 * downsampling toward the request's target size when needed.
 */
package app.image.loader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;

class ResourceImageRequestHandler extends RequestHandler {

    private final Context context;

    ResourceImageRequestHandler(Context context) {
        this.context = context;
    }

    // Decodes the bounds first when a sample size has to be worked out for the target size.
    private static Bitmap decodeSampledBitmap(Resources resources, int id, Request data) {
        BitmapFactory.Options options = createBitmapOptions(data);
        if (RequestHandler.requiresInSampleSize(options)) {
            BitmapFactory.decodeResource(resources, id, options);
            // The first decode fills options with the image's dimensions; calculateInSampleSize
            // combines them with the target size, and the final decode below reuses the same
            // options.
            calculateInSampleSize(data.targetWidth, data.targetHeight, options, data);
        }

        return BitmapFactory.decodeResource(resources, id, options);
    }

    @Override
    public boolean canHandle(Request data) {
        // A non-zero id is enough on its own; the URI scheme is checked only when resourceId is 0.
        if (data.resourceId != 0) {
            return true;
        }

        return "android.resource".equals(data.uri.getScheme());
    }

    @Override
    public Result load(Request data, int networkPolicy) throws FileNotFoundException {
        Resources res = Utils.getResources(context, data);
        int id = Utils.getResourceId(res, data);

        Bitmap bitmap = decodeSampledBitmap(res, id, data);

        return new Result(bitmap, Picasso.LoadedFrom.DISK);
    }
}
