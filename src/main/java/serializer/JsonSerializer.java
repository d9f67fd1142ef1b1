/*
 * Declares conversion of an f_2 into a JSONObject, with a createNew flag.
 */
package serializer;

import h5.f_2;

import org.json.JSONObject;

public interface JsonSerializer {

    JSONObject toJson(f_2 record, boolean createNew);

}
