/*
 * Contract for one open XLIFF document in the editor and the state kept around it. Through it
 * callers reach the document itself, its ids, index and notes search results, the active segment,
 * preview support checks, and the statistics and command contexts. A few values can be written
 * back: the saving date, the find and replace position, the first-segment-used flag and the two
 * search results.
 */
package org.brarimex.editor.xliff.services;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessStatusEventHandler;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.NotesElementSearchResult;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.wui.elements.WuiElementGroup;
import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.services.segment.ActiveSegmentInfo;
import org.brarimex.editor.xliff.standalone.DocumentInfo;
import org.brarimex.editor.xliff.standalone.SegmentHistoryOption;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;

public interface XliffDocumentHolder {

    ActiveSegmentInfo getActiveSegmentInfo();

    BlProject getBlProject();

    CommandManagerContext getCommandManagerContext();

    long getDateOfSavingFile();

    ProcessStatusEventHandler getDisposeHandler();

    String getDocId();

    Bilingment getDocument();

    /**
     * Keyed by Integer; the per-index preview checks below also take an int index.
     */
    Map<Integer, DocumentInfo> getDocumentsInfo();

    String getFilename();

    String getFilenameWithExtension();

    IndexResult getIndexResults();

    int getLastEditedSegment();

    NotesElementSearchResult getNotesIndexResult();

    PlainIndex getPlainIndex();

    SegmentHistoryOption getSegmentHistoryOption();

    Map<String, Integer> getSegmentIdMap();

    TranslationStatisticsUpdater getTranslationStatisticsUpdater();

    WuiElementGroup getWuiElementGroup();

    List<String> getXliffIds();

    boolean isFirstSegmentUsed();

    boolean isFormattingTagsSupported();

    boolean isHtmlPreviewSupportable();

    /**
     * This check and the other preview checks that take an idx answer for one index; the checks
     * without a parameter answer for the holder as a whole.
     */
    boolean isLiveHtmlPreviewSupportable(int idx);

    boolean isLivePdfPreviewSupportable(int idx);

    boolean isLivePreviewActive();

    boolean isOfficePdfPreviewSupportable();

    boolean isOppPreviewSupportable(int idx);

    boolean isReviewMode();

    boolean isSdlPreviewSupportable();

    boolean isStaticContextURLPreviewSupportable(int idx);

    /**
     * Write counterpart of getDateOfSavingFile; both use a long.
     */
    void setDateOfSavingFile(long dateOfSavingFile);

    /**
     * The short overload takes only the index within the current segment.
     */
    void setFindReplaceData(int indexInCurrentSegment);

    /**
     * The long overload adds a segment scope type and a segment id to the index.
     */
    void setFindReplaceData(int indexInCurrentSegment, SegmentScopeType segmentScopeType, int segmentId);

    void postConfigureFRData();

    /**
     * Write counterpart of isFirstSegmentUsed.
     */
    void setFirstSegmentUsed(boolean firstSegmentUsed);

    /**
     * Write counterpart of getIndexResults.
     */
    void setIndexResults(IndexResult indexResults);

    /**
     * Write counterpart of getNotesIndexResult.
     */
    void setNotesIndexResult(NotesElementSearchResult notesIndexResult);

}
