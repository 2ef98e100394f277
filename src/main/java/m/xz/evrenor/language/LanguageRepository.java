/*
 * Holds the fixed table of OCR languages: a Tesseract data name, a display name and a translation
 * code for each. It builds OcrLanguage objects from the table, with each install status read from
 * the tessdata folder on the file system. getDisplayName maps a data name back to its display name
 * for messages.
 */
package m.xz.evrenor.language;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.evrenor.OcrStorage;

/**
 * The OCR languages offered: those Tesseract reads that have a translation code in the
 * translation language list.
 */
public class LanguageRepository {
    /** Tesseract data name, display name, translation code. */
    private static final String[][] LANGUAGES = {
            {"afr", "Afrikaans", "af"}, {"ara", "Arabic", "ar"}, {"sqi", "Albanian", "sq"},
            {"bel", "Belarusian", "be"}, {"bul", "Bulgarian", "bg"}, {"ben", "Bengali", "bn"},
            {"cat", "Catalan", "ca"}, {"ces", "Czech", "cs"}, {"hrv", "Croatian", "hr"},
            {"dan", "Danish", "da"}, {"nld", "Dutch", "nl"}, {"ell", "Greek", "el"},
            {"eng", "English", "en"}, {"epo", "Esperanto", "eo"}, {"est", "Estonian", "et"},
            {"fas", "Persian", "fa"}, {"fin", "Finnish", "fi"}, {"fra", "French", "fr"},
            {"gle", "Irish", "ga"}, {"glg", "Galician", "gl"}, {"guj", "Gujarati", "gu"},
            {"heb", "Hebrew", "he"}, {"hin", "Hindi", "hi"}, {"hun", "Hungarian", "hu"},
            {"ind", "Indonesian", "id"}, {"isl", "Icelandic", "is"}, {"ita", "Italian", "it"},
            {"jpn", "Japanese", "ja"}, {"kat", "Georgian", "ka"}, {"kan", "Kannada", "kn"},
            {"kor", "Korean", "ko"}, {"lit", "Lithuanian", "lt"}, {"mkd", "Macedonian", "mk"},
            {"msa", "Malay", "ms"}, {"mlt", "Maltese", "mt"}, {"nor", "Norwegian", "no"},
            {"pol", "Polish", "pl"}, {"por", "Portuguese", "pt"}, {"ron", "Romanian", "ro"},
            {"rus", "Russian", "ru"}, {"slk", "Slovak", "sk"}, {"swe", "Swedish", "sv"},
            {"swa", "Swahili", "sw"}, {"tam", "Tamil", "ta"}, {"tel", "Telugu", "te"},
            {"tha", "Thai", "th"}, {"tgl", "Tagalog", "tl"}, {"tur", "Turkish", "tr"},
            {"ukr", "Ukrainian", "uk"}, {"urd", "Urdu", "ur"}, {"vie", "Vietnamese", "vi"},
            {"spa", "Spanish", "es"}, {"hat", "Haitian", "ht"}, {"cym", "Welsh", "cy"},
            {"chi_sim", "Chinese", "zh"},
    };

    /** A new list, each language with its install status. */
    public static List<OcrLanguage> getLanguages(Context context) {
        // Builds new objects and checks the disk for each row on every call, so the statuses are
        // current when it is called.
        List<OcrLanguage> languages = new ArrayList<>();
        for (String[] row : LANGUAGES) {
            // Columns are used in order: row[0] data name, row[1] display name, row[2] translation
            // code.
            languages.add(new OcrLanguage(row[0], row[1], row[2], getInstallStatus(row[0], context)));
        }
        return languages;
    }

    public static String getDisplayName(String name) {
        for (String[] row : LANGUAGES) {
            if (row[0].equals(name)) {
                return row[1];
            }
        }
        // An unknown name is returned as it is, so callers always get a string to show.
        return name;
    }

    /** Installed when the tessdata folder holds name.traineddata. */
    public static InstallStatus getInstallStatus(String name, Context context) {
        // For example "eng" gives eng.traineddata in the tessdata folder.
        File data = new File(OcrStorage.getTessDataDir(context), name + ".traineddata");
        // isFile is false for a missing file or a folder of that name, and length then reads 0.
        return new InstallStatus(data.isFile(), data.length());
    }
}
