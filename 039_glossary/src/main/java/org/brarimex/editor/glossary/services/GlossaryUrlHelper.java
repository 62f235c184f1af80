/*
 * Makes a glossary connection URL start with a scheme prefix that fits its glossary type. The type
 * picks an ordered list of accepted prefixes. If the URL starts with none of them, the first
 * prefix in the list is put in front of it.
 */
package org.brarimex.editor.glossary.services;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.tm3.solr.glossary.bilingual.termmanager.model.GlossaryUrlProtocol;

public class GlossaryUrlHelper {

    public static final String HTTPS_PROTOCOL = "https://";

    public static final String HTTP_PROTOCOL = "http://";

    public static final String LOCAL_PROTOCOL = GlossaryUrlProtocol.LOCAL.getProtocol();

    public static final String TMGR_PROTOCOL = GlossaryUrlProtocol.TMGR.getProtocol();

    public static final String TMGRS_PROTOCOL = GlossaryUrlProtocol.TMGRS.getProtocol();

    public static final String WF_PROTOCOL = "wf://";

    public static final String WFA_PROTOCOL = "wfa://";

    /**
     * Throws so that the class cannot be instantiated, even through reflection.
     */
    private GlossaryUrlHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static String correct(String url, String glossaryType) {
        List<String> expectedPrefixList = new ArrayList<>();

        // A null glossaryType throws NullPointerException from the String switch. Any unknown type
        // throws IllegalArgumentException. For wfa and gl the list stays empty, so the URL is
        // returned unchanged.
        switch (glossaryType) {
            case GlossaryViewConstants.LOCAL:
                expectedPrefixList.add(LOCAL_PROTOCOL);
                break;
            case GlossaryViewConstants.WFA:
            case GlossaryViewConstants.GL:
                break;
            case GlossaryViewConstants.HTTP:
                // The order matters because the first entry is the one prepended. A URL of type
                // http with no known prefix, such as "host/path", becomes TMGR_PROTOCOL followed
                // by "host/path".
                expectedPrefixList.add(TMGR_PROTOCOL);
                expectedPrefixList.add(TMGRS_PROTOCOL);
                expectedPrefixList.add(HTTP_PROTOCOL);
                expectedPrefixList.add(HTTPS_PROTOCOL);
                break;
            default:
                throw new IllegalArgumentException(String.format("%s in unknown glossaryType", glossaryType));
        }

        boolean fixNeeded = true;
        for (String prefix : expectedPrefixList) {
            if (url.startsWith(prefix)) {
                fixNeeded = false;
                break;
            }
        }

        // The emptiness check keeps get(0) from throwing for wfa and gl types.
        if (fixNeeded && !expectedPrefixList.isEmpty()) {
            url = expectedPrefixList.get(0) + url;
        }
        return url;
    }

}
