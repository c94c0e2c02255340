import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/** Copies the classes of each AAR in a folder (classes.jar and libs/*.jar) into a class folder. */
public class UnpackAars {

    public static void main(String[] args) throws Exception {
        File[] aars = new File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        Path out = Path.of(args[1]);
        // listFiles gives null when the first argument is not a readable directory, and the step
        // then writes nothing.
        if (aars == null) {
            return;
        }
        for (File aar : aars) {
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    String name = entry.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        unpackJar(zip.getInputStream(entry).readAllBytes(), out);
                    }
                }
            }
        }
    }

    private static void unpackJar(byte[] jar, Path out) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                Path target = out.resolve(entry.getName()).normalize();
                // Directory entries are skipped because parent folders are created for each file;
                // an entry whose normalized path falls outside the output folder is dropped.
                if (entry.isDirectory() || !target.startsWith(out)) {
                    continue;
                }
                Files.createDirectories(target.getParent());
                Files.copy((InputStream) in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
