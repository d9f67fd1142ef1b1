/*
 * Lists the biometric authentication kinds, plus MULTIPLE and UNKNOWN values.
 */
package app.model.types;

public enum AuthMethod
{
	FINGERPRINT,
	FACE,
	IRIS,
	MULTIPLE,
	UNKNOWN
}
