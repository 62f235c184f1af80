/*
 * Maps the extensions asp, htm, html and jsp to constants and answers, through supports, whether a
 * given extension is one of them.
 */
package org.brarimex.editor.xliff.preview.commons;

import java.util.HashMap;
import java.util.Map;

public enum HtmlType {

    ASP_TYPE("asp"),

    HTM_TYPE("htm"),

    HTML_TYPE("html"),

    JSP_TYPE("jsp");

    private static final Map<String, HtmlType> map;

    static {
        map = new HashMap<String, HtmlType>();
        for (HtmlType value : values()) {
            map.put(value.getExtension(), value);
        }
    }

    /**
     * Exact, case-sensitive match: "html" passes, but "HTML" or ".html" do not.
     */
    public static boolean supports(String extension) {
        return map.containsKey(extension);
    }

    private String _extension;

    private HtmlType(String extension) {
        _extension = extension;
    }

    private String getExtension() {
        return _extension;
    }
}
