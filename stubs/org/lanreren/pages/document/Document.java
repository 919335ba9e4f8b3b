// Stand-in for org.lanreren.pages.document.Document (vudroid's CodecDocument as bundled, renamed, in
// android-pdfview, whose native renderer is not served): the page count and page sizes are read from the
// PDF file itself (page tree from the catalog, MediaBox inherited down the tree, compressed object streams
// inflated); pages are not rendered.
package org.lanreren.pages.document;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

public class Document {
    /** US Letter in points, for pages whose tree names no MediaBox. */
    private static final int[] DEFAULT_SIZE = {612, 792};
    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b(.*?)endobj", Pattern.DOTALL);
    private static final Pattern REF = Pattern.compile("(\\d+)\\s+\\d+\\s+R");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-+\\d.]+)\\s+([-+\\d.]+)\\s+([-+\\d.]+)\\s+([-+\\d.]+)\\s*\\]");

    private final Map<Integer, String> objects = new HashMap<>();
    private final List<int[]> pageSizes = new ArrayList<>();

    Document(String path) throws IOException {
        String text = new String(readAll(new File(path)), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) throw new IOException("Not a PDF file");
        Matcher m = OBJECT.matcher(text);
        while (m.find()) {
            // A later definition (incremental update) replaces an earlier one.
            objects.put(Integer.parseInt(m.group(1)), m.group(2));
        }
        for (String body : new ArrayList<>(objects.values())) {
            if (has(body, "/Type\\s*/ObjStm\\b")) readObjectStream(body);
        }
        Integer root = null;
        for (String body : objects.values()) {
            Matcher pages = Pattern.compile("/Pages\\s+(\\d+)\\s+\\d+\\s+R").matcher(body);
            if (has(body, "/Type\\s*/Catalog\\b") && pages.find()) {
                root = Integer.parseInt(pages.group(1));
            }
        }
        if (root != null) collectPages(root, null, new HashSet<Integer>());
        if (pageSizes.isEmpty()) {
            // No readable page tree: every page object in file order.
            m = OBJECT.matcher(text);
            while (m.find()) {
                if (has(m.group(2), "/Type\\s*/Page\\b")) pageSizes.add(sizeOf(m.group(2), null));
            }
        }
    }

    public int getPageCount() {
        return pageSizes.size();
    }

    public Page getPage(int index) {
        int[] size = pageSizes.get(index);
        return new Page(size[0], size[1]);
    }

    private void collectPages(int number, int[] inherited, Set<Integer> seen) {
        String body = objects.get(number);
        if (body == null || !seen.add(number)) return;
        Matcher kids = Pattern.compile("/Kids\\s*\\[([^\\]]*)\\]").matcher(body);
        if (has(body, "/Type\\s*/Pages\\b") && kids.find()) {
            int[] box = sizeOf(body, inherited);
            Matcher ref = REF.matcher(kids.group(1));
            while (ref.find()) collectPages(Integer.parseInt(ref.group(1)), box, seen);
        } else if (has(body, "/Type\\s*/Page\\b")) {
            pageSizes.add(sizeOf(body, inherited));
        }
    }

    private static boolean has(String body, String regex) {
        return Pattern.compile(regex).matcher(body).find();
    }

    private static int[] sizeOf(String body, int[] inherited) {
        Matcher box = MEDIA_BOX.matcher(body);
        // A MediaBox written as an indirect reference is not matched, so the page takes the
        // inherited or Letter size, where a full PDF reader resolves the reference.
        if (!box.find()) return inherited != null ? inherited : DEFAULT_SIZE;
        float x0 = Float.parseFloat(box.group(1)), y0 = Float.parseFloat(box.group(2));
        float x1 = Float.parseFloat(box.group(3)), y1 = Float.parseFloat(box.group(4));
        return new int[]{Math.round(Math.abs(x1 - x0)), Math.round(Math.abs(y1 - y0))};
    }

    /** Adds the objects packed in a compressed object stream (PDF 1.5) to the object table. */
    private void readObjectStream(String body) {
        try {
            int start = body.indexOf("stream");
            int end = body.lastIndexOf("endstream");
            if (start < 0 || end < start) return;
            start += 6;
            if (body.charAt(start) == '\r') start++;
            if (body.charAt(start) == '\n') start++;
            byte[] data = body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
            String dict = body.substring(0, start);
            // Only FlateDecode is undone here and any predictor in /DecodeParms is ignored, where
            // a full PDF reader applies both.
            if (dict.contains("/FlateDecode")) data = inflate(data);
            String content = new String(data, StandardCharsets.ISO_8859_1);
            Matcher n = Pattern.compile("/N\\s+(\\d+)").matcher(dict);
            Matcher first = Pattern.compile("/First\\s+(\\d+)").matcher(dict);
            if (!n.find() || !first.find()) return;
            int count = Integer.parseInt(n.group(1)), offset = Integer.parseInt(first.group(1));
            String[] header = content.substring(0, offset).trim().split("\\s+");
            for (int i = 0; i < count && 2 * i + 1 < header.length; i++) {
                int from = offset + Integer.parseInt(header[2 * i + 1]);
                int to = 2 * i + 3 < header.length ? offset + Integer.parseInt(header[2 * i + 3]) : content.length();
                objects.put(Integer.parseInt(header[2 * i]), content.substring(from, Math.min(to, content.length())));
            }
        } catch (Exception e) {
            // An unreadable stream leaves its objects out.
        }
    }

    private static byte[] inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!inflater.finished()) {
            int n = inflater.inflate(buffer);
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
            out.write(buffer, 0, n);
        }
        inflater.end();
        return out.toByteArray();
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
