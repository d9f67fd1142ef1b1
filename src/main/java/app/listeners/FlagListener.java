package app.listeners;

/**
 * A simple callback interface used to toggle the state of a component
 * using an arbitrary parameter.
 */
public interface FlagListener {
    void setFlagged(boolean useLocation);
}
