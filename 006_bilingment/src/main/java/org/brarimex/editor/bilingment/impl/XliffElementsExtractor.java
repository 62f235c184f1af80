/*
 * Turns parts of an XliffDocument into the editor's model objects: editor options, a grade and
 * score model, and the header's phase list along with a way to pick its last entry.
 * XliffBilingment calls these methods on first need and caches what they return. Null options, a
 * null document or a missing header lead to defaults, empty lists or a logged error instead of an
 * exception; getLastPhase alone needs a non-null list.
 */
package org.brarimex.editor.bilingment.impl;

import java.util.ArrayList;
import java.util.Collections;

import org.brarimex.editor.bilingment.model.BilingmentEditorOptions;
import org.brarimex.editor.bilingment.model.BilingmentPhase;
import org.brarimex.foundation3.qamodel.QAModel;
import org.brarimex.foundation3.xliff.model.EditorOptions;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffHeader;
import org.brarimex.foundation3.xliff.model.XliffPhase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffElementsExtractor {

    private static final Logger LOG = LoggerFactory.getLogger(XliffElementsExtractor.class);

    /**
     * Message logged whenever a method is given a null document.
     */
    private static final String NULL_XLIFF_DOCUMENT = "xliffDocument cannot be null";

    public XliffElementsExtractor() {
        super();
    }

    public BilingmentEditorOptions extractEditorOptions(EditorOptions xliffEditorOptions) {
        BilingmentEditorOptions bilingmentEditorOptions = new BilingmentEditorOptions();

        // With null options, the defaults set by the BilingmentEditorOptions constructor are
        // returned untouched.
        if (null != xliffEditorOptions) {
            bilingmentEditorOptions.setAllowedMergingAcrossParagraph(xliffEditorOptions.isCanMerge());
            bilingmentEditorOptions.setAllowedSplitMergeInParagraph(xliffEditorOptions.isCanSplitMerge());
            bilingmentEditorOptions.setAllowedSourceEditing(xliffEditorOptions.isCanEditSource());
            bilingmentEditorOptions.setFormattingSupported(xliffEditorOptions.isCanAddFormatting());
            // Grading is mandatory only when the value equals REQUIRED; any other value, null
            // included, gives false.
            bilingmentEditorOptions.setMandatoryGradeAndScore(EditorOptions.GradingEnum.REQUIRED == xliffEditorOptions.getGrading());
        }

        return bilingmentEditorOptions;
    }

    public XliffGradeScoreModel extractGradeScoreModel(XliffDocument xliffDocument) {
        XliffGradeScoreModel result = null;

        if (null != xliffDocument) {
            QAModel qaModel = xliffDocument.getQaModel();
            // Same REQUIRED rule as in extractEditorOptions, but read from the document itself.
            boolean gradingMandatory = (xliffDocument.getGrading() == EditorOptions.GradingEnum.REQUIRED);

            if (null != qaModel) {
                result = new XliffGradeScoreModel(qaModel.getGrades(), qaModel.getScores(), gradingMandatory);
            }
            else {
                // Without a QA model the result still tells whether grading is mandatory, but it
                // offers no grades or scores to choose from.
                result = new XliffGradeScoreModel(Collections.<String> emptyList(),
                                                  Collections.<String> emptyList(), gradingMandatory);
            }

        }
        else {
            // A null document is only logged and null is returned, so callers must check the
            // result.
            LOG.error(NULL_XLIFF_DOCUMENT);
        }

        return result;
    }

    public ArrayList<BilingmentPhase> extractPhases(XliffDocument xliffDocument) {
        ArrayList<BilingmentPhase> phases = new ArrayList<>();

        if (null != xliffDocument) {
            XliffHeader header = xliffDocument.getHeader();

            if (null != header) {
                // Phases are added in the header's iteration order; a missing header gives an
                // empty list, never null.
                for (XliffHeader.XliffPhasesIterator iterator = header.getXliffPhaseIterator(); iterator.hasNext();) {
                    XliffPhase xliffPhase = iterator.next();

                    BilingmentPhase bilingmentPhase = new BilingmentPhase(xliffPhase.getPhaseName());
                    bilingmentPhase.setProcess(xliffPhase.getProcessName());

                    phases.add(bilingmentPhase);
                }
            }
        }
        else {
            LOG.error(NULL_XLIFF_DOCUMENT);
        }

        return phases;

    }

    public BilingmentPhase getLastPhase(ArrayList<BilingmentPhase> phases) {
        BilingmentPhase lastPhase = BilingmentPhase.NULL_PHASE;

        // For a list [translation, review] this returns review and for an empty list NULL_PHASE; a
        // null list throws NullPointerException.
        if (!phases.isEmpty()) {
            lastPhase = phases.get(phases.size() - 1);
        }

        return lastPhase;
    }
}
