package app.upload2;

/** Callback through which the support files upload task reports its result to the dialog that started it.
 */
public interface UploadListener {
	/**
	 * Called once per upload with the outcome; message explains a failure.
	 */
	public void onUploadResult(boolean successful, String message);
}
