package vrmodel;

/**
 * How long a 360-degree view keeps turning after the finger lifts; INERTIA_0 stops it at once.
 */
public enum RotateInertia {
    INERTIA_0
}
