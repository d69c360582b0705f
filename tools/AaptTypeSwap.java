import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Exchanges two resource type ids (package 0x7f) in aapt's inputs and outputs.
 *
 * <p>Debian's aapt (v1) aborts with "First type is not attr!" unless 'attr' is type 0x01, while
 * aapt2 (and so any APK built since AGP 3) numbers types alphabetically: anim=0x01, animator=0x02,
 * attr=0x03, bool=0x04, color=0x05, dimen=0x06, drawable=0x07 ... To keep such ids, the build
 * swaps the two type bytes in the public.xml that aapt reads (attr becomes 0x01), runs aapt, and
 * swaps them back in everything aapt wrote. Ids keep their entry index; only the type byte moves.
 *
 * <p>usage: java AaptTypeSwap.java A B PATH... (A, B: hex type ids, e.g. 01 03). Each PATH is a
 * text file (public.xml, R.java: every 0x7fAAxxxx and 0x7fBBxxxx literal is swapped), a
 * directory (all *.java below it, for R.java), or a resource APK (*.ap_ / *.apk:
 * resources.arsc, AndroidManifest.xml and every binary XML file are patched in place).
 */
public class AaptTypeSwap {
  private static int typeA;
  private static int typeB;

  public static void main(String[] args) throws IOException {
    if (args.length < 3) {
      System.err.println("usage: java AaptTypeSwap.java A B PATH...");
      System.exit(2);
    }
    typeA = Integer.parseInt(args[0], 16);
    typeB = Integer.parseInt(args[1], 16);
    if (typeA == typeB) {
      return;
    }
    for (int i = 2; i < args.length; i++) {
      Path p = Paths.get(args[i]);
      String name = p.getFileName().toString();
      if (Files.isDirectory(p)) {
        List<Path> javaFiles = new ArrayList<>();
        try (Stream<Path> s = Files.walk(p)) {
          s.filter(f -> f.toString().endsWith(".java")).forEach(javaFiles::add);
        }
        for (Path f : javaFiles) {
          swapText(f);
        }
      } else if (name.endsWith(".ap_") || name.endsWith(".apk")) {
        swapApk(p);
      } else {
        swapText(p);
      }
    }
  }

  static int swapType(int type) {
    return type == typeA ? typeB : type == typeB ? typeA : type;
  }

  static int swapId(int id) {
    if ((id >>> 24) != 0x7f) {
      return id;
    }
    return (id & 0xff00ffff) | (swapType((id >>> 16) & 0xff) << 16);
  }

  // ---- text: public.xml, R.java ------------------------------------------------------------

  private static final Pattern HEX_ID = Pattern.compile("0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})");

  static void swapText(Path file) throws IOException {
    String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    Matcher m = HEX_ID.matcher(text);
    StringBuilder out = new StringBuilder(text.length());
    while (m.find()) {
      int type = swapType(Integer.parseInt(m.group(1), 16));
      m.appendReplacement(out, String.format("0x7f%02x%s", type, m.group(2)));
    }
    m.appendTail(out);
    Files.write(file, out.toString().getBytes(StandardCharsets.UTF_8));
  }

  // ---- resource APK ---------------------------------------------------------------------------

  static void swapApk(Path apk) throws IOException {
    Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
    try (ZipFile in = new ZipFile(apk.toFile());
        ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(tmp))) {
      Enumeration<? extends ZipEntry> entries = in.entries();
      while (entries.hasMoreElements()) {
        ZipEntry e = entries.nextElement();
        byte[] data;
        try (InputStream is = in.getInputStream(e)) {
          data = readAll(is);
        }
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (e.getName().equals("resources.arsc")) {
          swapTable(b);
        } else if (e.getName().endsWith(".xml") && data.length >= 8 && u16(b, 0) == 0x0003) {
          swapXml(b);
        }
        ZipEntry o = new ZipEntry(e.getName());
        o.setMethod(e.getMethod());
        o.setTime(e.getTime());
        if (e.getMethod() == ZipEntry.STORED) {
          CRC32 crc = new CRC32();
          crc.update(data);
          o.setSize(data.length);
          o.setCompressedSize(data.length);
          o.setCrc(crc.getValue());
        }
        out.putNextEntry(o);
        out.write(data);
        out.closeEntry();
      }
    }
    Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
  }

  static byte[] readAll(InputStream is) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    byte[] buf = new byte[65536];
    int n;
    while ((n = is.read(buf)) > 0) {
      bos.write(buf, 0, n);
    }
    return bos.toByteArray();
  }

  static int u16(ByteBuffer b, int pos) {
    return b.getShort(pos) & 0xffff;
  }

  /** Res_value at pos: swap data when it is a reference or an attribute reference. */
  static void swapValue(ByteBuffer b, int pos) {
    int dataType = b.get(pos + 3) & 0xff;
    // TYPE_REFERENCE, TYPE_ATTRIBUTE, TYPE_DYNAMIC_REFERENCE, TYPE_DYNAMIC_ATTRIBUTE
    if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
      b.putInt(pos + 4, swapId(b.getInt(pos + 4)));
    }
  }

  /** resources.arsc (RES_TABLE_TYPE). */
  static void swapTable(ByteBuffer b) {
    int size = b.getInt(4);
    for (int pos = u16(b, 2); pos < size; pos += b.getInt(pos + 4)) {
      if (u16(b, pos) == 0x0200) { // RES_TABLE_PACKAGE_TYPE
        swapPackage(b, pos);
      }
    }
  }

  static void swapPackage(ByteBuffer b, int start) {
    if (b.getInt(start + 8) != 0x7f) {
      return;
    }
    int end = start + b.getInt(start + 4);
    // the type string pool: entry i names type i+1, so exchange the two offsets
    int pool = start + b.getInt(start + 268);
    int count = b.getInt(pool + 8);
    if (typeA > count || typeB > count) {
      throw new IllegalStateException("type string pool has only " + count + " types");
    }
    int offsets = pool + u16(b, pool + 2);
    int oa = b.getInt(offsets + 4 * (typeA - 1));
    b.putInt(offsets + 4 * (typeA - 1), b.getInt(offsets + 4 * (typeB - 1)));
    b.putInt(offsets + 4 * (typeB - 1), oa);

    for (int pos = start + u16(b, start + 2); pos < end; pos += b.getInt(pos + 4)) {
      int chunk = u16(b, pos);
      if (chunk == 0x0202) { // RES_TABLE_TYPE_SPEC_TYPE
        b.put(pos + 8, (byte) swapType(b.get(pos + 8) & 0xff));
      } else if (chunk == 0x0201) { // RES_TABLE_TYPE_TYPE
        b.put(pos + 8, (byte) swapType(b.get(pos + 8) & 0xff));
        boolean sparse = (b.get(pos + 9) & 0x01) != 0;
        int entryCount = b.getInt(pos + 12);
        int entriesStart = pos + b.getInt(pos + 16);
        int offsetTable = pos + u16(b, pos + 2);
        for (int i = 0; i < entryCount; i++) {
          int off;
          if (sparse) {
            off = u16(b, offsetTable + 4 * i + 2) * 4;
          } else {
            off = b.getInt(offsetTable + 4 * i);
            if (off == -1) { // NO_ENTRY
              continue;
            }
          }
          int e = entriesStart + off;
          int entrySize = u16(b, e);
          int flags = u16(b, e + 2);
          if ((flags & 0x0001) != 0) { // FLAG_COMPLEX: ResTable_map_entry + ResTable_map[count]
            b.putInt(e + 8, swapId(b.getInt(e + 8))); // parent
            int maps = b.getInt(e + 12);
            for (int k = 0, m = e + entrySize; k < maps; k++, m += 12) {
              b.putInt(m, swapId(b.getInt(m))); // name (attr id, or a special key)
              swapValue(b, m + 4);
            }
          } else {
            swapValue(b, e + entrySize);
          }
        }
      }
    }
  }

  /** Compiled XML (RES_XML_TYPE): resource map, attribute values, CDATA values. */
  static void swapXml(ByteBuffer b) {
    int size = b.getInt(4);
    for (int pos = u16(b, 2); pos < size; pos += b.getInt(pos + 4)) {
      int chunk = u16(b, pos);
      int header = u16(b, pos + 2);
      if (chunk == 0x0180) { // RES_XML_RESOURCE_MAP_TYPE
        for (int p = pos + header; p < pos + b.getInt(pos + 4); p += 4) {
          b.putInt(p, swapId(b.getInt(p)));
        }
      } else if (chunk == 0x0102) { // RES_XML_START_ELEMENT_TYPE
        int ext = pos + header;
        int attrStart = u16(b, ext + 8);
        int attrSize = u16(b, ext + 10);
        int attrCount = u16(b, ext + 12);
        for (int i = 0; i < attrCount; i++) {
          swapValue(b, ext + attrStart + i * attrSize + 12);
        }
      } else if (chunk == 0x0104) { // RES_XML_CDATA_TYPE
        swapValue(b, pos + header + 4);
      }
    }
  }
}
