/*
 * Callbacks a host activity implements so the form locations screen can set its title and report
 * which forms the user picked on the map.
 */
package app.dalrotra.locations;

import app.form3.WelsaZa;

import java.util.List;

public interface DalroTraFormLocationsActions {
    void setTitle3(String title);

    void onFormLocationsLoaded(List<WelsaZa> forms);

    void onFormLocationSelected(WelsaZa form);
}
