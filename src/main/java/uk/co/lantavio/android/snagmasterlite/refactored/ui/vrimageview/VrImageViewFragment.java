/*
 * Shows one photo in a GL photo view as a VrTexture, choosing how to load it from the exact
 * runtime class of the object passed in the hosting activity's "IMAGE" intent extra. Images not
 * yet uploaded are decoded from the app's upload directory, while uploaded ones go through
 * ImageDownloadTask, which reads a FileCache entry or downloads over HTTP, checks and caches the
 * bytes, and builds the texture back on the main thread. A SnagPhoto is first looked up in the
 * image store and downloaded only when no local file exists. The last downloaded texture is kept
 * so onResume can hand it to the view again and onDestroy can recycle its bitmap.
 */
package uk.co.lantavio.android.snagmasterlite.refactored.ui.vrimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.checklist2.ChecklistAttachment;
import app.imagestore.ImageStoreManager;
import app.model.Attachment;
import app.ncr2.NcrFile;
import app.prefs.AppPreferences;
import app.util.CrashReporter;
import app.util.FileCache;
import app.util.FileUtils;
import app.util.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import measurement.Measurement;
import measurement.MeasurementData;

import model2.SnagImage;
import model2.SnagPhoto;

import vrmodel.RotateInertia;
import vrmodel.VrTexture;

import uk.co.lantavio.android.snagmasterlite.R;
import uk.co.lantavio.android.snagmasterlite.refactored.ui.vrimageview.glview.GLPhotoView;

public class VrImageViewFragment extends Fragment {

    private static final String TAG = VrImageViewFragment.class.getSimpleName();
    private ProgressBar progressBar;
    private GLPhotoView photoView;
    /**
     * Holds an instance of one of the six classes checked in onCreateView; because the check
     * compares exact classes, an object of any other class, subclasses included, matches no
     * branch, so nothing is loaded and the progress bar stays visible.
     */
    private Object image;

    /**
     * Set only when a downloaded image is shown in onPostExecute; bitmaps decoded locally in
     * showBitmap get their own texture that is not stored here, so onResume and onDestroy act on
     * downloaded images only.
     */
    private VrTexture texture = null;

    /**
     * Applied to the view only in showBitmap, so textures built from downloaded images do not have
     * it set by this fragment.
     */
    private RotateInertia rotateInertia = RotateInertia.INERTIA_0;

    /**
     * Loads the image bytes from the file cache, or downloads and caches them, then shows the image
     */
    private class ImageDownloadTask extends AsyncTask<Void, String, String> {

        private Context context;
        private String url;
        private String cacheKey;
        private final FileCache cache;
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute after
         * doInBackground and makes its writes visible there.
         */
        private Measurement imageData;

        /**
         * The context is held for the whole task and is later used to show toasts on the main
         * thread.
         */
        private ImageDownloadTask(Context context, String url, String cacheKey) {
            this.context = context;
            this.url = url;
            this.cacheKey = cacheKey;
            cache = new FileCache(context);
            imageData = new Measurement();
        }

        @Override
        protected String doInBackground(Void... paramVarArgs) {
            // A cache hit by key skips the network check, the download and the image validation
            // below.
            if (!cache.hasFile(cacheKey)) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    // doInBackground returns null on success and otherwise a message that
                    // onPostExecute appends to its error toast.
                    return "No network connection available to load file";
                }
                AppPreferences prefs = new AppPreferences(context);
                // The preference is in seconds and is used for both connect and read timeouts, so
                // a value of 30 gives 30000 ms each.
                int timeoutMiliseconds = prefs.getConnectionTimeout() * 1000;

                try {
                    URL url = new URL(this.url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setReadTimeout(timeoutMiliseconds);
                    connection.setConnectTimeout(timeoutMiliseconds);
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.setDoOutput(false);
                    connection.connect();

                    int response = connection.getResponseCode();
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream is = connection.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Bytes are copied in chunks of up to one megabyte until read returns -1
                        // at end of stream.
                        byte[] buffer = new byte[1024 * 1024];
                        int ll;
                        while ((ll = is.read(buffer)) > 0) {
                            baos.write(buffer, 0, ll);
                        }

                        byte[] byteArrayData = baos.toByteArray();
                        imageData.setPhoto(byteArrayData);

                        // The minimum and maximum derived from the same bytes are later passed to
                        // the texture as pitch and roll.
                        MeasurementData measurementData = new MeasurementData(byteArrayData);
                        imageData.setMinimum(measurementData.getMinimum());
                        imageData.setMaximum(measurementData.getMaximum());

                        is.close();
                        baos.close();

                        // Decoding only the bounds reads the image header without allocating
                        // pixels; a non-positive width or height means the body is not a decodable
                        // image.
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(byteArrayData, 0, byteArrayData.length, bounds);
                        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                            return "Error: the server did not return an image";
                        }

                        // Bytes are cached only after passing the bounds check, so a later cache
                        // hit finds bytes that decoded at least their bounds.
                        cache.saveFile(byteArrayData, cacheKey);

                        return null;
                    } else {
                        // Any status other than 200 becomes a message, for example a 404 gives
                        // "Error: 404 when making a call to the server".
                        return "Error: " + response + " when making a call to the server";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Catches malformed URLs, timeouts and I/O failures alike and reports the
                    // exception message.
                    return "Error: exception: " + e.getMessage();
                }
            } else {
                // Cached bytes are not checked again here; the full decode in onPostExecute
                // returns null for bytes it cannot read and that case shows a toast.
                byte[] byteArrayData ;
                try {
                    byteArrayData = cache.loadFile(cacheKey);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return "Error: exception: " + ex.getMessage();
                }

                imageData.setPhoto(byteArrayData);

                MeasurementData measurementData = new MeasurementData(byteArrayData);
                imageData.setMinimum(measurementData.getMinimum());
                imageData.setMaximum(measurementData.getMaximum());

                return null;
            }
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            // A null result means imageData was filled by one of the two success paths above.
            if (error == null) {
                try {
                    CrashReporter.logEvent(TAG, "onPostExecute:  imageData = " + imageData);
                    if (imageData != null) {
                        byte[] dataObject = imageData.getPhoto();
                        CrashReporter.logEvent(TAG, "onPostExecute: dataObject = " + dataObject);
                        if (dataObject != null) {
                            // The full decode runs on the main thread; on a null bitmap the method
                            // returns before hideProgress, so the progress bar stays visible.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(dataObject, 0, dataObject.length);
                            if (bitmap == null) {
                                Toast.makeText(context, "Unable to display image", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The three angles come from imageData and are passed with the bitmap
                            // to the texture constructor.
                            Double yaw = imageData.getTotal();
                            Double pitch = imageData.getMinimum();
                            Double roll = imageData.getMaximum();

                            CrashReporter.logEvent(TAG, "onPostExecute : <Angle: yaw=" + yaw + ", pitch=" + pitch +", roll="+ roll + ">");
                            // Stored in the field before it reaches the view so onResume can set
                            // it again and onDestroy can recycle it.
                            texture = new VrTexture(bitmap,yaw,pitch,roll);
                            if (photoView != null) {
                                photoView.setTexture(texture);
                            }
                            hideProgress();
                        } else {
                            Toast.makeText(context, "failed to download image.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "failed to download image.", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // Any exception while decoding or building the texture is reported only as a
                    // toast.
                    Toast.makeText(context, "Unable to display image", Toast.LENGTH_LONG).show();
                }
            } else {
                // Download and cache errors use a short toast with the returned message appended.
                Toast.makeText(context, "Unable to retrieve file from Snagmaster server: " + error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Creates or resumes the fragment
     *
     * @param inflater           is the provided layout inflater
     * @param container          is the parent view to which the fragment is attached to
     * @param savedInstanceState is the bundle from which to resume the fragment
     * @return the resultant view shown in this screen
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_vr_imaging, container ,false);

        // The intent extra is read only while the field is unset, so a fragment instance that
        // already has an image keeps it when its view is recreated.
        if (image == null) {
            setImage(requireActivity().getIntent().getSerializableExtra("IMAGE"));
        }

        progressBar = rootView.findViewById(R.id.loading_photo_progress_bar);
        // Shown before loading starts; it is hidden by showBitmap or by a successful
        // onPostExecute, but stays visible on download errors.
        showProgress();

        photoView = rootView.findViewById(R.id.photo_image);

        if (image.getClass().equals(SnagImage.class)) {
            loadCachedImage();
        } else if (image.getClass().equals(SnagPhoto.class)) {
            loadThumbnailImage();
        } else if (image.getClass().equals(ChecklistAttachment.class)) {
            loadPhotoItem();
        } else if (image.getClass().equals(NcrFile.class)) {
            loadDrawingImage();
        } else if (image.getClass().equals(Attachment.class)) {
            loadMarkupImage();
        } else if (image.getClass().equals(app.form3.Attachment.class)) {
            loadAttachmentImage();
        }

        return rootView;
    }

    /**
     * Recycles the bitmap of the downloaded texture
     */
    @Override
    public void onDestroy() {

        // Recycling frees the pixel memory of the downloaded bitmap, which must not be drawn after
        // this; locally decoded bitmaps are not recycled here.
        if (texture != null) {
            Bitmap bitmap = texture.getBitmap();
            bitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * Pauses the photo view
     */
    @Override
    public void onPause() {
        // The view is paused before the fragment's own pause handling.
        photoView.onPause();
        super.onPause();
    }

    /**
     * Resumes the photo view and sets the downloaded texture again
     */
    @Override
    public void onResume() {
        super.onResume();
        photoView.onResume();

        // After the view resumes, the stored downloaded texture is set again so the image is shown
        // without reloading.
        if (texture != null) {
            if (photoView != null) {
                photoView.setTexture(texture);
            }
        }
    }

    /**
     * Shows a progress bar to inform the app user that something is happening
     */
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hide the progress bar to free up the screen
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sets the image object of the fragment
     * @param displayImage is the object defining the image to be shown on the fragment
     */
    private void setImage(Object displayImage) {
        image = displayImage;
    }

    /**
     * Gets the image object defining the image to be shown in the fragment
     */
    private Object getImage() {
        return image;
    }

    /**
     * Loads the snag photo from the image store, or downloads it, and shows it on the screen
     */
    private void loadThumbnailImage() {
        SnagPhoto photo = (SnagPhoto) getImage();
        ImageStoreManager imageStoreManager = ImageStoreManager.getInstance(getContext());
        // A null file means the photo is not in the image store, which selects the download path.
        File file = imageStoreManager.getImageFile(photo);
        if (file != null) {
            // decodeFile returns null for a missing or unreadable file; showBitmap then leaves the
            // view empty but still hides the progress bar.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            showBitmap(bitmap);
        } else {
            AppPreferences appPreferences = new AppPreferences(requireContext());
            // The server prefix and the file URL are joined with no separator added, so the file
            // URL must carry its own leading path.
            String url = appPreferences.getNorbenixServer() + photo.getFileUrl();
            // The cache key joins the id and file name with an underscore, so id 42 and "roof.jpg"
            // give "42_roof.jpg".
            String cacheKey = photo.getNorbenixPhotoId() + "_" + photo.getDisplayFileName();
            new ImageDownloadTask(getContext(), url, cacheKey).execute();
        }
    }

    /**
     * Loads the locally stored snag image on the screen
     */
    private void loadCachedImage() {
        SnagImage snagImage = (SnagImage) getImage();
        File imagePath = FileUtils.getImageUploadDir(requireContext());
        // requireNonNull throws a NullPointerException when no upload directory is returned,
        // instead of building a path from null.
        String imageUrl = Objects.requireNonNull(imagePath).getPath() + File.separator +
                snagImage.getImageFileName();
        Bitmap myBitmap = BitmapFactory.decodeFile(imageUrl);
        showBitmap(myBitmap);
    }

    /**
     * Loads the NCR file image on the screen
     */
    private void loadDrawingImage() {
        NcrFile file = (NcrFile) getImage();
        // The upload flag picks the source: a file not yet uploaded is read from the local upload
        // directory by its display name, and an uploaded one is downloaded.
        if (!file.getHasBeenUploaded()) {
            File imagePath = FileUtils.getImageUploadDir(requireContext());
            String imageUrl = Objects.requireNonNull(imagePath).getPath() + File.separator +
                    file.getDisplayFilename();
            Bitmap myBitmap = BitmapFactory.decodeFile(imageUrl);
            showBitmap(myBitmap);
        } else {
            AppPreferences appPreferences = new AppPreferences(requireContext());
            String url = appPreferences.getNorbenixServer() + file.getFileUrl();
            String cacheKey = file.getNcrId() + "_" + file.getDisplayFilename();
            new ImageDownloadTask(getContext(), url, cacheKey).execute();
        }
    }

    /**
     * Loads the checklist item image into the screen
     */
    private void loadPhotoItem() {
        ChecklistAttachment attachment = (ChecklistAttachment) getImage();
        if (!attachment.isHasBeenUploaded()) {
            File imagePath = FileUtils.getImageUploadDir(requireContext());
            String imageUrl = Objects.requireNonNull(imagePath).getPath() + File.separator +
                    attachment.getFileDisplayName();
            Bitmap myBitmap = BitmapFactory.decodeFile(imageUrl);
            showBitmap(myBitmap);
        } else {
            AppPreferences appPreferences = new AppPreferences(requireContext());
            String url = appPreferences.getNorbenixServer() + attachment.getFileUrl();
            String cacheKey = attachment.getAttachmentId() + "_" + attachment.getFileDisplayName();
            new ImageDownloadTask(getContext(), url, cacheKey).execute();
        }
    }

    /**
     * Loads the attachment image on the screen
     */
    private void loadMarkupImage() {
        Attachment photoAttachment = (Attachment) getImage();
        if (!photoAttachment.isUploaded()) {
            File imagePath = FileUtils.getImageUploadDir(requireContext());
            String imageUrl = Objects.requireNonNull(imagePath).getPath() + File.separator +
                    photoAttachment.getFileDisplayName();
            Bitmap myBitmap = BitmapFactory.decodeFile(imageUrl);
            showBitmap(myBitmap);
        } else {
            AppPreferences appPreferences = new AppPreferences(requireContext());
            String url = appPreferences.getNorbenixServer() + photoAttachment.getFileUrl();
            // The key uses the attachment id and display name, so two attachments share a cache
            // entry only when both values match.
            String cacheKey = photoAttachment.getAttachmentId() + "_" + photoAttachment.getFileDisplayName();
            new ImageDownloadTask(getContext(), url, cacheKey).execute();
        }

    }

    /**
     * Loads the form3 attachments image
     */
    private void loadAttachmentImage() {
        app.form3.Attachment attachment = (app.form3.Attachment) getImage();
        if (!attachment.isUploaded()) {
            File imagePath = FileUtils.getImageUploadDir(requireContext());
            String imageUrl = Objects.requireNonNull(imagePath).getPath() + File.separator +
                    attachment.getFileDisplayName();
            Bitmap myBitmap = BitmapFactory.decodeFile(imageUrl);
            showBitmap(myBitmap);
        } else {
            AppPreferences appPreferences = new AppPreferences(requireContext());
            String url = appPreferences.getNorbenixServer() + attachment.getFileUrl();
            String cacheKey = attachment.getAttachmentId() + "_" + attachment.getFileDisplayName();
            new ImageDownloadTask(getContext(), url, cacheKey).execute();
        }
    }

    /**
     * Shows the given bitmap in the photo view and hides the progress bar
     *
     * @param bitmap is the source of the image to be shown on the fragment
     */
    private void showBitmap(Bitmap bitmap) {
        // A null bitmap leaves the current texture in place while the progress bar is still hidden
        // below.
        if (bitmap != null) {
            VrTexture bitmapTexture = new VrTexture(bitmap);
            photoView.setTexture(bitmapTexture);
            photoView.setmRotateInertia(rotateInertia);
        }
        hideProgress();
    }
}
