package br.com.peldera.materialsearchview;

/**
 * Helper class to access the query suggestions through
 * a content provider.
 */
public class MsvAuthority {
    /**
     * Content authority for access the suggestions.
     */
    public static final String CONTENT_AUTHORITY =
            "br.com.peldera.materialsearchview.searchhistorydatabase";
}
