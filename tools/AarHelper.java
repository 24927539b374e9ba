// Build helper run by Maven (exec-maven-plugin, JDK single-file launch): Maven puts no AAR on a class path, so this
// unpacks each AAR, copies its classes onto the class path (jetifying the old support-library ones), and runs Debian's
// aapt once to make every R class and the resource APK that Robolectric loads.
// Arguments: <target dir> <AAR files, path-separated> <framework-res.apk> <manifest> <app res dir> <R source dir>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Each AAR is unpacked, and each of its jars is checked with needsJetifier and, if needed,
 * rewritten by jetify. The classes are then copied into both the classes and aar-classes
 * directories. Each AAR's res folder is patched by fixIds and appended to one aapt command as
 * another -S overlay. Each such AAR's manifest package is added to --extra-packages so aapt writes
 * an R class for it. aapt runs only after every AAR is processed, and a non-zero exit stops the
 * build with an exception.
 */
public class AarHelper {

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        // An empty second argument means no AARs, because splitting it would otherwise yield one
        // empty name that unzip would try to open.
        String[] aars = args[1].isEmpty() ? new String[0] : args[1].split(File.pathSeparator);
        Path classes = target.resolve("classes"), aarClasses = target.resolve("aar-classes"), unpacked = target.resolve("aars");
        Files.createDirectories(classes);
        Files.createDirectories(aarClasses);
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", args[3], "-I", args[2], "-S", args[4]));
        // The application package comes first, and each AAR with resources appends ":package", so
        // two libraries give "app:libA:libB".
        StringBuilder packages = new StringBuilder("com.norsavio.online.release");
        for (String aar : aars) {
            // foo.aar unpacks into aars/foo, so two AARs with the same file name would share one
            // directory.
            Path dir = unpacked.resolve(Paths.get(aar).getFileName().toString().replaceAll("\\.aar$", ""));
            unzip(Paths.get(aar), dir);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                    for (Path lib : libs) jars.add(lib);
                }
            }
            for (Path jar : jars) {
                // The jetified copy is written beside the original and used in its place for both
                // copies below.
                Path jetified = needsJetifier(jar) ? jetify(jar) : jar;
                copyClasses(jetified, classes);
                copyClasses(jetified, aarClasses);
            }
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // The values files must be patched before aapt reads this folder.
                fixIds(res);
                // Overlays follow the argument order of the AARs, after the application's own res
                // folder, and --auto-add-overlay lets them add new resources.
                command.add("-S");
                command.add(res.toString());
                // Only the first package attribute found in the manifest text is used, and without
                // one no R class is generated for that library.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.append(':').append(m.group(1));
            }
        }
        Files.createDirectories(Paths.get(args[5]));
        command.addAll(Arrays.asList("--extra-packages", packages.toString(), "-J", args[5],
                "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output and errors straight to the Maven log.
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                if (e.isDirectory()) continue;
                // Parent directories are created per entry because archives may omit directory
                // entries, and REPLACE_EXISTING lets a rerun overwrite earlier output.
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // A jar that names android/support/ classes and no androidx/ ones was built on the old support library.
    static boolean needsJetifier(Path jar) throws IOException {
        boolean support = false, androidx = false;
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.getName().endsWith(".class")) continue;
                // ISO-8859-1 maps every byte to one char, so class-file constant pools can be
                // searched as text without decoding failures.
                String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                support |= text.contains("android/support/");
                androidx |= text.contains("androidx/");
            }
        }
        // A jar naming both namespaces, or neither, is left unchanged.
        return support && !androidx;
    }

    static Path jetify(Path jar) {
        Path out = jar.resolveSibling("jetified-" + jar.getFileName());
        // Jetifier's bundled default mapping config decides how support-library names are
        // rewritten.
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null)
                .transform2(Collections.singleton(new FileMapping(jar.toFile(), out.toFile())), true, false);
        return out;
    }

    static void copyClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Every jar has its own manifest, which would otherwise overwrite the previous one
                // in the shared output directory.
                if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                Path out = dir.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // aapt v1 rejects <id name="x"/> in values files (lifecycle, savedstate): write them as <item type="id">.
    static void fixIds(Path res) throws IOException {
        if (!Files.isDirectory(res.resolve("values"))) return;
        try (DirectoryStream<Path> files = Files.newDirectoryStream(res.resolve("values"), "*.xml")) {
            for (Path file : files) {
                String text = read(file);
                // For example, <id name="x" /> becomes <item type="id" name="x"/>, while tags with
                // other attributes or with a body are not matched.
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Only files that changed are written back.
                if (!fixed.equals(text)) Files.write(file, fixed.getBytes(StandardCharsets.UTF_8));
            }
        }
    }
}
