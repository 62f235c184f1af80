/*
 * Handles a spell-check "change once" request for the current segment. It validates the parameter,
 * drops the first pending hit and hands the given replacement entries to the iteratable spellcheck
 * service through changeSingle. It then refreshes the editor segment and moves the dialog on.
 * Remaining hit offsets are shifted by the first replacement's length change before the next hit
 * is shown; with no hits left, the dialog is marked finished.
 */
package org.brarimex.editor.xliff.spellcheck.segment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.SpellcheckElement;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.xliff.actions.spellcheck.MisspelledWordReplacingData;
import org.brarimex.editor.xliff.commons.services.SpellcheckIteratableData;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckConfig;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckContinuousResult;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.spellcheck.AbstractSpellcheckSegmentAction;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class SpellcheckSegmentChangeOnceAction extends AbstractSpellcheckSegmentAction {
    /**
     * Message of the IllegalArgumentException thrown when the document id is null or empty.
     */
    protected static final String EMPTY_DOC_ID = "Empty docId";

    /**
     * Message used when the replacement array is null or empty.
     */
    protected static final String REPLACEMENT_DATA_MISSING_ERROR = "replacement data should be specified";

    @Override
    public Class<?> getParameterClass() {
        return SpellcheckSegmentChangeOnceActionParameter.class;
    }

    /**
     * The offset shift happens only when hits remain, so an empty list goes straight to the
     * segment-finished state.
     */
    private void updateSpellcheckDialog(SpellcheckSegmentChangeOnceActionParameter param,
            XliffDocumentHolderExtended holder, SpellcheckIteratableData spellcheckData,
            SpellcheckElement spellcheckElement) {
        if (CollectionUtils.isNotEmpty(spellcheckData.getSpellcheckHits())) {
            //shift remaining offsets by the length change of the replaced word
            updateSpellcheckHitsOffsetsIfNeeded(spellcheckData, param.getMisspelledWordReplacements());
            XliffSegment segment = holder.getDocument()
                    .getSegment(holder.getIndexResults().segments[param.getIndexOrdinal()]);
            List<Object> targetContent = convertTargetToJson(segment);
            spellcheckElement.setTargetContent(targetContent);
            SpellcheckHit spellHit = spellcheckData.getSpellcheckHits().get(0);
            setFirstMisspelledWordData(spellcheckElement, spellHit);
            // Change buttons are enabled only for an unlocked segment whose hit offers at least
            // one suggestion.
            boolean changeEnabled = !segment.isLocked() && spellHit.getSuggestions() != null
                    && spellHit.getSuggestions().length != 0;
            spellcheckElement.setButtonStatusForChangeActions(changeEnabled);
        } else {
            spellcheckElement.spellcheckSegmentFinished();
        }
        createState(spellcheckElement);
    }

    /**
     * Applies a single shift to every remaining hit, without comparing offsets. Example: replacing
     * 7 characters with "bright" (6) gives a difference of 1, so a hit at 20 moves to 19; a longer
     * replacement gives a negative difference and moves hits right.
     */
    private void updateSpellcheckHitsOffsetsIfNeeded(SpellcheckIteratableData spellcheckData,
            MisspelledWordReplacingData[] misspelledWordReplacements) {
        List<SpellcheckHit> updatedSpellcheckHits = new ArrayList<>();
        int replacementWordLengthDifference = (misspelledWordReplacements[0].getLength()
                - misspelledWordReplacements[0].getReplacement().length());

        spellcheckData.getSpellcheckHits().forEach(spellcheckHit -> {
            int currentOffset = spellcheckHit.getOffset();
            int updatedOffset = currentOffset - replacementWordLengthDifference;
            updatedSpellcheckHits.add(SpellcheckHit.CreateErrorHit(updatedOffset, spellcheckHit.getLength(),
                    spellcheckHit.getSuggestions()));
        });

        // A new list replaces the stored one, instead of editing it in place.
        spellcheckData.setSpellcheckHits(updatedSpellcheckHits);
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        // A parameter of another type fails here with ClassCastException.
        SpellcheckSegmentChangeOnceActionParameter param = (SpellcheckSegmentChangeOnceActionParameter) parameter;
        String docId = param.getDocId();

        if (docId == null || docId.isEmpty()) {
            throw new IllegalArgumentException(EMPTY_DOC_ID);
        }

        MisspelledWordReplacingData[] misspelledWordReplacements = param.getMisspelledWordReplacements();
        if (ArrayUtils.isEmpty(misspelledWordReplacements)) {
            throw new IllegalArgumentException(REPLACEMENT_DATA_MISSING_ERROR);
        }
    }

    @Override
    protected void longProcess(ProgressActionData progressActionData) throws ActionServiceException {

        ProcessMonitor processMonitor = createDefaultProcessMonitor(progressActionData);

        notifyStart(progressActionData);
        SpellcheckSegmentChangeOnceActionParameter param =
                (SpellcheckSegmentChangeOnceActionParameter) progressActionData.getActionParam();
        // Validation runs on the parameter taken from the progress data before the document is
        // looked up.
        checkParameter(param);

        XliffDocumentHolderExtended holder = getXliffRegistry().getDocument(param.getDocId());
        SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();
        //remove current hit which has been replaced
        spellcheckData.getSpellcheckHits().remove(0);
        SpellcheckElement spellcheckElement = getWuiElementHolder()
                .getElement(SpellcheckElement.class);

        IndexCursorPosition currentPosition = provideCurrentPosition(holder);

        // The whole replacement array is passed to the inherited config builder, not just its
        // first entry.
        IteratableSpellcheckConfig config = provideSpellcheckConfig(holder, param.getMisspelledWordReplacements(),
                processMonitor);

        SpellcheckContinuousResult result = (SpellcheckContinuousResult) getIteratableSpellcheckService()
                .changeSingle(holder, currentPosition, null, config, false);

        boolean modifiedSegment = result.isSegmentModified();
        // The editor is told whether the service actually modified the segment.
        prepareTxlfEditor(holder, param.getIndexOrdinal(), 0, modifiedSegment);

        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();

        updateSegment(xliffEditor, singleXliffEditor, holder, result);

        // Runs after the segment refresh; the offset shift of remaining hits happens inside this
        // call.
        updateSpellcheckDialog(param, holder, spellcheckData, spellcheckElement);

        processMonitor.finished();
    }
}
