package app.listeners;

/**
 * Lists document files and shows a chosen one.
 */
public interface ResultView {
    Object getHelpDocs();
}
