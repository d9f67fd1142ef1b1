package app.descriptor;

import java.util.Collections;
import java.util.Map;

/**
 * Describes a field by its name and properties.
 */
public final class FieldDescriptor {

    private final String name;
    /**
     * Keyed by class; part of equality and hashing, so two descriptors with the same name and
     * different properties differ.
     */
    private final Map<Class<?>, Object> properties;

    /**
     * Constructs an instance.
     * @param name the name of the field (not null)
     * @param properties a map containing properties for the field (not null)
     */
    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    /**
     * Creates a descriptor with the given name and no properties.
     * @param name the name of the field
     */
    public static FieldDescriptor of(String name) {
        // Property map is empty and immutable for descriptors made this way.
        return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
    }

    /**
     * Returns the name of the field.
     * @return the name
     */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FieldDescriptor)) return false;

        FieldDescriptor that = (FieldDescriptor) o;

        // The name must not be null, or this throws.
        return name.equals(that.name) && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31*result + properties.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FieldDescriptor{" +
                "name=" + name +
                ", properties=" + properties.values() +
                '}';
    }
}
