/*
 * Two-value enum that separates the new case from the edit case.
 */
package app.form;

public enum FormDictionaryMode {

    FormDictionaryTypeNew,
    FormDictionaryTypeEdit
}
