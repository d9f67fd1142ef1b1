/*
 * Holds a label plus public, mutable type, position and notes fields; the constructor starts them
 * at empty strings and 0.
 */
package model2;

import java.io.Serializable;

public class FormEntry implements Serializable {
    public String label;
    public String type;
    public int position;
    public String notes;

    public FormEntry(String label) {
        this.label = label;
        this.notes = "";
        this.position = 0;
        this.type = "";
    }
}
