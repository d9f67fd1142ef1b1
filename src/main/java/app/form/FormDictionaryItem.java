/*
 * Holds a key, code and description and builds two display strings from them. Each builder returns
 * "-" when description and code are both null. Otherwise it opens a RegistryDatabase and looks up
 * a CostCode by key, description and code. It prefers that record's official and subcontractor
 * texts, and falls back to the item's own description and code when either is null.
 */
package app.form;

import android.content.Context;

import app.database.RegistryDatabase;

import model2.CostCode;

public class FormDictionaryItem {

    private String key;
    private String code;
    private String description;

    public String describeWithCodes(final Context context) {
        if (description == null && code == null) {
            return "-";
        } else {
            final RegistryDatabase database = new RegistryDatabase(context);
            final CostCode costCode = database.findTradePackageByCodes(key, description, code);
            String descriptionText = costCode.getOfficialDescription();
            String codeText = costCode.getSubcontractorDesc();

            if (descriptionText == null) {
                descriptionText = description;
            }
            if (codeText == null) {
                codeText = code;
            }

            // Example: official "Brickwork", description "BW", subcontractor text null and code
            // "B1" give "Brickwork (BW) - B1 (B1)".
            return String.format("%s (%s) - %s (%s)", descriptionText, description, codeText, code);
        }
    }

    public String summarize(final Context context) {
        if (description == null && code == null) {
            return "-";
        } else {
            final RegistryDatabase database = new RegistryDatabase(context);
            final CostCode costCode = database.findTradePackageByCodes(key, description, code);
            String descriptionText = costCode.getOfficialDescription();
            String codeText = costCode.getSubcontractorDesc();

            if (descriptionText == null) {
                descriptionText = description;
            }
            if (codeText == null) {
                codeText = code;
            }

            // The same example inputs give "B1: BW - Brickwork", with the code text first.
            return String.format("%s: %s - %s", codeText, description, descriptionText);
        }
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setKey(final String key) {
        this.key = key;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setDescription(final String description) {
        this.description = description;
    }
}
