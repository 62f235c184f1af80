/*
 * Handles Ignore Once in the segment spellcheck dialog. The first pending hit in the document's
 * SpellcheckIteratableData is recorded as ignored and removed. The dialog then shows the next hit
 * or marks the segment finished, and other occurrences of the same word stay in the list.
 */
package org.brarimex.editor.xliff.spellcheck.segment;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.SpellcheckElement;
import org.brarimex.editor.xliff.commons.services.SpellcheckIteratableData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.spellcheck.AbstractSpellcheckSegmentAction;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class SpellcheckSegmentIgnoreOnceAction extends AbstractSpellcheckSegmentAction {

    protected static final String EMPTY_DOC_ID = "Empty docId";

    @Override
    public Class<?> getParameterClass() {
        return SpellcheckSegmentIgnoreOnceActionParameter.class;
    }

    /**
     * The spellcheck element is passed in from longProcess. Change buttons are enabled only for an
     * unlocked segment whose new first hit has at least one suggestion, and state is created
     * whether or not hits remain.
     */
    private void updateSpellcheckDialog(SpellcheckSegmentIgnoreOnceActionParameter param,
            XliffDocumentHolderExtended holder, SpellcheckIteratableData spellcheckData, SpellcheckElement spellcheckElement) {
        if (CollectionUtils.isNotEmpty(spellcheckData.getSpellcheckHits())) {
            SpellcheckHit spellHit = spellcheckData.getSpellcheckHits().get(0);
            setFirstMisspelledWordData(spellcheckElement, spellHit);

            // The index ordinal is mapped to the document segment through the index results, and a
            // null value fails on unboxing.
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
     * Only the docId is checked; the index ordinal is read only when a hit remains.
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException {
        SpellcheckSegmentIgnoreOnceActionParameter param = (SpellcheckSegmentIgnoreOnceActionParameter) parameter;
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

        SpellcheckSegmentIgnoreOnceActionParameter param = (SpellcheckSegmentIgnoreOnceActionParameter) progressActionData.getActionParam();
        checkParameter(param);

        XliffDocumentHolderExtended holder = getXliffRegistry().getDocument(param.getDocId());
        SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();

        // At least one hit must be pending, or get(0) throws. Recording index 0 before removing it
        // keeps the ignored hit and the removed hit the same.
        spellcheckData.addIgnoredMisspell(spellcheckData.getSpellcheckHits().get(0));
        spellcheckData.getSpellcheckHits().remove(0);

        SpellcheckElement spellcheckElement = getWuiElementHolder().getElement(SpellcheckElement.class);
        updateSpellcheckDialog(param, holder, spellcheckData, spellcheckElement);

        processMonitor.finished();
    }

}
