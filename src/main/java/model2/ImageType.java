package model2;

/**
 * Type of image: a regular (perspective) image or a 360 image.
 */
public enum ImageType {
	/**
	 * The regular perspective image; the other value marks a 360 image.
	 */
	IMAGE_TYPE_NORMAL,
	IMAGE_TYPE_360
}
