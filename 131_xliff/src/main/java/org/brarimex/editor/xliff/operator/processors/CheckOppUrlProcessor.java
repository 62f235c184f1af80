/*
 * Records, for each subdocument ordinal that paragraphStarted receives, whether any of its
 * paragraphs has a non-empty "context_url" user attribute. One map holds the results across calls,
 * so a single instance must see every paragraph of a run before getOppUrlExists is read. Once an
 * ordinal is true, later paragraphs of that ordinal are not inspected.
 */
package org.brarimex.editor.xliff.operator.processors;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

/**
 * A stateful processor which detects, per document, if any paragraph contains
 * the context URL attribute.
 *
 */
public class CheckOppUrlProcessor extends AbstractBilingmentElementsProcessor {

    /**
     * Keyed by subdocument ordinal. An entry starts as false and, once set to true, is never set
     * back to false.
     */
    private Map<Integer, Boolean> _oppUrlExists = new HashMap<>();

    public Map<Integer, Boolean> getOppUrlExists() {
        // Returns a copy of the map, so callers cannot change the tracked state.
        return new HashMap<>(getOppUrlExistsInternal());
    }

    @Override
    public boolean hiddenSegmentsSupported() {
        return false;
    }

    @Override
    public void paragraphStarted(XliffParagraph paragraph, int ordinalOfSubdocument) {
        // short-circuit, if already true for this document, skip the check.
        if (getOppUrlExistsInternal(ordinalOfSubdocument)) {
            return;
        }
        String paragraphUrl = paragraph.getUserAttributes().get("context_url");
        if (StringUtils.isNotEmpty(paragraphUrl)) {
            setOppUrlExists(ordinalOfSubdocument, true);
        }
    }

    private Map<Integer, Boolean> getOppUrlExistsInternal() {
        return _oppUrlExists;
    }

    /**
     * Inserts false for an ordinal not seen before, so every ordinal that reached paragraphStarted
     * appears in the result. For example, ordinals 0 and 1 with the attribute only in 1 give
     * {0=false, 1=true}.
     */
    private boolean getOppUrlExistsInternal(int documentOrdinal) {
        Boolean oppExists = getOppUrlExistsInternal().get(documentOrdinal);
        if (oppExists == null) {
            getOppUrlExistsInternal().put(documentOrdinal, false);
        }
        return getOppUrlExistsInternal().get(documentOrdinal);
    }

    private void setOppUrlExists(int documentOrdinal, boolean oppUrlExists) {
        getOppUrlExistsInternal().put(documentOrdinal, oppUrlExists);
    }
}
