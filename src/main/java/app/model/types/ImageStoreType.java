/*
 * Six store type constants; each names a snag, checklist, form, hub form or NCR file store.
 */
package app.model.types;

/**
 * Enum definition for determining store type
 */


public enum ImageStoreType {
    	IMAGE_STORE_TYPE_SNAG,
		IMAGE_STORE_TYPE_SNAG_FILE,
		IMAGE_STORE_TYPE_CHECKLIST_FILE,
        IMAGE_STORE_TYPE_FORM_FILE,
		IMAGE_STORE_TYPE_HUB_FORM_FILE,
		IMAGE_STORE_TYPE_NCR_FILE,
    }
