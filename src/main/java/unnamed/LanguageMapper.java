package unnamed;

/**
 * Maps a two-letter ISO 639-1 language code to the three-letter ISO 639-2 code (the bibliographic
 * form where it has two) that the services take as their language parameter.
 */
public final class LanguageMapper {
    /** ISO 639-1 codes; the code at the same index of ISO_639_2 is their mapping. */
    private static final String[] ISO_639_1 = {
        "ar", "bg", "ca", "cs", "da", "de", "el", "en", "es", "et", "eu", "fa", "fi", "fr", "ga",
        "gl", "he", "hi", "hr", "hu", "id", "is", "it", "ja", "ko", "lt", "lv", "ms", "mt", "nl",
        "no", "pl", "pt", "ro", "ru", "sk", "sl", "sr", "sv", "th", "tr", "uk", "vi", "zh"
    };

    /**
     * Both arrays must keep the same length and order; an entry added to one needs its partner at
     * the same index.
     */
    private static final String[] ISO_639_2 = {
        "ara", "bul", "cat", "cze", "dan", "ger", "gre", "eng", "spa", "est", "baq", "per", "fin",
        "fre", "gle", "glg", "heb", "hin", "hrv", "hun", "ind", "ice", "ita", "jpn", "kor", "lit",
        "lav", "may", "mlt", "dut", "nor", "pol", "por", "rum", "rus", "slo", "slv", "srp", "swe",
        "tha", "tur", "ukr", "vie", "chi"
    };

    /**
     * Returns the three-letter code for a two-letter one, or null for a code not in the table.
     *
     * @param iso639_1 two-letter language code, e.g. "de"
     * @return the three-letter code, e.g. "ger", or null
     */
    public static String map(String iso639_1) {
        // The match is case-sensitive, e.g. "DE" gives null; a null argument also gives null.
        for (int i = 0; i < ISO_639_1.length; i++) {
            if (ISO_639_1[i].equals(iso639_1)) {
                return ISO_639_2[i];
            }
        }

        // Callers must handle null for any code not in the table.
        return null;
    }
}
