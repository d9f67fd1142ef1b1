/*
 * Two device categories, MOBILE and TABLET, with no attached behaviour or data.
 */
package app.model.types;

public enum DeviceType {
	MOBILE,
	TABLET
}
