package unnamed;

import java.io.IOException;

/**
 * Pull reader over a service response, one token at a time. Token codes: 62 an object or array
 * opens, 60 it closes, 58 a scalar member, 45 the end of the input. The navigation helpers here
 * are built on next, peek, name and readText, which the subclass reads from its source.
 */
public abstract class JsonReader {
    /**
     * Advances to the next token and returns its code. Reading past the end, or reaching the end
     * of the input inside a value, throws IOException, so no caller loop runs forever.
     */
    public abstract int next() throws IOException;

    /**
     * Returns the code of the current token without advancing.
     */
    public abstract int peek();

    /**
     * Returns the member name of the current token; null inside an array and for closing tokens.
     */
    public abstract String name();

    /**
     * Returns the current scalar as text, strings unescaped, without advancing; null for a null
     * value. Throws IOException if the current token is not a scalar.
     */
    public abstract String readText() throws IOException;

    /**
     * Returns the current scalar as an int, without advancing.
     */
    public final int readInt() throws IOException {
        final String text = readText();

        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            // A null value also ends here, since parseInt throws NumberFormatException for null.
            throw new IOException("not an integer: " + text);
        }
    }

    /**
     * Returns the current scalar as a double, without advancing.
     */
    public final double readDouble() throws IOException {
        final String text = readText();

        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            // NumberFormatException, or NullPointerException for a null value
            throw new IOException("not a number: " + text);
        }
    }

    /**
     * Advances and checks that the new token has the given code.
     */
    public final void expect(int code) throws IOException {
        final int found = next();

        if (found != code) {
            // name() is null inside arrays and on closing tokens, so the message then shows
            // "null".
            fail("expected " + code + " but found " + found + " at " + name());
        }
    }

    /**
     * Advances and checks that the new token has the given code and member name.
     */
    public final void expect(int code, String key) throws IOException {
        expect(code);
        // The code is checked before the name, so when both differ the code mismatch is reported.
        expectName(key);
    }

    /**
     * Checks that the current token has the given member name; does not advance, so the caller
     * goes on from the current token (into it when it opens an object).
     */
    public final void expectName(String key) throws IOException {
        // key must not be null; a null name() fails here instead of throwing.
        if (!key.equals(name())) {
            fail("expected " + key + " but found " + name());
        }
    }

    /**
     * Advances while the current token does not have the given code; stays put if it has.
     */
    public final void skipTo(int code) throws IOException {
        // skipTo(45) stops at the end; any other code not found before the end makes next throw,
        // so the loop always ends.
        while (peek() != code) {
            next();
        }
    }

    /**
     * If the current token opens an object or array, advances to the token that closes it;
     * otherwise does nothing.
     */
    public final void skipValue() throws IOException {
        // Counts nesting from an opening token, e.g. for {"a":[1]} from the '{' the '[' makes
        // depth 2, ']' 1 and '}' 0, and the reader rests on that closing token. On a scalar or
        // closing token nothing is read.
        int depth = (peek() == 62) ? 1 : 0;

        while (depth > 0) {
            final int code = next();

            if (code == 62) {
                depth++;
            } else if (code == 60) {
                depth--;
            }
        }
    }

    /**
     * Throws an IOException with the given message.
     */
    public static void fail(String message) throws IOException {
        throw new IOException(message);
    }
}
