package stubserver;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Checklists.entry;
import static stubserver.Checklists.millis;
import static stubserver.StubServer.reply;

/**
 * Stand-in endpoints for project e-forms (/ipadCF..., records read by parseEForm as app.forms.*)
 * and hub e-forms (/ipadHubCF..., read by parseHubEforms as form.*): definitions, saving the plist
 * the app builds (form, fields, comments), files, signatures, e-mails, reminders and PDFs. One
 * class serves both; they differ in path prefix, id key and where the definitions come from.
 */
final class Forms {
    private final Store s;
    private final boolean hub;
    /** The form's id key (formId or hubFormId) and the record kind (eform or hubform). */
    private final String id, kind;

    private Forms(Store s, boolean hub) {
        this.s = s;
        this.hub = hub;
        id = hub ? "hubFormId" : "formId";
        kind = hub ? "hubform" : "eform";
    }

    static void routes(Map<String, StubServer.Route> m, Store s, boolean hub) {
        Forms f = new Forms(s, hub);
        String p = hub ? "/ipadHubCF" : "/ipadCF";
        m.put(p + "GetFormDef.do", r -> {
            String pid = r.get("projectId");
            if (!r.access(pid)) fail(r, hub, "No access to project " + pid);
            else if (hub) {
                List<Map<String, Object>> docs = new ArrayList<>();
                for (Map<String, Object> d : f.defs(pid)) docs.addAll(f.helpDocs(d));
                r.json(reply("response", "ok", "formConfigurations", f.defs(pid), "fileAttachmentsAllForms", docs));
            } else {
                List<Map<String, Object>> defs = new ArrayList<>();
                for (Map<String, Object> d : f.defs(pid)) {
                    Map<String, Object> def = new LinkedHashMap<>(d);
                    def.put("fileAttachments", f.helpDocs(d));
                    defs.add(def);
                }
                r.plist(reply("response", "ok", "message", "", "formConfigurations", defs));
            }
        });
        m.put(p + "GetFormData.do", f::download);
        m.put(p + "FormDataSave.do", f::save);
        m.put(p + "FormDataAddFile.do", f::addFile);
        m.put(p + "GetFormDataSignatures.do", f::signatures);
        m.put(p + "FormDataSendPdfEmail.do", r -> f.note(r, "email", "pdfEmail", "emailSubject", "emailMessage", "emailToAddress", "emailSubcontractorCode", "withPhotos"));
        m.put(p + "FormDataAddEmailReminder.do", r -> f.note(r, "reminder", "reminder", "emailSubject", "emailMessage", "emailToAddress", "emailSendDateTime"));
        if (hub) m.put(p + "FormDataSendCloseoutAlert.do", r -> f.note(r, "email", "closeoutAlert", "formDefId"));
        m.put(hub ? "/viewHubCustomFormPdf.do" : "/viewCustomFormPdf.do", r -> {
            Map<String, Object> form = s.find(f.kind, f.id, r.get("id"));
            if (form == null || !r.access((String) form.get("_project"))) r.send(404, "text/plain", "Form not found".getBytes());
            else r.send(200, "application/pdf", Codec.pdf(f.lines(form)));
        });
    }

    private static void fail(StubServer.Req r, boolean json, String message) throws Exception {
        if (json) r.json(reply("response", "failed", "message", message));
        else r.plist(reply("response", "failed", "message", message));
    }

    private List<Map<String, Object>> defs(String pid) {
        return Store.list(Store.map(s.seed.get(hub ? "hubFormDefs" : "eformDefs")).get(pid));
    }

    /**
     * A definition's help documents (its seed _helpDocuments, each file under data/, served at /seed/) as
     * GetFormDef.do sends them: a project definition's with uploadedDate a date, a hub definition's with the
     * definition's id and uploadedDateJavaTime.
     */
    private List<Map<String, Object>> helpDocs(Map<String, Object> def) throws Exception {
        List<Map<String, Object>> docs = new ArrayList<>();
        for (Map<String, Object> seed : Store.list(def.get("_helpDocuments"))) {
            Map<String, Object> doc = new LinkedHashMap<>(seed);
            doc.put("url", "/seed/" + seed.get("_file"));
            doc.put("fileSize", Files.size(s.dataDir.resolve((String) seed.get("_file"))));
            doc.put("superseded", false);
            if (hub) {
                doc.put("hubFormDefId", def.get(id));
                doc.put("uniqueKey", seed.get("attachmentId") + "-" + def.get(id));
            } else doc.put("uploadedDate", new Date((Long) doc.remove("uploadedDateJavaTime")));
            docs.add(doc);
        }
        return docs;
    }

    private Map<String, Object> def(String pid, Object defId) {
        for (Map<String, Object> d : defs(pid)) if (String.valueOf(d.get(hub ? "hubFormId" : "formId")).equals(String.valueOf(defId))) return d;
        return new LinkedHashMap<>();
    }

    private Map<String, Object> form(StubServer.Req r, String pid, Object formId) {
        Map<String, Object> form = r.access(pid) ? s.find(kind, id, formId) : null;
        return form != null && pid.equals(form.get("_project")) ? form : null;
    }

    /** GetFormData.do: the project's forms (optionally of one definition) with their files and comments. */
    private void download(StubServer.Req r) throws Exception {
        String pid = r.get("projectId"), defId = r.get("formDefId");
        if (!r.access(pid)) {
            fail(r, true, "No access to project " + pid);
            return;
        }
        Long since = r.since(s, pid);
        List<Map<String, Object>> forms = new ArrayList<>();
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> f : s.list(kind, pid, since))
            if (defId == null || defId.equals(String.valueOf(f.get("formConfigDefId")))) forms.add(f);
        for (Map<String, Object> f : s.list(kind, pid, null))
            if (defId == null || defId.equals(String.valueOf(f.get("formConfigDefId")))) ids.add(f.get(id));
        r.json(reply("response", "ok", "results", forms, "fileAttachmentsAllForms", of(kind + "File", pid, since, ids),
                "commentsAllForms", of(kind + "Comment", pid, since, ids), "fieldFileAttachmentsAllForms", of(kind + "FieldFile", pid, since, ids),
                "formDeletions", new ArrayList<>()));
    }

    private List<Map<String, Object>> of(String kind, String pid, Long since, List<Object> formIds) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : s.list(kind, pid, since)) if (formIds.contains(m.get("formId"))) out.add(m);
        return out;
    }

    /** FormDataSave.do: adds (mode add) or edits a form; returns newFormId and the server id of each field. */
    @SuppressWarnings("unchecked")
    private void save(StubServer.Req r) throws Exception {
        String pid = r.get("projectId");
        Codec.Part part = r.parts.get("uploadFile");
        Map<String, Object> u = part == null ? null : (Map<String, Object>) Codec.parsePlist(part.data);
        if (u == null || !r.access(pid)) {
            r.plist(reply("response", "failed", "message", u == null ? "No form data was sent" : "No access to project " + pid, "newFormId", "0"));
            return;
        }
        Map<String, Object> form;
        if ("edit".equals(u.get("mode"))) {
            form = form(r, pid, u.get(id));
            if (form == null) {
                r.plist(reply("response", "failed", "message", "Form " + u.get(id) + " not found", "newFormId", "0"));
                return;
            }
        } else {
            Map<String, Object> def = def(pid, u.get("formConfigDefId"));
            int n = 1;
            for (Map<String, Object> f : s.list(kind, pid, null)) if (String.valueOf(f.get("formConfigDefId")).equals(String.valueOf(u.get("formConfigDefId")))) n++;
            form = new LinkedHashMap<>();
            form.put(id, String.valueOf(s.newId()));
            form.put("projectId", pid);
            form.put("status", "open");
            form.put("currentStep", 1L);
            form.put("createdBy", r.username());
            form.put("createdDateJavaTime", System.currentTimeMillis());
            if (hub) {
                form.put("sequentialNumberPrefix", def.getOrDefault("titleShort", "F"));
                form.put("sequentialNumberOnly", String.valueOf(n));
            } else form.put("sequentialNumber", def.getOrDefault("titleShort", "F") + "-" + n);
            form.put("fieldData", new ArrayList<>());
            s.add(kind, pid, form);
        }
        String formId = (String) form.get(id);
        for (String k : List.of("createdBy", "currentEditorsName", "currentStep", "formConfigDefId", "formConfigTypeId", "bravoTec", "contraSubcontractorCode",
                "locationA", "locationB", "locationC", "locationD", "gpsLat", "gpsLon", "gpsAlt", "gpsHAcc", "gpsVAcc", "planX", "planY", "signee", "packageCode", "subbieCode"))
            if (u.containsKey(k)) form.put(k, u.get(k));
        if (u.containsKey("createdDate")) form.put("createdDateJavaTime", millis(u.get("createdDate")));
        if (u.containsKey("hubConfigDateTime")) form.put("hubConfigDateTimeJavaTime", millis(u.get("hubConfigDateTime")));
        if (u.containsKey("statusUpdate")) form.put("status", u.get("statusUpdate"));
        List<Object> returned = new ArrayList<>(), sigFails = new ArrayList<>();
        for (Map<String, Object> f : Store.list(u.get("fieldData"))) {
            Object fieldId = f.get("fieldId") != null && !"add".equals(f.get("fieldMode")) ? f.get("fieldId") : String.valueOf(s.newId());
            Map<String, Object> field = entry(form, "fieldData", "fieldId", String.valueOf(fieldId));
            if (f.get("fieldType") != null) field.put("fieldType", f.get("fieldType"));
            if (f.get("defFieldConfigId") != null) field.put("defFieldConfigId", String.valueOf(f.get("defFieldConfigId")));
            Object v = f.get("value");
            if (v instanceof Date) field.put("valueJavaTime", millis(v));
            else if (v != null) field.put("value", v);
            if (f.get("valueList") != null) field.put("valueList", f.get("valueList"));
            if (f.get("signatureImage") != null) {
                if (field.get("_signatureImage") != null) sigFails.add(reply("defFieldConfigId", field.get("defFieldConfigId")));
                else {
                    field.put("_signatureImage", f.get("signatureImage"));
                    field.put("_signatureDate", f.getOrDefault("signatureDate", new Date()));
                }
            }
            returned.add(reply("fieldId", field.get("fieldId"), "defFieldConfigId", field.get("defFieldConfigId")));
        }
        for (Map<String, Object> c : Store.list(u.get("comments"))) {
            long cid = s.newId();
            s.add(kind + "Comment", pid, reply("commentId", String.valueOf(cid), "uniqueKey", cid + "-" + formId, "formId", formId,
                    "commentText", c.get("commentText"), "usernameCreated", c.getOrDefault("commentBy", r.username()),
                    "firstnameCreated", r.user.get("firstName"), "lastnameCreated", r.user.get("lastName"), "dateCreatedJavaTime", millis(c.get("commentDateTime"))));
        }
        s.touch(form);
        Map<String, Object> out = reply("response", "ok", "message", "", "newFormId", formId, "fieldDataReturned", returned);
        if (!sigFails.isEmpty()) out.put("signatureFailsDataReturned", sigFails);
        r.plist(out);
    }

    /** FormDataAddFile.do: photoFileUploadType 1 is a field's file (fieldId), else the form's. */
    private void addFile(StubServer.Req r) throws Exception {
        String pid = r.get("projectId"), formId = r.get("formId");
        Long fileId = form(r, pid, formId) == null ? null : r.file(s, "uploadFile");
        if (fileId == null) {
            r.plist(reply("response", "failed", "message", "File not stored: form " + formId + " not found or no file sent"));
            return;
        }
        boolean onField = "1".equals(r.get("photoFileUploadType"));
        Long photoType = Checklists.number(r.get("photoType")), imageType = Checklists.number(r.get("imageType"));
        s.add(kind + (onField ? "FieldFile" : "File"), pid, reply("attachmentId", String.valueOf(fileId), "uniqueKey", fileId + "-" + formId,
                "formId", formId, "fieldId", onField ? r.get("fieldId") : null, "url", s.url(fileId),
                "userFilename", r.get("fileUploadName") != null ? r.get("fileUploadName") : s.file(fileId).name,
                "fileSize", s.file(fileId).data.length, "fileType", "photo", "photoType", photoType == null ? 1 : photoType,
                "imageType", imageType == null ? 0 : imageType, "uploadedBy", r.username(), "superseded", false,
                "uploadedDateJavaTime", Codec.date(r.get("fileUploadDateTime"), "yyyy.MM.dd.HH.mm.ss", "Europe/London")));
        r.plist(reply("response", "ok", "message", "", "attachmentId", String.valueOf(fileId)));
    }

    /** GetFormDataSignatures.do: for each requested form and field, the stored signature image and date. */
    private void signatures(StubServer.Req r) throws Exception {
        String pid = r.get("projectId"), list = hub ? "hubCfFormDataSignaturesList[" : "cfFormDataSignaturesList[";
        List<Object> results = new ArrayList<>();
        for (int i = 0; r.get(list + i + "].formId") != null; i++) {
            Map<String, Object> form = form(r, pid, r.get(list + i + "].formId")), sig = new LinkedHashMap<>();
            if (form != null)
                for (Map<String, Object> f : Store.list(form.get("fieldData")))
                    if (String.valueOf(f.get("fieldId")).equals(r.get(list + i + "].fieldId")) && f.get("_signatureImage") != null)
                        sig = reply("signatureDate", f.get("_signatureDate"), "signatureImage", f.get("_signatureImage"));
            results.add(sig);
        }
        r.plist(reply("response", "ok", "message", "", "results", results));
    }

    /** E-mails, reminders and close-out alerts: kept as records of the form they name. */
    private void note(StubServer.Req r, String noteKind, String type, String... keys) throws Exception {
        String pid = r.get("projectId");
        Map<String, Object> form = form(r, pid, r.get("formId"));
        if (form == null) {
            r.plist(reply("response", "failed", "message", "Form " + r.get("formId") + " not found"));
            return;
        }
        Map<String, Object> rec = reply("type", (hub ? "hubForm-" : "eForm-") + type, "formId", form.get(id), "by", r.username());
        for (String k : keys) rec.put(k, r.get(k));
        if (type.equals("pdfEmail")) rec.put("pdfFileId", s.addFile("form-" + form.get(id) + ".pdf", Codec.pdf(lines(form))));
        s.add(noteKind, pid, rec);
        r.plist(reply("response", "ok", "message", ""));
    }

    /** The PDF's text: the form's details, each field's label and value, and its comments. */
    private List<String> lines(Map<String, Object> form) {
        String pid = (String) form.get("_project");
        Map<String, Object> def = def(pid, form.get("formConfigDefId"));
        List<String> out = new ArrayList<>();
        out.add(def.getOrDefault("title", "Form") + " " + (hub ? form.get("sequentialNumberPrefix") + "-" + form.get("sequentialNumberOnly") : form.get("sequentialNumber")));
        out.add("Project: " + s.project(pid).get("projectName") + "   Status: " + form.get("status"));
        out.add("Location: " + form.get("locationA") + " / " + form.get("locationB") + " / " + form.get("locationC") + " / " + form.get("locationD"));
        out.add("Created by " + form.get("createdBy") + " on " + new Date((Long) form.get("createdDateJavaTime")));
        out.add("");
        for (Map<String, Object> f : Store.list(form.get("fieldData"))) {
            String label = String.valueOf(f.get("defFieldConfigId"));
            for (Map<String, Object> d : Store.list(def.get("fields"))) if (label.equals(String.valueOf(d.get("fieldId")))) label = String.valueOf(d.get("label"));
            Object v = f.get("valueJavaTime") != null ? new Date((Long) f.get("valueJavaTime")) : f.get("_signatureImage") != null ? "(signed)"
                    : f.get("valueList") != null ? f.get("valueList") : f.get("value");
            out.add(label + ": " + v);
        }
        for (Map<String, Object> c : s.list(kind + "Comment", pid, null))
            if (form.get(id).equals(c.get("formId"))) out.add("Comment by " + c.get("usernameCreated") + ": " + c.get("commentText"));
        return out;
    }
}
