package unnamed;

import com.nokia.maps.common.ApplicationContext;

import java.io.UnsupportedEncodingException;

/**
 * Class for building a URL from a base URL, path segments and query
 * parameters. {@link #encode(String)} offers percent encoding of values.
 */
public class UrlBuilder {
    /**
     * Stays null with the context-only constructor, and toString then starts with "null".
     */
    private String m_baseUrl;
    public StringBuffer query;
    private StringBuffer path;

    /**
     * This will be used to save ASCII values to avoid recalculations
     */
    private final static String[] PERCENT_ENCODING = new String[0x100];

    static {
        // Initialize ASCII encoding table
        // Control codes
        for (int i = 0x0; i <= 0xF; i++) {
            PERCENT_ENCODING[i] = "%0" + Integer.toHexString(i).toUpperCase(); //$NON-NLS-1$
        }
        // Rest up to highest value
        for (int i = 0x10; i <= 0xFF; i++) {
            PERCENT_ENCODING[i] = "%" + Integer.toHexString(i).toUpperCase(); //$NON-NLS-1$
        }
        // Numbers range from 0 to 9 in ASCII representation
        for (char i = '0'; i <= '9'; i++) {
            PERCENT_ENCODING[i] = "" + i; //$NON-NLS-1$
        }
        // A - Z
        for (char i = 'A'; i <= 'Z'; i++) {
            PERCENT_ENCODING[i] = "" + i; //$NON-NLS-1$
        }
        // a - z
        for (char i = 'a'; i <= 'z'; i++) {
            PERCENT_ENCODING[i] = "" + i; //$NON-NLS-1$
        }
        // All unreserved signs
        String unreserved = "-_.~"; //$NON-NLS-1$
        // Letters, digits and these four marks stay literal; every other byte becomes %XX.
        for (int i = 0; i < unreserved.length(); i++) {
            PERCENT_ENCODING[unreserved.charAt(i)] = "" //$NON-NLS-1$
                    + unreserved.charAt(i);
        }
    }

    public UrlBuilder(String baseUrl, ApplicationContext ctxt) {
        m_baseUrl = baseUrl;
        query = new StringBuffer();
        path = new StringBuffer();
        addAuthParams(ctxt);
    }
    
    public UrlBuilder(String baseUrl) {
        m_baseUrl = baseUrl;
        query = new StringBuffer();
        path = new StringBuffer();
    }
    
    public UrlBuilder(ApplicationContext ctxt) {
        query = new StringBuffer();
        path = new StringBuffer();
        addAuthParams(ctxt);
    }

    /**
     * Adds both parameters only when token and app ID are both present, so neither is sent alone.
     */
    private void addAuthParams(ApplicationContext ctxt) {
        String token = ctxt.getToken();
        String appID = ctxt.getAppID();
        if(token != null && appID != null)
        {
            addParam("token", token);
            addParam("app_id", appID);
        }
    }
    public String toString() {
        StringBuffer url = new StringBuffer();
        url.append(m_baseUrl);
        url.append(path.toString());
        if (query.length() > 0) {
            url.append("?"); //$NON-NLS-1$
            url.append(query.toString());
        }
        return url.toString();
    }

    public final void addPathSegment(String str) {
        // Segments are not encoded; callers must pass already-encoded text.
        path.append("/" + str); //$NON-NLS-1$
    }

    public final void addParam(String name, String value) {
        if (query.length() > 0) {
            query.append("&"); //$NON-NLS-1$
        }
        // Name and value are appended as given; use encode for values with reserved characters.
        query.append(name + "=" + value); //$NON-NLS-1$
    }

    public final void addParamIfNotNull(String name, String value) {
        if (value != null) {
            addParam(name, value);
        }
    }

    public final void addDoubleParam(String name, double value) {
        addParam(name, Double.toString(value));
    }

    public final String getQuery() {
        return query.toString();
    }

    /**
     * Encodes a string, will also encode non-ASCII characters as UTF-8
     * strings and correctly encode signed characters; null stays null, so
     * addParamIfNotNull leaves the parameter out
     */
    public static final String encode(String string) {
        if (string == null) {
            return null;
        }
        // we will need UTF-8 encoding for our strings
        try {
            StringBuffer buffer = new StringBuffer();
            byte bytes[] = string.getBytes("UTF-8"); //$NON-NLS-1$
            // Each UTF-8 byte is encoded separately, e.g. 'é' becomes %C3%A9.
            for (int i = 0; i < bytes.length; i++) {
                int val = (int) bytes[i];
                if (val < 0) // re-normalize signed bytes to 0-255 range
                {
                    // Java bytes are signed, e.g. -61 becomes 195, the index of "%C3".
                    val += 0x100;
                }
                buffer.append(PERCENT_ENCODING[val]);
            }
            return buffer.toString();
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this should never be reached.
            throw new Error("This should not occur."); //$NON-NLS-1$
        }
    }
}
