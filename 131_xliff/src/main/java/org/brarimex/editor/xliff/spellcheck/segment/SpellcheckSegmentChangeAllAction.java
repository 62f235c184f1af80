/*
 * Handles a spell-check "change all" request for one segment. It validates the parameter, drops
 * the hit just being replaced, and scans the segment's remaining hits for the same misspelled
 * text, queuing each one for the replacement given first. All collected replacements go to the
 * iteratable spellcheck service in one changeSingle call. The hits that were not replaced are
 * shifted to their new positions and stored back into the holder's spellcheck data. The editor
 * segment is then refreshed, and the dialog reads that stored list to show the next hit or the
 * finished state.
 */
package org.brarimex.editor.xliff.spellcheck.segment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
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
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.findreplace.IndexCursorPosition;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckConfig;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckContinuousResult;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckHit;
import org.brarimex.editor.xliff.services.spellcheck.SpellcheckReplacement;
import org.brarimex.editor.xliff.spellcheck.AbstractPartialSpellcheckAction;
import org.brarimex.foundation3.xliff.model.XliffSegment;

public class SpellcheckSegmentChangeAllAction extends AbstractPartialSpellcheckAction {
    /**
     * Message of the IllegalArgumentException that checkParameter throws when the document id is
     * null or empty.
     */
    protected static final String EMPTY_DOC_ID = "Empty docId";

    /**
     * Message used when the replacement array is null or has no entries.
     */
    protected static final String REPLACEMENT_DATA_MISSING_ERROR = "replacement data should be specified";

    @Override
    public Class<?> getParameterClass() {
        return SpellcheckSegmentChangeAllActionParameter.class;
    }

    /**
     * Builds one SpellcheckReplacement per entry, keeping list order and copying the replacement
     * text, offset and length; an empty list yields an empty list.
     */
    private List<SpellcheckReplacement> convert(List<MisspelledWordReplacingData> misspelledWordReplacements) {
        List<SpellcheckReplacement> replacement = new ArrayList<>();
        for (MisspelledWordReplacingData misspelledWordPosition : misspelledWordReplacements) {
            SpellcheckReplacement spellcheckReplacement =
                    new SpellcheckReplacement(misspelledWordPosition.getReplacement(),
                            misspelledWordPosition.getOffset(), misspelledWordPosition.getLength());
            replacement.add(spellcheckReplacement);
        }
        return replacement;
    }

    /**
     * Assembles the service configuration from the holder's ignored segment misspells, its index
     * results, the converted replacements and the progress monitor.
     */
    private IteratableSpellcheckConfig provideSpellcheckConfig(XliffDocumentHolderExtended holder,
            List<MisspelledWordReplacingData> misspelledWordReplacements,
            ProcessMonitor processMonitor) {
        IteratableSpellcheckConfig config = new IteratableSpellcheckConfig(holder);
        List<SpellcheckHit> ignoredMisspells = holder.getSpellcheckData().getIgnoredSegmentMisspells();
        config.setIgnored(ignoredMisspells);
        config.setReplacement(convert(misspelledWordReplacements));
        config.setMonitor(processMonitor);
        config.setIndexResult(holder.getIndexResults());
        // Segment-hit reloading is off here, because longProcess stores its own adjusted hit list
        // after the change.
        config.setReloadSegmentHits(false);

        return config;
    }

    /**
     * The result's updated segments are copied into a fresh list; the UI is refreshed only when
     * that list is non-empty, so an unchanged result triggers no editor work.
     */
    private void updateSegment(XliffEditor xliffEditor, SingleXliffEditor singleXliffEditor,
            XliffDocumentHolderExtended holder, SpellcheckContinuousResult result){
        List<DocumentSegmentHolder> updatedSegments = new ArrayList<>();
        updatedSegments.addAll(result.getUpdatedSegments());
        if (!updatedSegments.isEmpty()) {
            getSegmentPreparatorService().wuiUpdateSegments(holder, singleXliffEditor, updatedSegments, true);
            createState(xliffEditor);
        }
    }

    /**
     * Runs after the adjusted hit list has been stored, so entry 0 is the next hit to show; with
     * no hits left, the dialog is switched to its segment-finished state.
     */
    private void updateSpellcheckDialog(ProgressActionData progressActionData,
            SpellcheckSegmentChangeAllActionParameter param, XliffDocumentHolderExtended holder,
            SpellcheckIteratableData spellcheckData, SpellcheckElement spellcheckElement) {
        if (CollectionUtils.isNotEmpty(spellcheckData.getSpellcheckHits())) {
            XliffSegment segment = holder.getDocument()
                    .getSegment(holder.getIndexResults().segments[param.getIndexOrdinal()]);
            List<Object> targetContent = convertTargetToJson(segment);
            spellcheckElement.setTargetContent(targetContent);
            SpellcheckHit spellHit = spellcheckData.getSpellcheckHits().get(0);
            setFirstMisspelledWordData(spellcheckElement, spellHit);
            // Change buttons are enabled only when the segment is unlocked and the hit has at
            // least one suggestion.
            boolean changeEnabled = !segment.isLocked() && spellHit.getSuggestions() != null
                    && spellHit.getSuggestions().length != 0;
            spellcheckElement.setButtonStatusForChangeActions(changeEnabled);
        } else {
            spellcheckElement.spellcheckSegmentFinished();
        }
        createState(spellcheckElement);
    }

    /**
     * Shifts hits that lie after a replaced word by that word's length change. Example:
     * replacements at offset 2 (length 5 to "cat", difference 2) and offset 10 (length 4 to
     * "dogs", difference 0). A hit at 15 becomes 13, and a hit at 8 becomes 6.
     */
    private void updateSpellcheckHitsOffsets(List<SpellcheckHit> spellcheckHits,
            MisspelledWordReplacingData[] acceptedChangesHits) {
        if (!spellcheckHits.isEmpty() && ArrayUtils.isNotEmpty(acceptedChangesHits)) {
            // Walks the replacements from last to first, and each pass works on the list left by
            // the previous pass, so a hit collects the shift of every replacement before it.
            for (int i = acceptedChangesHits.length - 1; i >= 0; i--) {
                MisspelledWordReplacingData acceptedHit = acceptedChangesHits[i];
                List<SpellcheckHit> updatedSpellcheckHits = new ArrayList<>();
                spellcheckHits.forEach(hit -> {
                    if (hit.getOffset() > acceptedHit.getOffset()) {
                        // Positive when the replacement is shorter, which moves later hits left;
                        // negative when it is longer, which moves them right.
                        int lengthDifference = acceptedHit.getLength() - acceptedHit.getReplacement().length();
                        updatedSpellcheckHits
                                .add(SpellcheckHit.CreateErrorHit(hit.getOffset() - lengthDifference, hit.getLength(),
                                        hit.getSuggestions()));
                    } else {
                        // Hits at or before the replaced offset keep their position.
                        updatedSpellcheckHits.add(hit);
                    }
                });
                // The caller's list is rewritten in place, so the reference passed in holds the
                // result.
                spellcheckHits.clear();
                spellcheckHits.addAll(updatedSpellcheckHits);
            }
        }
    }

    @Override
    protected void checkParameter(Object parameter) throws ActionServiceException {
        // A parameter of another type fails here with ClassCastException.
        SpellcheckSegmentChangeAllActionParameter param = (SpellcheckSegmentChangeAllActionParameter) parameter;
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
        SpellcheckSegmentChangeAllActionParameter param =
                (SpellcheckSegmentChangeAllActionParameter) progressActionData.getActionParam();
        // Validation runs again on the parameter taken from the progress data before any document
        // lookup.
        checkParameter(param);

        XliffDocumentHolderExtended holder = getXliffRegistry().getDocument(param.getDocId());
        SpellcheckIteratableData spellcheckData = holder.getSpellcheckData();
        SpellcheckElement spellcheckElement = getWuiElementHolder()
                .getElement(SpellcheckElement.class);

        IndexCursorPosition currentPosition = provideCurrentPosition(holder);

        //determine all hits of the mispelledWord in the current segment
        int documentOrdinal = getDocOrdinal(holder, param.getIndexOrdinal());
        XliffSegment segment = holder.getDocument().getSegment(documentOrdinal);
        // Hit offsets index into this text-only target, so the substring below compares against
        // plain text.
        String targetContent = segment.getTarget().extractTextOnly();
        // This is the holder's own list, so it is edited in place; it must hold at least one hit
        // or remove(0) throws.
        List<SpellcheckHit> spellcheckHits = spellcheckData.getSpellcheckHits();
        //remove current hit which has been replaced
        spellcheckHits.remove(0);

        // Only the first replacement entry is read; its text is reused for every matching hit.
        MisspelledWordReplacingData mispelledWordData = param.getMisspelledWordReplacements()[0];
        List<MisspelledWordReplacingData> currentSegmenMisspelsReplacements = new ArrayList<>();
        currentSegmenMisspelsReplacements.add(mispelledWordData);
        List<SpellcheckHit> unchangedSegmentSpellcheckHits = new ArrayList<>();
        //collect all hits of this mispelledWord in the current segment for the same replacement
        String misspelledWord = param.getMisspelledWord();
        spellcheckHits.forEach(hit -> {
            // Example: target "a teh b teh" with a hit at offset 8 and length 3 gives "teh".
            // Offsets beyond the text throw StringIndexOutOfBoundsException.
            String hitMispelledWord = targetContent.substring(hit.getOffset(), hit.getOffset() + hit.getLength());
            // The match is exact and case-sensitive, and a null misspelled word matches nothing.
            if (StringUtils.equals(misspelledWord, hitMispelledWord)) {
                MisspelledWordReplacingData mispelledWordToChange = new MisspelledWordReplacingData();
                mispelledWordToChange.setOffset(hit.getOffset());
                mispelledWordToChange.setLength(hit.getLength());
                mispelledWordToChange.setReplacement(mispelledWordData.getReplacement());
                currentSegmenMisspelsReplacements.add(mispelledWordToChange);

            } else {
                // Hits with other words stay pending and are the only ones kept afterwards.
                unchangedSegmentSpellcheckHits.add(hit);
            }
        });

        // The list holds the first replacement followed by every matched hit, all in one call.
        IteratableSpellcheckConfig config = provideSpellcheckConfig(holder,
                currentSegmenMisspelsReplacements, processMonitor);

        //apply the collected replacements to the current segment
        SpellcheckContinuousResult result = (SpellcheckContinuousResult) getIteratableSpellcheckService()
                .changeSingle(holder, currentPosition, null, config, false);

        //update offsets in hits of current segment since we changed more than one mispelled word
        updateSpellcheckHitsOffsets(unchangedSegmentSpellcheckHits,
                currentSegmenMisspelsReplacements.toArray(new MisspelledWordReplacingData[0]));
        // Stored before the dialog update, which reads the next hit from this list.
        spellcheckData.setSpellcheckHits(unchangedSegmentSpellcheckHits);

        boolean modifiedSegment = result.isSegmentModified();
        prepareTxlfEditor(holder, param.getIndexOrdinal(), 0, modifiedSegment);

        XliffEditor xliffEditor = getWuiElementHolder().getElement(XliffEditor.class);
        SingleXliffEditor singleXliffEditor = xliffEditor.getActiveSubElement();

        updateSegment(xliffEditor, singleXliffEditor, holder, result);

        updateSpellcheckDialog(progressActionData, param, holder, spellcheckData, spellcheckElement);

        // Marks the progress monitor as done once the editor and dialog have been refreshed.
        processMonitor.finished();
    }
}
