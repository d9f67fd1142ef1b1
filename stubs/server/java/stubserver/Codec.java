package stubserver;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in server's wire formats: binary plists (dd-plist), JSON (Jackson), multipart bodies,
 * the app's date strings and a plain PDF. Keys starting with "_" belong to the stand-in and are
 * never written.
 */
final class Codec {
    static final JsonFactory JSON = new JsonFactory();

    private Codec() {}

    /** One part of a multipart body. */
    static final class Part {
        final String name, filename;
        final byte[] data;
        Part(String name, String filename, byte[] data) { this.name = name; this.filename = filename; this.data = data; }
        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    // ---- plist ----

    static byte[] plist(Map<String, Object> map) throws IOException {
        return BinaryPropertyListWriter.writeToArray(toNs(map));
    }

    static NSObject toNs(Object v) {
        if (v instanceof Map) {
            NSDictionary d = new NSDictionary();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                String k = e.getKey().toString();
                if (!k.startsWith("_") && e.getValue() != null) d.put(k, toNs(e.getValue()));
            }
            return d;
        }
        if (v instanceof List) {
            List<?> l = (List<?>) v;
            NSObject[] a = new NSObject[l.size()];
            for (int i = 0; i < a.length; i++) a[i] = toNs(l.get(i));
            return new NSArray(a);
        }
        if (v instanceof Boolean) return new NSNumber((Boolean) v);
        if (v instanceof Double || v instanceof Float) return new NSNumber(((Number) v).doubleValue());
        if (v instanceof Number) return new NSNumber(((Number) v).longValue());
        if (v instanceof Date) return new NSDate((Date) v);
        if (v instanceof byte[]) return new NSData((byte[]) v);
        return new NSString(v.toString());
    }

    /** Parses an uploaded plist into maps, lists, String, Long, Double, Boolean, Date, byte[]. */
    static Object parsePlist(byte[] data) throws Exception {
        return fromNs(PropertyListParser.parse(data));
    }

    static Object fromNs(NSObject o) {
        if (o instanceof NSDictionary) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, NSObject> e : ((NSDictionary) o).entrySet()) m.put(e.getKey(), fromNs(e.getValue()));
            return m;
        }
        if (o instanceof NSArray) {
            List<Object> l = new ArrayList<>();
            for (NSObject e : ((NSArray) o).getArray()) l.add(fromNs(e));
            return l;
        }
        if (o instanceof NSNumber) {
            NSNumber n = (NSNumber) o;
            return n.isBoolean() ? (Object) n.boolValue() : n.isInteger() ? (Object) n.longValue() : (Object) n.doubleValue();
        }
        if (o instanceof NSDate) return ((NSDate) o).getDate();
        if (o instanceof NSData) return ((NSData) o).bytes();
        return o == null ? null : o.toString();
    }

    // ---- JSON ----

    static byte[] json(Map<String, Object> map) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (JsonGenerator g = JSON.createGenerator(out)) { write(g, map); }
        return out.toByteArray();
    }

    private static void write(JsonGenerator g, Object v) throws IOException {
        if (v instanceof Map) {
            g.writeStartObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                String k = e.getKey().toString();
                if (k.startsWith("_") || e.getValue() == null || e.getValue() instanceof byte[]) continue;
                g.writeFieldName(k);
                write(g, e.getValue());
            }
            g.writeEndObject();
        } else if (v instanceof List) {
            g.writeStartArray();
            for (Object o : (List<?>) v) write(g, o);
            g.writeEndArray();
        } else if (v instanceof Boolean) g.writeBoolean((Boolean) v);
        else if (v instanceof Double || v instanceof Float) g.writeNumber(((Number) v).doubleValue());
        else if (v instanceof Number) g.writeNumber(((Number) v).longValue());
        else if (v instanceof Date) g.writeNumber(((Date) v).getTime());
        else g.writeString(v.toString());
    }

    /** Reads JSON (the seed file) into maps, lists, String, Long, Double, Boolean. */
    static Object readJson(InputStream in) throws IOException {
        try (JsonParser p = JSON.createParser(in)) {
            p.nextToken();
            return read(p);
        }
    }

    private static Object read(JsonParser p) throws IOException {
        JsonToken t = p.currentToken();
        if (t == JsonToken.START_OBJECT) {
            Map<String, Object> m = new LinkedHashMap<>();
            while (p.nextToken() == JsonToken.FIELD_NAME) {
                String k = p.currentName();
                p.nextToken();
                m.put(k, read(p));
            }
            return m;
        }
        if (t == JsonToken.START_ARRAY) {
            List<Object> l = new ArrayList<>();
            while (p.nextToken() != JsonToken.END_ARRAY) l.add(read(p));
            return l;
        }
        if (t == JsonToken.VALUE_NUMBER_INT) return p.getLongValue();
        if (t == JsonToken.VALUE_NUMBER_FLOAT) return p.getDoubleValue();
        if (t == JsonToken.VALUE_TRUE || t == JsonToken.VALUE_FALSE) return p.getBooleanValue();
        if (t == JsonToken.VALUE_NULL) return null;
        return p.getText();
    }

    // ---- multipart and form bodies ----

    /** Splits a multipart body on its boundary; every segment with a Content-Disposition is a part. */
    static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = 0;
        while (start <= body.length) {
            int next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next;
            addPart(parts, body, start, end);
            if (next < 0) break;
            start = next + delim.length;
        }
        return parts;
    }

    private static void addPart(List<Part> parts, byte[] b, int from, int to) {
        if (from + 1 < to && b[from] == '\r' && b[from + 1] == '\n') from += 2;
        if (to - 2 >= from && b[to - 2] == '\r' && b[to - 1] == '\n') to -= 2;
        int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
        if (headEnd < 0 || headEnd > to) return;
        String head = new String(b, from, headEnd - from, StandardCharsets.ISO_8859_1);
        String name = attr(head, "name"), filename = attr(head, "filename");
        if (name == null) return;
        byte[] data = new byte[to - headEnd - 4];
        System.arraycopy(b, headEnd + 4, data, 0, data.length);
        parts.add(new Part(name, filename, data));
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** Parses "a=1&b=2" (query strings and url-encoded bodies) into the map. */
    static void urlencoded(String s, Map<String, String> into) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                into.put(java.net.URLDecoder.decode(k, "UTF-8"), java.net.URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                into.put(k, v);
            }
        }
    }

    // ---- dates ----

    /** Parses one of the app's date strings; null or unparsable gives null. */
    static Long date(String value, String pattern, String zone) {
        if (value == null || value.isEmpty()) return null;
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern);
            f.setTimeZone(TimeZone.getTimeZone(zone));
            return f.parse(value).getTime();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- PDF ----

    /** A plain one-column PDF (Helvetica, A4) of the given lines, with a page break every 50. */
    static byte[] pdf(List<String> lines) {
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < Math.max(1, lines.size()); i += 50) {
            StringBuilder s = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL\n");
            for (String l : lines.subList(i, Math.min(lines.size(), i + 50)))
                s.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)").replaceAll("[^\\x20-\\x7e]", "?")).append(") Tj T*\n");
            pages.add(s.append("ET").toString());
        }
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R >>");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.size(); i++) {
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            objs.add("<< /Length " + pages.get(i).length() + " >>\nstream\n" + pages.get(i) + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) pdf.append(String.format("%010d 00000 n \n", o));
        pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
