/*
 * Produces identifiers either from a per-instance counter or from random alphanumeric text with an
 * optional prefix.
 */
package org.brarimex.editor.commons.unique;

import org.apache.commons.lang.RandomStringUtils;

public class UniqueIdGenerator {

    private static final int SIZE_RANDOM_STRING = 64;

    /**
     * The first getNextId returns "1". Ids are unique only within one instance, since each
     * instance starts its own counter from 0.
     */
    private long _lastId = 0;

    public synchronized String getNextId() {
        _lastId = _lastId + 1;
        return Long.toString(_lastId);
    }

    public String getRandomId(String prefix) {
        return getRandomId(prefix, SIZE_RANDOM_STRING);
    }

    /**
     * A null prefix adds nothing. getRandomId("doc-", 4) returns "doc-" followed by four random
     * letters or digits.
     */
    public String getRandomId(String prefix, int size) {
        String random = RandomStringUtils.randomAlphanumeric(size);
        if (prefix != null) {
            random = prefix + random;
        }
        return random;
    }
}
