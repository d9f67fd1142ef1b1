package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import uk.co.lantavio.android.snagmasterlite.R;

/**
 * Overlays signatures on background images and caches the decoded backgrounds for each instance.
 */
public class SignatureBackground {

    private final Context context;
    private Bitmap signatureBitmap;
    private Bitmap initialsBitmap;

    public SignatureBackground(Context context) {
        this.context = context;
    }

    /**
     * Draws the signature scaled to the background's size, then the background on top, so the
     * background layer must be transparent where the signature should show.
     */
    public Bitmap overlaySignature(Bitmap signature, Bitmap bitmapResized) {

        Bitmap newSignatureBitmap = Bitmap.createBitmap(bitmapResized.getWidth(), bitmapResized.getHeight(), bitmapResized.getConfig());
        Bitmap signatureResized = Bitmap.createScaledBitmap(signature,bitmapResized.getWidth(), bitmapResized.getHeight(), true);
        Canvas canvas = new Canvas(newSignatureBitmap);
        canvas.drawBitmap(signatureResized, 0,0, null);
        canvas.drawBitmap(bitmapResized, 0, 0, null);
        // free up [signatureResized]
        signatureResized.recycle();

        return newSignatureBitmap;

    }

    /**
     * Decoded once per instance and cached, so repeated calls return the same Bitmap object.
     * Callers must not recycle it. No type (a field without a "background" property) gets the
     * signature background; types other than "signature" and "initials" return null.
     */
    public Bitmap getBackground(String type) {
        if (type == null || type.equals("signature")) {
            if (signatureBitmap == null) {

                signatureBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.signature_background_2x);
            }

            return signatureBitmap;
        }
        else if (type.equals("initials")) {
            if (initialsBitmap == null) {

                initialsBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.signature_background_initials);
            }

            return initialsBitmap;
        }

        return null;
    }

}
