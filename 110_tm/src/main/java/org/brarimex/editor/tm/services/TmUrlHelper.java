/*
 * Adds a missing protocol prefix to a TM URL, choosing the allowed prefixes by TM type. The
 * descriptor overload maps the descriptor's class to a type string and then delegates to
 * correct(String, String). If the URL already starts with one of the type's prefixes, it comes
 * back unchanged; otherwise the first prefix in the list is put in front of it.
 */
package org.brarimex.editor.tm.services;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.tm3.solr.tm.model.TmUrlProtocol;

public class TmUrlHelper {

    public static final String GLTM_TM_URL_PROTOCOL = TmUrlProtocol.GLTM.getValue();

    public static final String HTTP_TM_TM_URL_PROTOCOL = TmUrlProtocol.TM.getValue();

    public static final String HTTP_TM_URL_PROTOCOL = "http://";

    public static final String HTTP_TMS_TM_URL_PROTOCOL = TmUrlProtocol.TMS.getValue();

    public static final String HTTPS_TM_URL_PROTOCOL = "https://";

    public static final String LOCAL_TM_URL_PROTOCOL = TmUrlProtocol.LOCAL.getValue();

    public static final String WF_TM_URL_PROTOCOL = TmUrlProtocol.WF.getValue();

    public static final String WFA_TM_URL_PROTOCOL = "wfa";

    public static final String WFAS_TM_URL_PROTOCOL = "wfas://";

    /**
     * Throws, so the class cannot be instantiated even through reflection.
     */
    private TmUrlHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static String correct(String url, String tmType) {
        String tmUrl = null;
        // When StringUtils.isEmpty reports the url as empty, the method returns null without
        // checking tmType, so even an unknown type passes.
        if (!StringUtils.isEmpty(url)) {
            List<String> prefixList = new ArrayList<String>();
            // The type strings match the TmViewConstants values, and the comparison is
            // case-sensitive.
            if ("local".equals(tmType)) {
                prefixList.add(LOCAL_TM_URL_PROTOCOL);
            } else if ("http".equals(tmType)) {
                prefixList.add(HTTP_TM_TM_URL_PROTOCOL);
                prefixList.add(HTTP_TMS_TM_URL_PROTOCOL);
                prefixList.add(HTTP_TM_URL_PROTOCOL);
                prefixList.add(HTTPS_TM_URL_PROTOCOL);
            } else if ("gltm".equals(tmType)) {
                prefixList.add(GLTM_TM_URL_PROTOCOL);
                prefixList.add(WF_TM_URL_PROTOCOL);
            } else if ("wfa".equals(tmType)) {
                prefixList.add(WFAS_TM_URL_PROTOCOL);
            } else {
                throw new IllegalArgumentException(String.format("%s in unknown tmType", tmType));
            }
            boolean fixNeed = true;
            for (String prefix : prefixList) {
                // Matching uses startsWith, which is case-sensitive.
                if (url.startsWith(prefix)) {
                    fixNeed = false;
                    break;
                }
            }
            if (fixNeed && !prefixList.isEmpty()) {
                tmUrl = prefixList.get(0) + url;
            } else {
                tmUrl = url;
            }
        }
        return tmUrl;
    }

    public static String correct(TmConnectionDescriptor tmDesc) {
        return correct(tmDesc.getUrl(), prepareTmType(tmDesc));
    }

    /**
     * instanceof also matches subclasses, so the first listed type that a descriptor extends
     * decides its type string.
     */
    private static String prepareTmType(TmConnectionDescriptor tmConnectionDescriptor) {
        String tmType = null;
        if (tmConnectionDescriptor instanceof LocalTmConnectionDescriptor) {
            tmType = "local";
        } else if (tmConnectionDescriptor instanceof GlTmConnectionDescriptor) {
            tmType = "gltm";
        } else if (tmConnectionDescriptor instanceof HttpTmConnectionDescriptor) {
            tmType = "http";
        } else if (tmConnectionDescriptor instanceof WfaTmConnectionDescriptor) {
            tmType = "wfa";
        } else {
            throw new IllegalArgumentException(String.format("Unknown tmType for TmConnectionDescriptor: %s",
                    tmConnectionDescriptor.getClass().getName()));
        }
        return tmType;
    }

}
