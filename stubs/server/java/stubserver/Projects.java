package stubserver;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static stubserver.StubServer.reply;

/** Stand-in endpoints for project data, plan images, stored files, thumbnails and support files. */
final class Projects {
    private Projects() {}

    static void routes(Map<String, StubServer.Route> m, Store s) {
        m.put("/ipadProjectData.do", r -> projectData(r, s));
        m.put("/seed/", r -> seedFile(r, s));
        m.put("/files/", r -> {
            String[] p = r.path().split("/");
            send(r, p.length > 2 ? s.file(Long.parseLong(p[2])) : null);
        });
        // Thumbnails: the stored picture, found by the id each adapter sends, scaled to the thumbnailWidth and thumbnailHeight asked.
        for (String[] t : new String[][]{{"/ipadGetSnagPhotoThumbnail.do", "snagPhotoId"}, {"/ipadGetNcrPhotoFileThumbnail.do", "ncrPhotoFileId"},
                {"/ipadInspectionDataPhotoFileThumbnail.do", "photoFileId"}, {"/ipadCFGetFormPhotoFileThumbnail.do", "photoFileId"},
                {"/ipadHubCFGetFormPhotoFileThumbnail.do", "photoFileId"}})
            m.put(t[0], r -> thumbnail(r, r.get(t[1]) == null || !r.get(t[1]).matches("\\d+") ? null : s.file(Long.parseLong(r.get(t[1])))));
        m.put("/ipadAddSupportFile.do", r -> {
            Codec.Part f = r.parts.get("uploadFile");
            if (f == null) {
                r.plist(reply("response", "failed", "message", "No support file was sent"));
                return;
            }
            s.add("support", "", reply("contactDetails", r.get("contactDetails"), "username", r.username(),
                    "fileId", s.addFile(f.filename, f.data)));
            r.plist(reply("response", "ok", "message", "Support file received"));
        });
    }

    /** The user's projects with their role, plans (absolute image URLs) and lookups, as parseProjects reads them. */
    private static void projectData(StubServer.Req r, Store s) throws Exception {
        Map<String, Object> access = Store.map(r.user.get("projects"));
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> p : Store.list(s.seed.get("projects"))) {
            if (!access.containsKey(p.get("projectId"))) continue;
            Map<String, Object> out = new LinkedHashMap<>(p);
            out.put("userRole", access.get(p.get("projectId")));
            List<Object> plans = new ArrayList<>();
            for (Map<String, Object> plan : Store.list(p.get("floorPlans"))) {
                Map<String, Object> pl = new LinkedHashMap<>(plan);
                pl.put("planDownloadUrl", r.base() + "/seed/" + plan.get("_image"));
                pl.put("estimatedFileSizeFromServer", Files.size(s.dataDir.resolve((String) plan.get("_image"))));
                plans.add(pl);
            }
            out.put("floorPlans", plans);
            results.add(out);
        }
        r.plist(reply("login", "ok", "message", "", "results", results,
                "ncrHubCategories", s.seed.get("ncrHubCategories"), "projectsNotUsed", new ArrayList<>()));
    }

    private static void seedFile(StubServer.Req r, Store s) throws Exception {
        String name = r.path().substring("/seed/".length());
        Path f = s.dataDir.resolve(name);
        if (name.contains("/") || name.contains("..") || !Files.isRegularFile(f)) send(r, null);
        else r.send(200, type(name), Files.readAllBytes(f));
    }

    /** The picture fitted, its proportions kept, into the width and height asked; a file that is no picture, or no size asked, as it is. */
    private static void thumbnail(StubServer.Req r, Store.StoredFile f) throws Exception {
        BufferedImage picture = f == null ? null : ImageIO.read(new ByteArrayInputStream(f.data));
        Double w = r.num("thumbnailWidth"), h = r.num("thumbnailHeight");
        if (picture == null || w == null || h == null) {
            send(r, f);
            return;
        }
        double scale = Math.min(w / picture.getWidth(), h / picture.getHeight());
        boolean png = type(f.name).equals("image/png");
        BufferedImage thumb = new BufferedImage(Math.max(1, (int) Math.round(picture.getWidth() * scale)),
                Math.max(1, (int) Math.round(picture.getHeight() * scale)), png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(picture, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, png ? "png" : "jpg", out);
        r.send(200, png ? "image/png" : "image/jpeg", out.toByteArray());
    }

    /** The fileType of a snag or NCR file as the app lists it: "image" for a picture, else "file". */
    static String fileType(String name) {
        return type(name).startsWith("image/") ? "image" : "file";
    }

    static void send(StubServer.Req r, Store.StoredFile f) throws Exception {
        if (f == null) r.send(404, "text/plain", "File not found".getBytes());
        else r.send(200, type(f.name), f.data);
    }

    static String type(String name) {
        String n = name.toLowerCase();
        return n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
                : n.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
    }
}
