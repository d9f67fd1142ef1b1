/*
 * Task lifecycle states: idle, in progress, complete, and cancelling.
 */
package app.model.types;

public enum TaskState {
    IDLE,
    IN_PROGRESS,
    COMPLETE,
    CANCELLING,
}
