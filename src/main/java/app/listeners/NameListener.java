/*
 * Passes a name to the host through one setter.
 */
package app.listeners;

public interface NameListener {
    void setName(String name);
}
