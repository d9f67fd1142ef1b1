/*
 * Two tag modes, normal and copy; the constant names keep their camel case.
 */
package app.model.types;

public enum TagMode {
	TagModeNormal,
	TagModeCopy
}
