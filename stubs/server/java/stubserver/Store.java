package stubserver;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the stand-in server holds: the seed (users with roles and passwords, projects with plans,
 * checklist, e-form and hub e-form definitions) and every record and file the app uploads, each
 * under the id the server gave it. Records are kept in the shape the app's download parsers read;
 * "_project" and "_modified" are the store's own keys.
 */
public final class Store {
    /** A stored upload or seed file, served under /files/{id}/{name}. */
    public static final class StoredFile {
        public final long id;
        public final String name;
        public final byte[] data;
        StoredFile(long id, String name, byte[] data) { this.id = id; this.name = name; this.data = data; }
    }

    final Path dataDir;
    final Map<String, Object> seed;
    private final Map<String, List<Map<String, Object>>> records = new HashMap<>();
    private final Map<Long, StoredFile> files = new HashMap<>();
    private long nextId = 10000;

    @SuppressWarnings("unchecked")
    Store(Path seedFile) throws Exception {
        dataDir = seedFile.toAbsolutePath().getParent();
        try (InputStream in = Files.newInputStream(seedFile)) {
            seed = (Map<String, Object>) Codec.readJson(in);
        }
        Map<String, Object> seeded = map(seed.get("records"));
        for (Map.Entry<String, Object> e : seeded.entrySet())
            for (Object r : (List<Object>) e.getValue()) {
                Map<String, Object> rec = new LinkedHashMap<>((Map<String, Object>) r);
                rec.put("_modified", 0L);
                kind(e.getKey()).add(rec);
            }
        // The definitions' help documents (files under data/) are also held under their attachment id, for their thumbnails.
        for (String defs : new String[]{"eformDefs", "hubFormDefs"})
            for (Object project : map(seed.get(defs)).values())
                for (Map<String, Object> def : list(project))
                    for (Map<String, Object> doc : list(def.get("_helpDocuments")))
                        if (Files.exists(dataDir.resolve((String) doc.get("_file")))) // a seed copied alone has none
                            files.put(Long.valueOf((String) doc.get("attachmentId")), new StoredFile(Long.parseLong((String) doc.get("attachmentId")),
                                    (String) doc.get("_file"), Files.readAllBytes(dataDir.resolve((String) doc.get("_file")))));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return o == null ? new LinkedHashMap<>() : (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> list(Object o) { return o == null ? new ArrayList<>() : (List<Map<String, Object>>) o; }

    private List<Map<String, Object>> kind(String kind) { return records.computeIfAbsent(kind, k -> new ArrayList<>()); }

    synchronized long newId() { return nextId++; }

    /** The seed user with this name, or null. */
    Map<String, Object> user(String username) {
        for (Map<String, Object> u : list(seed.get("users"))) if (u.get("username").equals(username)) return u;
        return null;
    }

    /** The seed project with this id, or null. */
    Map<String, Object> project(String projectId) {
        for (Map<String, Object> p : list(seed.get("projects"))) if (p.get("projectId").equals(projectId)) return p;
        return null;
    }

    /** The project's time zone (projectTimezone), UTC when unknown. */
    String zone(String projectId) {
        Map<String, Object> p = project(projectId);
        return p == null || p.get("projectTimezone") == null ? "UTC" : (String) p.get("projectTimezone");
    }

    /** The project's trade package whose key holds the code, or an empty map. */
    Map<String, Object> tradePackage(String projectId, String key, String code) {
        Map<String, Object> p = project(projectId);
        if (p != null && code != null)
            for (Map<String, Object> t : list(p.get("tradePackages"))) if (code.equals(t.get(key))) return t;
        return new LinkedHashMap<>();
    }

    /** The partial URL of a stored file, as the app appends it to the server address. */
    String url(long fileId) { return "/files/" + fileId + "/" + file(fileId).name; }

    /** Stores a new record of a kind for a project. */
    synchronized Map<String, Object> add(String kind, String projectId, Map<String, Object> rec) {
        rec.put("_project", projectId);
        rec.put("_modified", System.currentTimeMillis());
        kind(kind).add(rec);
        return rec;
    }

    /** Marks a record changed, so that downloads filtered by date bring it again. */
    synchronized void touch(Map<String, Object> rec) { rec.put("_modified", System.currentTimeMillis()); }

    /** The first record of a kind whose key holds the value (compared as text), or null. */
    synchronized Map<String, Object> find(String kind, String key, Object value) {
        for (Map<String, Object> r : kind(kind)) if (value != null && String.valueOf(r.get(key)).equals(value.toString())) return r;
        return null;
    }

    /** A project's records of a kind changed at or after since (all when since is null). */
    synchronized List<Map<String, Object>> list(String kind, String projectId, Long since) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : kind(kind))
            if (projectId.equals(r.get("_project")) && (since == null || (Long) r.get("_modified") >= since)) out.add(r);
        return out;
    }

    synchronized long addFile(String name, byte[] data) {
        long id = nextId++;
        files.put(id, new StoredFile(id, name == null ? id + ".jpg" : name, data));
        return id;
    }

    /** A stored file, or null. */
    public synchronized StoredFile file(long id) { return files.get(id); }

    /** A copy of every record of a kind (snag, snagFile, snagComment, ncr, checklist, eform, hubform, email...). */
    public synchronized List<Map<String, Object>> records(String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : kind(kind)) out.add(Collections.unmodifiableMap(new LinkedHashMap<>(r)));
        return out;
    }
}
