package app.logging;

import androidx.core.util.Supplier;

import java.io.File;

public final class DelegatingCrashReportSink implements CrashReportSink {
    /**
     * It has no fields, so one instance serves every getFiles call made while no sink is
     * available.
     */
    private static final ReportFiles noOpReportFiles = new NoOpReportFiles();
    private final Supplier<CrashReportSink> provider;

    public DelegatingCrashReportSink(Supplier<CrashReportSink> provider) {
        this.provider = provider;
    }

    public boolean isEnabled(String reportSessionId) {
        CrashReportSink sink = this.provider.get();
        if (sink != null) {
            return sink.isEnabled(reportSessionId);
        }
        // With no sink, enabled defaults to true, so a caller that checks this first goes on to
        // log calls that do nothing unless a sink has appeared by then.
        return true;
    }

    public ReportFiles getFiles(String reportSessionId) {
        CrashReportSink sink = this.provider.get();
        if (sink != null) {
            return sink.getFiles(reportSessionId);
        }
        return noOpReportFiles;
    }

    public void logEvent(String reportSessionId, int code, String name, int count, long firstValue, long secondValue, boolean flag, int state, String detail, String extra) {
        CrashReportSink sink = this.provider.get();
        if (sink != null) {
            sink.logEvent(reportSessionId, code, name, count, firstValue, secondValue, flag, state, detail, extra);
        }
    }

    public void logCrash(String reportSessionId, String first, String second, String third, String fourth, int code, String last) {
        CrashReportSink sink = this.provider.get();
        if (sink != null) {
            sink.logCrash(reportSessionId, first, second, third, fourth, code, last);
        }
    }

    public void setLongValue(String reportSessionId, String key, long value) {
        CrashReportSink sink = this.provider.get();
        if (sink != null) {
            sink.setLongValue(reportSessionId, key, value);
        }
    }

    public void setFlag(String reportSessionId, String key, String value, boolean flag) {
        CrashReportSink sink = this.provider.get();
        if (sink != null) {
            sink.setFlag(reportSessionId, key, value, flag);
        }
    }

    public boolean isDebugLogging(String reportSessionId) {
        CrashReportSink sink = this.provider.get();
        if (sink != null) {
            return sink.isDebugLogging(reportSessionId);
        }
        return true;
    }

    public boolean hasKey(String reportSessionId) {
        CrashReportSink sink = this.provider.get();
        // Short-circuits to false with no sink, unlike isEnabled and isDebugLogging, which return
        // true in that case.
        return sink != null && sink.hasKey(reportSessionId);
    }

    /**
     * Every getter returns null, so callers of getFiles must handle a null File for each report
     * file.
     */
    private static final class NoOpReportFiles implements ReportFiles {
        public File getAppLogFile() {
            return null;
        }

        public File getCustomLogFile() {
            return null;
        }

        public File getEventsFile() {
            return null;
        }

        public File getMetadataFile() {
            return null;
        }

        public File getSessionFile() {
            return null;
        }

        public File getUserFile() {
            return null;
        }
    }
}
