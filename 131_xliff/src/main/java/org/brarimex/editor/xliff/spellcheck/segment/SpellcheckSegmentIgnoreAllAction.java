/*
 * Handles Ignore All in the segment spellcheck dialog, working on the document's
 * SpellcheckIteratableData that the dialog action filled. The current first hit is recorded as
 * ignored and removed. Every other hit in the segment whose text equals the word to ignore is then
 * dropped. Finally the dialog shows the next hit or reports the segment finished.
 */
package org.brarimex.editor.xliff.spellcheck.segment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.SpellcheckElement;
import org.brarimex.editor.xliff.commons.services.SpellcheckIteratableData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.spellcheck.AbstractSpellcheckSegmentAction;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class SpellcheckSegmentIgnoreAllAction extends AbstractSpellcheckSegmentAction {

    protected static final String EMPTY_DOC_ID = "Empty docId";

    @Override
    public Class<?> getParameterClass() {
        return SpellcheckSegmentIgnoreAllActionParameter.class;
    }

    /**
     * Builds a new hit list from the text-only target, keeping only hits whose text differs from
     * wordToIgnore. For target "teh cat teh" with hits at offsets 0 and 8, each of length 3,
     * ignoring "teh" removes both. Offsets must lie within the text-only target, or substring
     * throws.
     */
    private void removeAllIgnoredSpellcheckHitsIfExists(XliffDocumentHolderExtended holder,
            SpellcheckIteratableData spellcheckData, String wordToIgnore, int indexOrdinal) {

        final List<SpellcheckHit> currentSpellcheckHits = spellcheckData.getSpellcheckHits();
        final List<SpellcheckHit> updatedSpellcheckHits = new ArrayList<SpellcheckHit>();

        // The index ordinal is mapped to the document segment through the index results array.
        final XliffSegment segment = holder.getDocument().getSegment(holder.getIndexResults().segments[indexOrdinal]);
        final String targetText = segment.getTarget().extractTextOnly();

        for (SpellcheckHit spellcheckHit : currentSpellcheckHits) {
            final String misspelledWord = targetText.substring(spellcheckHit.getOffset(),
                    spellcheckHit.getOffset() + spellcheckHit.getLength());
            // The comparison is exact and case-sensitive, so "Teh" stays when "teh" is ignored.
            if (!StringUtils.equals(misspelledWord, wordToIgnore)) {
                updatedSpellcheckHits.add(spellcheckHit);
            }
        }

        // Replaces the list in the shared data instead of editing the old one.
        spellcheckData.setSpellcheckHits(updatedSpellcheckHits);
    }

    /**
     * Shows the new first hit, with the change buttons enabled only for an unlocked segment that
     * has suggestions, or marks the segment finished when no hits remain. State is created either
     * way.
     */
    private void updateSpellcheckDialog(SpellcheckSegmentIgnoreAllActionParameter param,
            XliffDocumentHolderExtended holder, SpellcheckIteratableData spellcheckData) {
        SpellcheckElement spellcheckElement = getWuiElementHolder().getElement(SpellcheckElement.class);
        if (CollectionUtils.isNotEmpty(spellcheckData.getSpellcheckHits())) {
            SpellcheckHit spellHit = spellcheckData.getSpellcheckHits().get(0);
            setFirstMisspelledWordData(spellcheckElement, spellHit);

            XliffSegment segment = holder.getDocument().getSegment(
                    holder.getIndexResults().segments[param.getIndexOrdinal()]);

            boolean changeEnabled = !segment.isLocked()
                    && (spellHit.getSuggestions() != null && spellHit.getSuggestions().length != 0);

            spellcheckElement.setButtonStatusForChangeActions(changeEnabled);
        } else {
            spellcheckElement.spellcheckSegmentFinished();
        }
        createState(spellcheckElement);
    }

    /**
     * Only the docId is checked. A null wordToIgnore keeps every hit, because StringUtils.equals
     * returns false for a non-null word compared with null.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        SpellcheckSegmentIgnoreAllActionParameter param = (SpellcheckSegmentIgnoreAllActionParameter) parameter;
        String docId = param.getDocId();
        if (docId == null || docId.isEmpty()) {
            throw new IllegalArgumentException(EMPTY_DOC_ID);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData)
            throws ActionServiceException {
        ProcessMonitor processMonitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);

        SpellcheckSegmentIgnoreAllActionParameter param = (SpellcheckSegmentIgnoreAllActionParameter) progressActionData.getActionParam();
        checkParameter(param);

        XliffDocumentHolderExtended holder = getXliffRegistry().getDocument(param.getDocId());
        SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();

        // The list must hold at least one hit, or get(0) throws. The hit is recorded as ignored
        // before it is removed from the front.
        spellcheckData.addIgnoredMisspell(spellcheckData.getSpellcheckHits().get(0));
        spellcheckData.getSpellcheckHits().remove(0);

        // A null index ordinal fails here when it is unboxed to int.
        removeAllIgnoredSpellcheckHitsIfExists(holder, spellcheckData, param.getWordToIgnore(),
                param.getIndexOrdinal());

        updateSpellcheckDialog(param, holder, spellcheckData);

        processMonitor.finished();
    }
}
