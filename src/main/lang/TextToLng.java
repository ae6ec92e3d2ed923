import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Build step (pom.xml, exec-maven-plugin, generate-resources): java TextToLng.java en.txt en.lng
 * writes every line of the UTF-8 text file as one DataOutputStream.writeUTF record, in order, so
 * line i+1 becomes string id i of LanguageStrings. Lines are taken verbatim (spaces kept).
 */
public class TextToLng {
    public static void main(String[] args) throws IOException {
        Path out = Paths.get(args[1]);
        Files.createDirectories(out.getParent());
        try (DataOutputStream data = new DataOutputStream(Files.newOutputStream(out))) {
            for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
                data.writeUTF(line);
            }
        }
    }
}
