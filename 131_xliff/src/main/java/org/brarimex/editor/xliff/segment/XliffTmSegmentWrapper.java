/*
 * Wraps a TM segment that must not be null and finds its translation engine id by looking up the
 * segment's TM name in a map of engine info keyed by name. Because the constructor rejects null,
 * getEngineId never works on a missing segment.
 */
package org.brarimex.editor.xliff.segment;

import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.tm.services.TranslationEngineInfo;
import org.brarimex.tm3.api.XliffTmSegment;

public class XliffTmSegmentWrapper {

    private final XliffTmSegment _tmSegment;

    public XliffTmSegmentWrapper(XliffTmSegment tmSegment) {
        if (tmSegment == null) {
            throw new IllegalArgumentException("tm segment should not be null");
        }

        _tmSegment = tmSegment;
    }

    /**
     * Returns null when the TM name is null or empty, when the map is null or empty, or when the
     * name has no entry. For example, name "A" with no entry "A" gives null, while a matching
     * entry gives that entry's XLIFF engine id.
     */
    public Integer getEngineId(Map<String, TranslationEngineInfo> engineMap) {
        Integer engineId = null;

        String engineName = getTmSegment().getTmName();
        if (StringUtils.isNotEmpty(engineName) && MapUtils.isNotEmpty(engineMap)) {
            TranslationEngineInfo engineInfo = engineMap.get(engineName);
            if (engineInfo != null) {
                engineId = engineInfo.getXliffEngineId();
            }
        }

        return engineId;
    }

    private XliffTmSegment getTmSegment() {
        return _tmSegment;
    }
}
