/*
 * Static helper that makes sure a blacklist URL starts with a protocol prefix allowed for its
 * blacklist type. A missing prefix is filled in, and the class cannot be instantiated.
 */
package org.brarimex.editor.blacklist.services;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.tm3.solr.blacklist.model.BlacklistUrlProtocol;

public class BlacklistUrlHelper {

    private BlacklistUrlHelper() {
        throw new IllegalStateException("Utility class");
    }

    public static String correct(String url, String type) {
        List<String> expectedPrefixList = new ArrayList<>();
        switch (type) {
            case BlacklistViewConstants.LOCAL:
                expectedPrefixList.add(BlacklistUrlProtocol.LOCAL.getProtocol());
                break;
            case BlacklistViewConstants.HTTP:
                expectedPrefixList.add(BlacklistUrlProtocol.TMGR.getProtocol());
                expectedPrefixList.add(BlacklistUrlProtocol.TMGRS.getProtocol());
                expectedPrefixList.add("http://");
                expectedPrefixList.add("https://");
                break;
            default:
                throw new IllegalArgumentException(String.format("%s in unknown blacklistType", type));
        }

        boolean fixNeeded = true;
        for (String prefix : expectedPrefixList) {
            // The first matching prefix ends the search.
            if (url.startsWith(prefix)) {
                fixNeeded = false;
                break;
            }
        }

        if (fixNeeded && !expectedPrefixList.isEmpty()) {
            url = expectedPrefixList.get(0) + url;
        }

        return url;
    }
}
