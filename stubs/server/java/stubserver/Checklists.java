package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.reply;

/**
 * Stand-in endpoints for checklists (inspections): the seeded configurations, saving the plist
 * that Inspection.convertToJson builds, files and signatures, close-out alerts, the JSON download
 * read by parseChecklists (inspection.* field names) and a PDF of a stored checklist.
 */
final class Checklists {
    private Checklists() {}

    private static final String[] ANSWERS = {"", "Yes", "No", "Not inspected", "N/A"};
    private static final String[] PHOTO_TYPES = {"photo", "photo", "markup", "sketch", "selfie"};

    static void routes(Map<String, StubServer.Route> m, Store s) {
        m.put("/ipadGetInspections.do", r -> {
            String pid = r.get("projectId");
            if (!r.access(pid)) r.plist(reply("response", "failed", "message", "No access to project " + pid));
            else r.plist(reply("response", "ok", "message", "", "inspections", config(s, pid)));
        });
        m.put("/ipadInspectionDataSave.do", r -> save(r, s));
        m.put("/ipadInspectionDataAddFile.do", r -> addFile(r, s));
        m.put("/ipadInspectionDataSendCloseoutAlert.do", r -> {
            Map<String, Object> c = checklist(r, s, r.get("projectId"), r.get("inspectionDataId"));
            if (c == null) {
                r.plist(reply("response", "failed", "message", "Checklist " + r.get("inspectionDataId") + " not found"));
                return;
            }
            s.add("email", r.get("projectId"), reply("type", "inspectionCloseoutAlert", "inspectionDataId", c.get("inspectionDataId"),
                    "inspectionId", r.get("inspectionId"), "by", r.username()));
            r.plist(reply("response", "ok", "message", ""));
        });
        m.put("/ipadInspectionDataGetData.do", r -> {
            String pid = r.get("projectId");
            if (!r.access(pid)) {
                r.json(reply("response", "failed", "message", "No access to project " + pid));
                return;
            }
            Long since = r.since(s, pid);
            r.json(reply("response", "ok", "results", s.list("checklist", pid, since),
                    "answerNorbenixAllForms", s.list("checklistAnswerSnag", pid, since),
                    "commentsAllForms", s.list("checklistComment", pid, since),
                    "answerCommentsAllForms", s.list("checklistAnswerComment", pid, since),
                    "fileAttachmentsAllForms", s.list("checklistFile", pid, since),
                    "answerFileAttachmentsAllForms", s.list("checklistAnswerFile", pid, since),
                    "signatureAttachmentsAllForms", s.list("checklistSignature", pid, since),
                    "formDeletions", new ArrayList<>()));
        });
        m.put("/inspectionDataCreatePdf.do", r -> {
            Map<String, Object> c = s.find("checklist", "inspectionDataId", r.get("inspectionDataId"));
            if (c == null || !r.access((String) c.get("_project"))) r.send(404, "text/plain", "Checklist not found".getBytes());
            else r.send(200, "application/pdf", Codec.pdf(lines(s, c, r.get("withComments"))));
        });
    }

    private static List<Map<String, Object>> config(Store s, String pid) {
        return Store.list(Store.map(s.seed.get("inspections")).get(pid));
    }

    private static Map<String, Object> checklist(StubServer.Req r, Store s, String projectId, Object id) {
        Map<String, Object> c = r.access(projectId) ? s.find("checklist", "inspectionDataId", id) : null;
        return c != null && projectId.equals(c.get("_project")) ? c : null;
    }

    static Long millis(Object date) { return date instanceof Date ? ((Date) date).getTime() : null; }

    static Long number(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try { return Long.valueOf(String.valueOf(o)); } catch (Exception e) { return null; }
    }

    /** The entry of a list whose key holds the value, added (with the key) when absent. */
    static Map<String, Object> entry(Map<String, Object> owner, String list, String key, Object value) {
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> l = (List<Map<String, Object>>) owner.computeIfAbsent(list, k -> new ArrayList<>());
        for (Map<String, Object> e : l) if (String.valueOf(e.get(key)).equals(String.valueOf(value))) return e;
        Map<String, Object> e = new LinkedHashMap<>();
        e.put(key, value);
        l.add(e);
        return e;
    }

    /** ipadInspectionDataSave.do: adds or edits a checklist with its answers, fields, comments and answer snags. */
    @SuppressWarnings("unchecked")
    private static void save(StubServer.Req r, Store s) throws Exception {
        String pid = r.get("projectId");
        Codec.Part part = r.parts.get("uploadFile");
        Map<String, Object> u = part == null ? null : (Map<String, Object>) Codec.parsePlist(part.data);
        if (u == null || !r.access(pid)) {
            r.plist(reply("response", "failed", "message", u == null ? "No checklist data was sent" : "No access to project " + pid));
            return;
        }
        Map<String, Object> c;
        long now = System.currentTimeMillis();
        if ("edit".equals(u.get("mode"))) {
            c = checklist(r, s, pid, u.get("inspectionDataId"));
            if (c == null) {
                r.plist(reply("response", "failed", "message", "Checklist " + u.get("inspectionDataId") + " not found"));
                return;
            }
            c.put("lastEditedUsername", u.get("lastEditedUsername"));
            c.put("dateLastEditedClientJavaTime", millis(u.get("dateLastEditedClient")));
        } else {
            Long inspectionId = number(u.get("inspectionId"));
            String shortName = "CL";
            for (Map<String, Object> cfg : config(s, pid)) if (cfg.get("id").equals(inspectionId)) shortName = (String) cfg.get("shortname");
            c = new LinkedHashMap<>();
            c.put("inspectionDataId", s.newId());
            c.put("inspectionId", inspectionId);
            c.put("sequencialNumber", shortName + "-" + (s.list("checklist", pid, null).size() + 1));
            c.put("createdUsername", u.getOrDefault("createdUsername", r.username()));
            c.put("dateCreatedClientJavaTime", millis(u.get("dateCreatedClient")));
            c.put("dateLastEditedClientJavaTime", millis(u.get("dateCreatedClient")));
            for (String k : List.of("loc1", "loc2", "loc3", "loc4", "planX", "planY", "lat", "lng", "alt", "vertAcc", "horAcc")) c.put(k, u.get(k));
            // No position sent: 0, 0 (updateChecklist/insertChecklist unbox both).
            if (c.get("lat") == null) { c.put("lat", 0.0); c.put("lng", 0.0); }
            s.add("checklist", pid, c);
        }
        long dataId = (Long) c.get("inspectionDataId");
        c.put("status", u.getOrDefault("statusUpdate", u.get("status")));
        c.put("closedComment", u.get("closedComment"));
        c.put("originator", u.get("originator"));
        if (u.get("subcontractorCode") != null) c.put("subcontractor", u.get("subcontractorCode"));
        for (Map<String, Object> f : Store.list(u.get("inspectionDataFields"))) {
            Map<String, Object> field = entry(c, "inspectionDataFields", "inspectionsFieldDefId", number(f.get("inspectionsFieldDefId")));
            field.put("inspectionsFieldTypeDefId", number(f.get("inspectionsFieldTypeDefId")));
            field.put("uniqueKey", dataId + "-" + field.get("inspectionsFieldDefId"));
            field.put("inspectionDataId", dataId);
            Object v = f.get("value");
            field.put("value", v instanceof Date ? null : v == null ? null : String.valueOf(v));
            field.put("valueJavaTime", millis(v));
        }
        List<Object> commentIds = comments(r, s, pid, dataId, null, Store.list(u.get("comments")));
        List<Object> answerCommentIds = new ArrayList<>();
        for (Map<String, Object> a : Store.list(u.get("inspectionDataAnswers"))) {
            Long itemId = number(a.get("inspectionsItemId"));
            Map<String, Object> answer = entry(c, "inspectionDataAnswers", "inspectionsItemId", itemId);
            answer.put("uniqueKey", dataId + "-" + itemId);
            answer.put("inspectionDataId", dataId);
            answer.putIfAbsent("createdUsername", a.getOrDefault("createdUsername", r.username()));
            answer.putIfAbsent("dateCreatedClientJavaTime", millis(a.get("dateCreatedClient")));
            answer.put("lastEditedUsername", a.getOrDefault("lastEditedUsername", r.username()));
            answer.put("dateLastEditedClientJavaTime", a.get("dateLastEditedClient") != null ? millis(a.get("dateLastEditedClient")) : now);
            answer.put("answer", number(a.get("answer")));
            answerCommentIds.addAll(comments(r, s, pid, dataId, itemId, Store.list(a.get("answerComments"))));
            for (Map<String, Object> n : Store.list(a.get("answerNorbenix"))) {
                Map<String, Object> snag = s.find("snag", "snagid", n.get("snagId"));
                s.add("checklistAnswerSnag", pid, reply("snagId", number(n.get("snagId")), "uniqueKey", dataId + "-" + itemId + "-" + n.get("snagId"),
                        "uniqueAnswerKey", dataId + "-" + itemId, "status", snag == null ? "New" : snag.get("status"),
                        "inspectionsItemId", itemId, "inspectionDataId", dataId));
            }
        }
        s.touch(c);
        r.plist(reply("response", "ok", "message", "", "inspectionDataId", dataId, "commentIds", commentIds, "answerCommentIds", answerCommentIds));
    }

    /** Stores checklist comments (item comments when itemId is set) and returns their local/server id pairs. */
    private static List<Object> comments(StubServer.Req r, Store s, String pid, long dataId, Long itemId, List<Map<String, Object>> sent) {
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> c : sent) {
            long id = s.newId();
            Map<String, Object> rec = reply("commentId", id, "uniqueKey", id + "-" + dataId + (itemId == null ? "" : "-" + itemId),
                    "uniqueFormKey", dataId, "inspectionDataId", dataId, "usernameCreated", c.getOrDefault("commentBy", r.username()),
                    "firstnameCreated", r.user.get("firstName"), "lastnameCreated", r.user.get("lastName"),
                    "commentText", c.get("commentText"), "dateCreatedJavaTime", millis(c.get("commentDateTime")));
            if (itemId != null) {
                rec.put("inspectionsItemId", itemId);
                rec.put("uniqueAnswerKey", dataId + "-" + itemId);
            }
            s.add(itemId == null ? "checklistComment" : "checklistAnswerComment", pid, rec);
            ids.add(reply("commentLocalId", number(c.get("commentLocalId")), "commentServerId", id));
        }
        return ids;
    }

    /** ipadInspectionDataAddFile.do: photoFileUploadType 2 is an item photo, 3 a signature, else a checklist photo. */
    private static void addFile(StubServer.Req r, Store s) throws Exception {
        String pid = r.get("projectId"), kind = r.get("photoFileUploadType");
        Map<String, Object> c = checklist(r, s, pid, r.get("inspectionDataId"));
        if (c == null || r.parts.get("uploadFile") == null) {
            r.plist(reply("response", "failed", "message", "File not stored: checklist " + r.get("inspectionDataId") + " not found or no file sent"));
            return;
        }
        long dataId = (Long) c.get("inspectionDataId");
        kind = "2".equals(kind) ? "checklistAnswerFile" : "3".equals(kind) ? "checklistSignature" : "checklistFile";
        Long itemId = number(r.get("inspectionsItemId")), sigNumber = number(r.get("signatureNumber"));
        if (kind.equals("checklistSignature"))
            for (Map<String, Object> f : s.list(kind, pid, null))
                if (f.get("inspectionDataId").equals(dataId) && String.valueOf(f.get("signatureNumber")).equals(String.valueOf(sigNumber))) {
                    r.plist(reply("response", "failed", "message", "unable to create the signature image - as it already exists"));
                    return;
                }
        long id = r.file(s, "uploadFile");
        Long photoType = number(r.get("photoType")), imageType = number(r.get("imageType")), w = number(r.get("width")), h = number(r.get("height"));
        Map<String, Object> f = reply("attachmentId", id, "uniqueKey", id + "-" + dataId + (itemId == null ? "" : "-" + itemId), "uniqueFormKey", dataId, "inspectionDataId", dataId,
                "url", s.url(id), "userFilename", r.get("fileUploadName") != null ? r.get("fileUploadName") : s.file(id).name,
                "fileSize", s.file(id).data.length, "fileType", PHOTO_TYPES[photoType == null || photoType < 1 || photoType > 4 ? 0 : photoType.intValue()],
                "imageType", imageType == null ? 0 : imageType, "uploadedBy", r.username(), "superseded", false,
                "uploadedDateJavaTime", Codec.date(r.get("fileUploadDateTime"), "yyyy.MM.dd.HH.mm.ss", "Europe/London"));
        if (itemId != null) {
            f.put("inspectionsItemId", itemId);
            f.put("uniqueAnswerKey", dataId + "-" + itemId);
        }
        if (kind.equals("checklistSignature")) {
            f.put("signatureNumber", sigNumber);
            f.put("signatureName", r.get("signatureName"));
            f.put("width", w);
            f.put("height", h);
        }
        s.add(kind, pid, f);
        r.plist(reply("response", "ok", "message", "", "attachmentId", id));
    }

    /** The PDF's text: the checklist's details, fields, answers and (withComments=1) comments. */
    private static List<String> lines(Store s, Map<String, Object> c, String withComments) {
        String pid = (String) c.get("_project");
        Map<String, Object> cfg = new LinkedHashMap<>();
        for (Map<String, Object> x : config(s, pid)) if (x.get("id").equals(c.get("inspectionId"))) cfg = x;
        List<String> out = new ArrayList<>();
        out.add("Checklist " + c.get("sequencialNumber") + ": " + cfg.getOrDefault("name", ""));
        out.add("Project: " + s.project(pid).get("projectName") + "   Status: " + c.get("status"));
        out.add("Location: " + c.get("loc1") + " / " + c.get("loc2") + " / " + c.get("loc3") + " / " + c.get("loc4"));
        out.add("Created by " + c.get("createdUsername") + (c.get("dateCreatedClientJavaTime") == null ? "" : " on " + new Date((Long) c.get("dateCreatedClientJavaTime"))));
        if (c.get("closedComment") != null) out.add("Closed comment: " + c.get("closedComment"));
        out.add("");
        for (Map<String, Object> f : Store.list(c.get("inspectionDataFields"))) {
            String name = String.valueOf(f.get("inspectionsFieldDefId"));
            for (Map<String, Object> d : Store.list(cfg.get("inspectionFields"))) if (d.get("inspectionsFieldDefId").equals(f.get("inspectionsFieldDefId"))) name = (String) d.get("name");
            out.add(name + ": " + (f.get("valueJavaTime") != null ? new Date((Long) f.get("valueJavaTime")) : f.get("value")));
        }
        for (Map<String, Object> a : Store.list(c.get("inspectionDataAnswers"))) {
            String text = String.valueOf(a.get("inspectionsItemId"));
            for (Map<String, Object> i : Store.list(cfg.get("inspectionItems"))) if (i.get("itemId").equals(a.get("inspectionsItemId"))) text = (String) i.get("itemText");
            Long v = (Long) a.get("answer");
            out.add(text + ": " + (v != null && v > 0 && v < ANSWERS.length ? ANSWERS[v.intValue()] : v));
        }
        if ("1".equals(withComments))
            for (String k : List.of("checklistComment", "checklistAnswerComment"))
                for (Map<String, Object> m : s.list(k, pid, null))
                    if (c.get("inspectionDataId").equals(m.get("inspectionDataId"))) out.add("Comment by " + m.get("usernameCreated") + ": " + m.get("commentText"));
        return out;
    }
}
