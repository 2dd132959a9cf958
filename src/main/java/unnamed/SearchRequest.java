/*
 * Builds a search URL that always asks for json output and adds an lg language parameter when the
 * context has a default language.
 */
package unnamed;

import com.nokia.maps.common.ApplicationContext;

public final class SearchRequest extends UrlBuilder {
    /**
     * Constructor
     *
     * @param context ApplicationContext instance
     * @param url     Destination Base Url
     */
    public SearchRequest(ApplicationContext context, String url) {
        super(url, context);

        this.addParam("output", "json");

        String lang = context.getDefaultLanguage();

        if (lang != null) {
            // Uses the mapped language code when LanguageMapper gives one, otherwise the raw
            // value.
            String mapped = LanguageMapper.map(lang);
            lang = (mapped != null) ? mapped : lang;

            this.addParam("lg", lang);
        }
    }
}
