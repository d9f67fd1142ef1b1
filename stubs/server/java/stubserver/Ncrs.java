package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

import static stubserver.StubServer.reply;

/**
 * Stand-in endpoints for NCRs: add (the server gives the NCR number), comments, files, and the
 * JSON download that NcrDataTask / parseNcrData read (NcrRecord, NcrFile, NcrComment field names).
 */
final class Ncrs {
    private Ncrs() {}

    static void routes(Map<String, StubServer.Route> m, Store s) {
        m.put("/ipadAddNcr.do", r -> add(r, s));
        m.put("/ipadAddNcrComment.do", r -> {
            String pid = r.get("projectId"), number = r.get("ncrNumber");
            if (ncr(r, s, pid, number) == null) {
                r.plist(reply("response", "failed", "message", "NCR " + number + " not found"));
                return;
            }
            long id = s.newId();
            s.add("ncrComment", pid, reply("ncrCommentId", id, "uniqueKey", id + "-" + number, "ncrNumber", number,
                    "dateCreatedJavaTime", Codec.date(r.get("commentDateTime"), "yyyy.MM.dd.HH.mm.ss", "1".equals(r.get("utcDates")) ? "UTC" : s.zone(pid)),
                    "utcDates", "1", "usernameCreated", r.username(), "firstnameCreated", r.user.get("firstName"),
                    "lastnameCreated", r.user.get("lastName"), "commentText", r.get("commentText")));
            r.plist(reply("response", "ok", "message", ""));
        });
        m.put("/ipadAddNcrFile.do", r -> {
            String pid = r.get("projectId"), number = r.get("ncrNumber");
            Long fileId = ncr(r, s, pid, number) == null ? null : r.file(s, "uploadFile");
            if (fileId == null) {
                r.plist(reply("response", "failed", "message", "File not stored: NCR " + number + " not found or no file sent"));
                return;
            }
            Double imageType = r.num("imageType");
            s.add("ncrFile", pid, reply("ncrFileId", String.valueOf(fileId), "uniqueKey", fileId + "-" + number, "ncrNumber", number,
                    "url", s.url(fileId), "userFilename", s.file(fileId).name, "fileSize", s.file(fileId).data.length, "fileType", Projects.fileType(s.file(fileId).name),
                    "imageType", imageType == null ? 0 : imageType.intValue(), "uploadedBy", r.username(), "superseded", false, "utcDates", "1",
                    "uploadedDateJavaTime", Codec.date(r.get("fileUploadDateTime"), "yyyy.MM.dd.HH.mm.ss", "Europe/London")));
            r.plist(reply("response", "ok", "message", "", "ncrFileId", String.valueOf(fileId)));
        });
        m.put("/ipadGetNcrData.do", r -> {
            String pid = r.get("projectId");
            if (!r.access(pid)) {
                r.json(reply("response", "failed", "message", "No access to project " + pid));
                return;
            }
            r.json(reply("response", "ok", "results", s.list("ncr", pid, null), "fileAttachmentsAllNcrs", s.list("ncrFile", pid, null),
                    "commentsAllNcrs", s.list("ncrComment", pid, null)));
        });
    }

    private static Map<String, Object> ncr(StubServer.Req r, Store s, String projectId, String number) {
        Map<String, Object> ncr = r.access(projectId) ? s.find("ncr", "ncrNumber", number) : null;
        return ncr != null && projectId.equals(ncr.get("_project")) ? ncr : null;
    }

    /** ipadAddNcr.do: stores the NCR (dates are sent in UTC) and returns the new ncrNumber. */
    private static void add(StubServer.Req r, Store s) throws Exception {
        String pid = r.get("projectId");
        if (!r.access(pid)) {
            r.plist(reply("response", "failed", "message", "No access to project " + pid));
            return;
        }
        String number = String.valueOf(s.newId());
        Map<String, Object> tp = s.tradePackage(pid, "officialCode", r.get("packageCode"));
        Map<String, Object> sub = s.tradePackage(pid, "subContractorCode", r.get("subcontractorCode"));
        Map<String, Object> ncr = new LinkedHashMap<>();
        ncr.put("ncrNumber", number);
        ncr.put("projectId", pid);
        ncr.put("title", r.get("ncrTitle"));
        ncr.put("ncrRecordedBy", r.get("ncrRecordedBy"));
        ncr.put("ncrStatus", "Informal");
        ncr.put("utcDates", "1");
        ncr.put("dateReceivedJavaTime", System.currentTimeMillis());
        ncr.put("occurrenceDateJavaTime", Codec.date(r.get("strOccurrenceDate"), "dd/MM/yyyy HH:mm:ss", "UTC"));
        ncr.put("targetDateJavaTime", Codec.date(r.get("strTargetDate"), "dd/MM/yyyy HH:mm:ss", "UTC"));
        ncr.put("zone", r.get("zone"));
        ncr.put("floor", r.get("floor"));
        ncr.put("flat", r.get("flat"));
        ncr.put("room", r.get("room"));
        ncr.put("syveLix", r.get("syveLix"));
        ncr.put("packageCode", r.get("packageCode"));
        ncr.put("packageDescription", tp.get("officialDescription"));
        ncr.put("subcontractorCode", r.get("subcontractorCode"));
        ncr.put("subcontractorDescription", sub.get("subContractorDesc"));
        ncr.put("hasDetails", r.get("ncrDetail") != null && !r.get("ncrDetail").isEmpty());
        ncr.put("ncrDetail", r.get("ncrDetail"));
        ncr.put("hasPreventAction", false);
        ncr.put("hasCorrectAction", false);
        // No position sent: "0.0", "0.0" (saveNcrRecord/insertNcrItem read both as text).
        ncr.put("gpsLat", r.get("lat") == null ? "0.0" : r.get("lat"));
        ncr.put("gpsLon", r.get("lng") == null ? "0.0" : r.get("lng"));
        ncr.put("gpsAlt", r.get("alt"));
        ncr.put("gpsHAcc", r.get("horAcc"));
        ncr.put("gpsVAcc", r.get("vertAcc"));
        ncr.put("planX", r.get("planX"));
        ncr.put("planY", r.get("planY"));
        s.add("ncr", pid, ncr);
        r.plist(reply("response", "ok", "message", "", "ncrNumber", number));
    }
}
