package m.xz.universal.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileHelper {
    /** Names of the files in dir; empty when dir is missing. */
    public static List<String> listFiles(String dir) {
        List<String> names = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        return names;
    }
}
