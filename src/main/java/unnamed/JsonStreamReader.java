package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Tokenizer over a JSON response read as UTF-8 from a stream: each object or array gives an
 * opening (62) and a closing (60) token, each scalar member one token (58) with its name and
 * text, and the end of the input 45.
 */
public final class JsonStreamReader extends JsonReader {
    /** Characters read from the stream. */
    private final Reader in;

    /** A character read ahead and given back, or -2 when there is none. */
    private int pushedBack = -2;

    /** Code of the current token; 0 before the first call to next. */
    private int code;

    /** Member name of the current token. */
    private String name;

    /** Text of the current scalar; null for a null value. */
    private String text;

    /** The containers open at the current token, '{' or '[' each, innermost last. */
    private final StringBuffer open = new StringBuffer();

    /**
     * The stream is always decoded as UTF-8.
     */
    public JsonStreamReader(InputStream stream) throws IOException {
        in = new InputStreamReader(stream, "UTF-8");
    }

    /** {@inheritDoc} */
    public final int next() throws IOException {
        // Once the end is reached every further call throws, which the JsonReader contract for
        // next relies on.
        if (code == 45) {
            fail("read past the end");
        }

        // Cleared first so closing and end tokens report a null name and no text.
        name = null;
        text = null;

        int c = readNonBlank();

        // Members and elements are separated by commas; one is skipped before the token.
        if (c == ',') {
            // The comma is taken before the token, so it never enters a scalar's text; readLiteral
            // stops at it and gives it back.
            c = readNonBlank();
        }

        // End of input is accepted only when no container is open.
        if (c == -1) {
            if (open.length() > 0) {
                fail("end of input inside a value");
            }

            code = 45;
            return code;
        }

        if ((c == '}') || (c == ']')) {
            final int depth = open.length();

            // The closing bracket must match the innermost open one, e.g. "[}" fails.
            if ((depth == 0) || (open.charAt(depth - 1) != ((c == '}') ? '{' : '['))) {
                fail("unexpected " + (char) c);
            }

            open.setLength(depth - 1);
            code = 60;
            return code;
        }

        // Inside an object every token starts with its member name.
        if ((open.length() > 0) && (open.charAt(open.length() - 1) == '{')) {
            if (c != '"') {
                fail("member name expected, found " + (char) c);
            }

            name = readString();

            if (readNonBlank() != ':') {
                fail("':' expected after " + name);
            }

            c = readNonBlank();
        }

        if ((c == '{') || (c == '[')) {
            // Pushed after the name is read, so an opening token carries its member name, e.g.
            // "results" for "results":[.
            open.append((char) c);
            code = 62;
        } else if (c == '"') {
            text = readString();
            code = 58;
        } else {
            // Any other character starts a literal; readLiteral fails if nothing precedes a
            // delimiter.
            text = readLiteral(c);
            code = 58;
        }

        return code;
    }

    /** {@inheritDoc} */
    public final int peek() {
        return code;
    }

    /** {@inheritDoc} */
    public final String name() {
        return name;
    }

    /** {@inheritDoc} */
    public final String readText() throws IOException {
        // Opening, closing and end tokens have no text, so reading one fails.
        if (code != 58) {
            fail("no value at " + name);
        }

        return text;
    }

    /**
     * Reads a number, true, false or null up to the next delimiter; null gives null.
     */
    private String readLiteral(int c) throws IOException {
        final StringBuffer buf = new StringBuffer();

        while ((c != -1) && (c != ',') && (c != '}') && (c != ']') && !isBlank(c)) {
            buf.append((char) c);
            c = read();
        }

        // The delimiter, or -1 at the end, is given back so the next call sees it.
        pushedBack = c;

        final String literal = buf.toString();

        // e.g. {"a":,"b":1} has no characters between ':' and ',' and fails here.
        if (literal.length() == 0) {
            fail("value expected at " + name);
        }

        // Only the bare literal gives null; the quoted string "null" stays the text "null".
        return "null".equals(literal) ? null : literal;
    }

    /**
     * Reads the rest of a string whose opening quote has been read, resolving escapes.
     */
    private String readString() throws IOException {
        final StringBuffer buf = new StringBuffer();

        while (true) {
            int c = read();

            if (c == -1) {
                fail("end of input inside a string");
            }

            if (c == '"') {
                return buf.toString();
            }

            if (c == '\\') {
                // An escape at the end of input reads -1 and fails as a bad escape.
                c = read();

                switch (c) {
                case 'b':
                    c = '\b';
                    break;
                case 'f':
                    c = '\f';
                    break;
                case 'n':
                    c = '\n';
                    break;
                case 'r':
                    c = '\r';
                    break;
                case 't':
                    c = '\t';
                    break;
                case 'u':
                    c = readHex();
                    break;
                case '"':
                case '\\':
                case '/':
                    break;
                default:
                    fail("bad escape in string");
                }
            }

            buf.append((char) c);
        }
    }

    /**
     * Reads the four hex digits of a \\u escape.
     */
    private int readHex() throws IOException {
        int value = 0;

        for (int i = 0; i < 4; i++) {
            // End of input casts to a character that is no hex digit, so a truncated escape fails
            // here.
            final int digit = Character.digit((char) read(), 16);

            if (digit < 0) {
                fail("bad \\u escape in string");
            }

            // e.g. "00e9" gives 0xE9.
            value = (value << 4) | digit;
        }

        return value;
    }

    /**
     * Returns the next character that is not white space, or -1 at the end of the input.
     */
    private int readNonBlank() throws IOException {
        int c = read();

        while (isBlank(c)) {
            c = read();
        }

        return c;
    }

    private static boolean isBlank(int c) {
        return (c == ' ') || (c == '\t') || (c == '\n') || (c == '\r');
    }

    /**
     * Returns the next character, or -1 at the end of the input.
     */
    private int read() throws IOException {
        // -2 marks "nothing pushed back" because -1, end of input, may itself be pushed back.
        if (pushedBack != -2) {
            final int c = pushedBack;

            pushedBack = -2;
            return c;
        }

        return in.read();
    }
}
