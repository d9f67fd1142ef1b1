/*
 * Gives the files of one crash-report session: app log, custom log, events, metadata, session and
 * user.
 */
package app.logging;

import java.io.File;

public interface ReportFiles {
    File getAppLogFile();

    File getCustomLogFile();

    File getEventsFile();

    File getMetadataFile();

    File getSessionFile();

    File getUserFile();
}
