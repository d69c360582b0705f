/*
 * Makes two passes. The first walks RES and builds a map from resource type to the names RES
 * defines: file resources are keyed by their folder, and value resources by the VALUE pattern. The
 * second walks IDS, reads each int field of every R$TYPE.java file, and keeps only fields whose
 * type and name appear in that map. Pins are keyed by their formatted id in a TreeMap, so the
 * output is sorted by id, and two fields with the same id leave only the last one read.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Writes RES/values/public.xml: a pin for every id of the R$TYPE.java files in IDS that RES
 * defines, so that aapt keeps the ids the app was built with.
 *
 * <p>usage: java PinIds.java IDS RES
 */
public class PinIds {
  /**
   * Only fields written exactly as "public static int NAME = VALUE;" match, so int[] fields or
   * fields declared final are skipped.
   */
  private static final Pattern FIELD = Pattern.compile("public static int (\\w+) = (0x[0-9a-fA-F]+|\\d+);");
  private static final Pattern VALUE =
      Pattern.compile("<(attr|color|dimen|drawable|item type=\"(\\w+)\") name=\"([\\w.]+)\"");

  public static void main(String[] args) throws IOException {
    Path ids = Paths.get(args[0]);
    Path res = Paths.get(args[1]);
    Map<String, Set<String>> defined = new HashMap<>();
    try (Stream<Path> s = Files.walk(res)) {
      for (Path f : (Iterable<Path>) s.filter(Files::isRegularFile)::iterator) {
        // Drops folder qualifiers: "drawable-hdpi" gives "drawable" and "values-en" gives
        // "values", so names from every qualified folder merge into one set.
        String dir = f.getParent().getFileName().toString().split("-")[0];
        // Cuts at the first dot, so "bg.9.png" gives "bg".
        String name = f.getFileName().toString().replaceAll("\\..*$", "");
        if (dir.equals("values")) {
          Matcher m = VALUE.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
          while (m.find()) {
            // Group 2 is set only for the item form: `<item type="id" name="a.b"` gives type "id"
            // and name "a_b". Dots become underscores to match R field names.
            String type = m.group(2) != null ? m.group(2) : m.group(1);
            defined.computeIfAbsent(type, k -> new HashSet<>()).add(m.group(3).replace('.', '_'));
          }
        } else {
          defined.computeIfAbsent(dir, k -> new HashSet<>()).add(name);
        }
      }
    }
    Map<String, String> pins = new TreeMap<>();
    try (Stream<Path> s = Files.walk(ids)) {
      for (Path f : (Iterable<Path>) s.filter(p -> p.toString().endsWith(".java"))::iterator) {
        // "R$drawable.java" gives "drawable".
        String type = f.getFileName().toString().replaceAll("^R\\$|\\.java$", "");
        Matcher m = FIELD.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
        while (m.find()) {
          if (defined.getOrDefault(type, Set.of()).contains(m.group(1))) {
            // Long.decode reads both hex and decimal literals, so "16" becomes "0x00000010".
            String id = String.format("0x%08x", Long.decode(m.group(2)));
            pins.put(id, String.format(
                "    <public type=\"%s\" name=\"%s\" id=\"%s\" />%n", type, m.group(1), id));
          }
        }
      }
    }
    StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
    pins.values().forEach(out::append);
    out.append("</resources>\n");
    // Overwrites any existing public.xml, and needs RES/values to exist.
    Files.write(res.resolve("values/public.xml"), out.toString().getBytes(StandardCharsets.UTF_8));
  }
}
