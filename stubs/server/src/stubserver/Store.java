// Stand-in for the app's backend (the company server): the in-memory database. Master data comes
// from data.json; everything the app posts is added to the same tables. Stored files (uploads and
// the generated placeholder images) are kept by "<folder>/<file>".
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Store {

    /** Master-data image fields and the folder the app loads them from: table, field, folder. */
    private static final String[][] IMAGE_FIELDS = {
            {"products", "fld_product_path", "products"},
            {"products", "speciality", "product_speciality"},
            {"product_categories", "fld_category_image", "category"},
            {"schemes", "fld_image", "Scheme"},
            {"testimonials", "fld_testimonial_img", "testimonial"},
            {"gallery", "fld_image", "gallery"},
    };

    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> sections = new LinkedHashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    @SuppressWarnings("unchecked")
    public Store(Path dataFile) throws IOException {
        Map<String, Object> root = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        for (Map.Entry<String, Object> e : root.entrySet()) {
            if (e.getValue() instanceof List) {
                List<Map<String, Object>> rows = rows(e.getKey());
                for (Object o : (List<Object>) e.getValue()) rows.add(new LinkedHashMap<>((Map<String, Object>) o));
            } else if (e.getValue() instanceof Map) {
                sections.put(e.getKey(), (Map<String, Object>) e.getValue());
            }
        }
        for (String[] f : IMAGE_FIELDS) {
            for (Map<String, Object> row : rows(f[0])) {
                Object v = row.get(f[1]);
                List<Object> names = v instanceof List ? (List<Object>) v : List.of(v == null ? "" : v);
                for (Object name : names) {
                    if (!String.valueOf(name).isEmpty()) files.put(f[2] + "/" + name, png(64, 64, String.valueOf(name).hashCode()));
                }
            }
        }
    }

    public synchronized List<Map<String, Object>> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** Adds a row, giving it a new id under idKey unless it already has one. */
    public Map<String, Object> insert(String table, String idKey, Map<String, Object> row) {
        if (!row.containsKey(idKey)) row.put(idKey, nextId());
        rows(table).add(row);
        return row;
    }

    public Map<String, Object> find(String table, String key, String value) {
        for (Map<String, Object> row : rows(table)) if (String.valueOf(row.get(key)).equals(value)) return row;
        return null;
    }

    public List<Map<String, Object>> where(String table, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows(table)) if (String.valueOf(row.get(key)).equals(value)) out.add(row);
        return out;
    }

    public Map<String, Object> section(String name) {
        return sections.getOrDefault(name, new LinkedHashMap<>());
    }

    public String setting(String name, String dflt) {
        Object v = section("settings").get(name);
        return v == null ? dflt : String.valueOf(v);
    }

    /** Stores a file and returns its path below /images/, e.g. "selfie/12_in.jpg". */
    public String saveFile(String folder, String name, byte[] data) {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(folder + "/" + safe, data);
        return folder + "/" + safe;
    }

    /** A copy of a table with every value as text (lists and objects as JSON), for tests. */
    public synchronized List<Map<String, String>> table(String name) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, Object> row : rows(name)) {
            Map<String, String> copy = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                Object v = e.getValue();
                copy.put(e.getKey(), v == null ? null : v instanceof String ? (String) v : Json.write(v));
            }
            out.add(copy);
        }
        return out;
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        z.write(rgb >> 16 & 0xff);
                        z.write(rgb >> 8 & 0xff);
                        z.write(rgb & 0xff);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
