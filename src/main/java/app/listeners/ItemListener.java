/*
 * Holds a list of Ncr items with add and replace, plus text and a SnagLocation.
 */
package app.listeners;

import app.ncr2.Ncr;
import model2.SnagLocation;

import java.util.List;

public interface ItemListener {

    void addItem(Ncr item);

    String getText();

    List<Ncr> getItems();

    SnagLocation getSnagLocation();

    void setItems(List<Ncr> items);

}
