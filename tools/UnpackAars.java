/*
 * Turns a folder of Android library archives into one unpacked folder per archive plus a single
 * merged class folder. main lists and sorts the archives, unpacks each one only when its stamp
 * file is missing or older than the archive, and then passes each inner jar to unzip in classes
 * mode. In that mode unzip gathers service files into the shared services map instead of writing
 * them. main writes that map out once every jar has been read, so each service file ends up
 * holding the lines of all jars.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Run with the JDK's source launcher: java tools/UnpackAars.java AAR_DIR AARS_OUT CLASSES_OUT
 * For every AAR_DIR/*.aar: unpack it whole into AARS_OUT/<file name without .aar>/, then merge
 * its classes.jar and libs/*.jar into CLASSES_OUT. META-INF/services files of several jars are
 * concatenated instead of overwritten; MANIFEST.MF and signature files are skipped.
 */
public class UnpackAars {
  /**
   * Keyed by entry path, so every jar's text for the same service path lands in one builder, and
   * the TreeMap writes them out in sorted path order.
   */
  static final Map<String, StringBuilder> services = new TreeMap<>();

  public static void main(String[] a) throws IOException {
    Path src = Paths.get(a[0]), aars = Paths.get(a[1]), classes = Paths.get(a[2]);
    Files.createDirectories(aars);
    Files.createDirectories(classes);
    List<Path> files = new ArrayList<>();
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(src, "*.aar")) {
      for (Path p : ds) files.add(p);
    }
    // Sorting fixes the merge order. Service lines follow this order, and where two jars hold the
    // same path, the later one overwrites the earlier.
    Collections.sort(files);
    int jars = 0;
    for (Path aar : files) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      Path dir = aars.resolve(name);
      Path stamp = dir.resolve(".unpacked");
      // An archive whose modification time is newer than its stamp is unpacked again. The stamp is
      // written only after unzip returns, so an unpack that throws leaves no stamp and is redone
      // on the next run.
      if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
        unzip(Files.newInputStream(aar), dir, false);
        Files.writeString(stamp, "");
      }
      List<Path> inner = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) inner.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs"))) {
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
          for (Path p : ds) inner.add(p);
        }
      }
      for (Path j : inner) {
        unzip(Files.newInputStream(j), classes, true);
        jars++;
      }
    }
    for (Map.Entry<String, StringBuilder> e : services.entrySet()) {
      Path out = classes.resolve(e.getKey());
      Files.createDirectories(out.getParent());
      Files.writeString(out, e.getValue().toString());
    }
    System.out.println("[UnpackAars] " + files.size() + " AARs, " + jars + " jars merged into " + classes);
  }

  static void unzip(InputStream in, Path dest, boolean classesMode) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
      ZipEntry e;
      while ((e = z.getNextEntry()) != null) {
        String n = e.getName();
        // Any entry name containing .. is skipped, and none of its bytes are written.
        if (n.contains("..")) continue;
        Path out = dest.resolve(n).normalize();
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        if (classesMode) {
          String u = n.toUpperCase(Locale.ROOT);
          if (u.equals("META-INF/MANIFEST.MF") || u.endsWith(".SF") || u.endsWith(".RSA") || u.endsWith(".DSA")) continue;
          if (n.startsWith("META-INF/services/") && !n.endsWith("/")) {
            String text = new String(z.readAllBytes(), "UTF-8");
            // A newline is added when the text lacks one, so the next jar's first line does not
            // run onto this one's last; for example, "a.B" followed by "c.D\n" gives "a.B\nc.D\n".
            services.computeIfAbsent(n, k -> new StringBuilder()).append(text).append(text.endsWith("\n") ? "" : "\n");
            continue;
          }
        }
        Files.createDirectories(out.getParent());
        // This copies only the current entry's bytes from the stream, and REPLACE_EXISTING lets a
        // later jar's file take the place of an earlier one at the same path.
        Files.copy(z, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
