/*
 * AutoValue value type pairing a long id with an m_2 and an h_2; create builds the generated
 * implementation.
 */
package model;

import b2.h_2;
import b2.m_2;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class IdentifiedRecord {

    public abstract long getId();

    public abstract m_2 getProject();

    public abstract h_2 getForm();

    public static IdentifiedRecord create(long id, m_2 project, h_2 form) {
        return new AutoValue_IdentifiedRecord(id, project, form);
    }

}
