/*
 * Tracks, per subdocument ordinal, whether any paragraph carries a non-empty "static_context_url"
 * user attribute. The state lives in one map that persists between calls. The result copy from
 * getStaticContextURLExists is only complete after every paragraph has passed through
 * paragraphStarted, and a true entry stops further checks for that ordinal.
 */
package org.brarimex.editor.xliff.operator.processors;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.xliff.commons.operator.AbstractBilingmentElementsProcessor;
import org.brarimex.foundation3.xliff.model.XliffParagraph;

/**
 * A stateful processor which detects, per document, if any paragraph contains
 * the static context URL attribute.
 *
 */
public class CheckStaticContextURLProcessor extends AbstractBilingmentElementsProcessor {

    /**
     * Subdocument ordinal to flag. Missing until that ordinal's first paragraph is seen, then
     * false, then true once a paragraph has the attribute.
     */
    private Map<Integer, Boolean> _staticContextURLExists = new HashMap<>();

    public Map<Integer, Boolean> getStaticContextURLExists() {
        return new HashMap<>(getStaticContextURLExistsInternal());
    }

    @Override
    public boolean hiddenSegmentsSupported() {
        return false;
    }

    @Override
    public void paragraphStarted(XliffParagraph paragraph, int documentOrdinal) {
        // short-circuit, if already true for this document, skip the check.
        if (getStaticContextUrlExistsByDocumentOrdinal(documentOrdinal)) {
            return;
        }
        String paragraphURL = paragraph.getUserAttributes().get("static_context_url");
        if (StringUtils.isNotEmpty(paragraphURL)) {
            getStaticContextURLExistsInternal().put(documentOrdinal, true);
        }
    }

    /**
     * Writes false for an unseen ordinal before reading. As a result, documents 0 and 2 seen with
     * no attribute still come back as {0=false, 2=false} rather than being absent.
     */
    private boolean getStaticContextUrlExistsByDocumentOrdinal(int documentOrdinal) {
        Boolean staticContextExists = getStaticContextURLExistsInternal().get(documentOrdinal);
        if (staticContextExists == null) {
            getStaticContextURLExistsInternal().put(documentOrdinal, false);
        }
        return getStaticContextURLExistsInternal().get(documentOrdinal);
    }

    private Map<Integer, Boolean> getStaticContextURLExistsInternal() {
        return _staticContextURLExists;
    }
}
