package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.reply;

/**
 * Stand-in endpoints for snags (norbenix): add, status change, category edit, photos, comments,
 * and the JSON download that NorbenixDownloadTask / parseSnagUpdates read (SnagData, SnagPhoto,
 * SnagComment and SnagReference field names).
 */
final class Snags {
    private Snags() {}

    /** The status a snag takes for each action the app sends as newstatus. */
    private static final Map<String, String> NEXT = Map.of("FIXED", "ACTIONED", "COMPLETE", "COMPLETE", "SIGNEDOFF", "CLOSED",
            "REJECTED", "ISSUED", "SIGN OFF REJECTED", "ACTIONED", "MISISSUED", "TO BE ISSUED");

    static void routes(Map<String, StubServer.Route> m, Store s) {
        m.put("/ipadAddSnag.do", r -> add(r, s));
        m.put("/ipadNorbenixApproval.do", r -> {
            Map<String, Object> snag = snag(r, s, r.get("projectid"), r.get("snagid"));
            if (snag == null) {
                r.plist(reply("login", "ok", "message", "Snag " + r.get("snagid") + " not found"));
                return;
            }
            String status = NEXT.getOrDefault(r.get("newstatus"), r.get("newstatus"));
            snag.put("status", status);
            if (status.equals("CLOSED")) snag.put("dateClosedJavaTime", System.currentTimeMillis());
            s.touch(snag);
            r.plist(reply("login", "ok", "message", "OK"));
        });
        m.put("/ipadNorbenixEditCategory.do", r -> {
            Map<String, Object> snag = snag(r, s, r.get("projectId"), r.get("snagId"));
            String type = r.get("categoryType");
            if (snag == null || !("1".equals(type) || "2".equals(type))) {
                r.plist(reply("response", "failed", "message", snag == null ? "Snag " + r.get("snagId") + " not found" : "Unknown category type " + type));
                return;
            }
            snag.put("1".equals(type) ? "category" : "category2", r.get("newValue"));
            s.touch(snag);
            // The app takes a reply without a message as success.
            r.plist(reply("response", "ok"));
        });
        m.put("/ipadAddSnagFile.do", r -> {
            String snagId = r.get("snagid");
            Long fileId = snag(r, s, r.get("projectid"), snagId) == null ? null : r.file(s, "photoFile");
            if (fileId == null) {
                r.plist(reply("login", "ok", "message", "", "results", reply("response", "Photo not stored: snag " + snagId + " not found or no file sent")));
                return;
            }
            Double imageType = r.num("imageType");
            s.add("snagFile", r.get("projectid"), reply("snagId", snagId, "norbenixPhotoId", String.valueOf(fileId), "uniqueKey", fileId + "-" + snagId,
                    "by", r.username(), "displayFilename", s.file(fileId).name, "fileSize", s.file(fileId).data.length, "fileType", Projects.fileType(s.file(fileId).name),
                    "fileURL", s.url(fileId), "imageType", imageType == null ? 0 : imageType.intValue(), "superseded", false, "utcDates", "1",
                    "dateUploadedJavaTime", Codec.date(r.get("photoDateTime"), "yyyy.MM.dd.HH.mm.ss", "Europe/London")));
            r.plist(reply("login", "ok", "message", "", "results", reply("response", "ok", "fileId", String.valueOf(fileId))));
        });
        m.put("/ipadAddSnagComment.do", r -> {
            String snagId = r.get("snagid");
            if (snag(r, s, r.get("projectid"), snagId) == null) {
                r.plist(reply("login", "ok", "message", "", "results", reply("response", "Comment not stored: snag " + snagId + " not found")));
                return;
            }
            long id = s.newId();
            String utc = "1".equals(r.get("utcDates")) ? "1" : "0";
            s.add("snagComment", r.get("projectid"), reply("snagId", snagId, "uniqueKey", id + "-" + snagId, "by", r.username(),
                    "comment", r.get("commentText"), "utcDates", utc,
                    "dateCommentMadeJavaTime", Codec.date(r.get("commentDateTime"), "yyyy.MM.dd.HH.mm.ss", utc.equals("1") ? "UTC" : s.zone(r.get("projectid")))));
            r.plist(reply("login", "ok", "message", "", "results", reply("response", "ok")));
        });
        m.put("/ipadSnagsToClose.do", r -> {
            String pid = r.get("projectid");
            if (!r.access(pid)) {
                r.json(reply("login", "failed", "message", "No access to project " + pid));
                return;
            }
            Long since = r.since(s, pid);
            r.json(reply("login", "ok", "results", s.list("snag", pid, since), "fileAttachmentsAllNorbenix", s.list("snagFile", pid, since),
                    "commentsAllNorbenix", s.list("snagComment", pid, since), "deletionsAllNorbenix", new ArrayList<>()));
        });
    }

    /** The project's snag with this id, when the user may use the project; else null. */
    private static Map<String, Object> snag(StubServer.Req r, Store s, String projectId, String snagId) {
        Map<String, Object> snag = r.access(projectId) ? s.find("snag", "snagid", snagId) : null;
        return snag != null && projectId.equals(snag.get("_project")) ? snag : null;
    }

    /** ipadAddSnag.do: stores the new snag under a server snag id and returns it as snagssnagid. */
    private static void add(StubServer.Req r, Store s) throws Exception {
        String pid = r.get("projectID");
        if (!r.access(pid)) {
            r.plist(reply("login", "ok", "message", "No access to project " + pid, "results", reply("response", "failed")));
            return;
        }
        String utc = "1".equals(r.get("utcDates")) ? "1" : "0", zone = utc.equals("1") ? "UTC" : s.zone(pid);
        String id = String.valueOf(s.newId()), issuedTo = r.get("issuedTo");
        Map<String, Object> tp = s.tradePackage(pid, "officialCode", r.get("packag"));
        Map<String, Object> snag = new LinkedHashMap<>();
        snag.put("snagid", id);
        snag.put("status", issuedTo == null || issuedTo.isEmpty() ? "New" : "ISSUED");
        snag.put("description", r.get("detail"));
        snag.put("loc1", r.get("zone"));
        snag.put("loc2", r.get("floor"));
        snag.put("loc3", r.get("flat"));
        snag.put("loc4", r.get("room"));
        snag.put("locationKey", pid + "-" + r.get("zone") + "-" + r.get("floor") + "-" + r.get("flat") + "-" + r.get("room"));
        snag.put("planXNumber", r.num("planX"));
        snag.put("planYNumber", r.num("planY"));
        snag.put("category", r.get("category"));
        snag.put("category2", r.get("category2"));
        snag.put("signee", r.get("sign"));
        snag.put("tpOfficialCode", r.get("packag"));
        snag.put("tpOfficialDesc", tp.get("officialDescription"));
        snag.put("tpUserCode", tp.get("userCode"));
        snag.put("subcontractor", issuedTo);
        snag.put("issuedTo", issuedTo);
        snag.put("creationdateJavaTime", Codec.date(r.get("idDate"), "dd/MM/yyyy HH:mm:ss", zone));
        snag.put("dueJavaTime", Codec.date(r.get("dueDate"), "dd/MM/yyyy HH:mm:ss", zone));
        snag.put("utcDates", utc);
        for (String k : List.of("lat", "lng", "alt", "vertAcc", "horAcc")) snag.put(k, r.get(k));
        snag.put("createdUsername", r.username());
        snag.put("createdRoleId", String.valueOf(r.user.get("roleId")));
        snag.put("bravoTec", r.get("bravoTec") == null ? "0" : r.get("bravoTec"));
        snag.put("contraSubcontractorCode", r.get("contraSubcontractorCode"));
        snag.put("_localId", r.get("snagiPadID"));
        s.add("snag", pid, snag);
        r.plist(reply("login", "ok", "message", "", "results", reply("response", "ok", "snagssnagid", id)));
    }
}
