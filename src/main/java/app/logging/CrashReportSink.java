/*
 * Receives crash-report data per report session id: whether reporting and debug logging are on,
 * whether a key exists, the session's report files, crash and event records, and keyed flag or
 * long values.
 */
package app.logging;

public interface CrashReportSink {
    boolean hasKey(String reportSessionId);

    boolean isDebugLogging(String reportSessionId);

    boolean isEnabled(String reportSessionId);

    ReportFiles getFiles(String reportSessionId);

    void logCrash(String reportSessionId, String first, String second, String third, String fourth, int code, String last);

    void logEvent(String reportSessionId, int code, String name, int count, long firstValue, long secondValue, boolean flag, int state, String detail, String extra);

    void setFlag(String reportSessionId, String key, String value, boolean flag);

    void setLongValue(String reportSessionId, String key, long value);
}
