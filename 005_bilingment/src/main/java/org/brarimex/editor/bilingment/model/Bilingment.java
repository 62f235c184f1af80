package org.brarimex.editor.bilingment.model;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;

/**
 * The root interface of the Bilingment object model.
 */
public interface Bilingment
{
    /**
     * Returns whether a subdocument exist within the current document.
     * 
     * @return <code>true</code> if a subdocument exist, else <code>false</code>.
     */
    public boolean containsSubdocuments();

    /**
     * Removes the temporary data whose presence temporaryDataExists reports and whose age
     * getTemporaryDataLastModifiedTime returns.
     */
    public void deleteTemporaryData();

    /**
     * Disposes the Bilingment object graph.
     */
    public boolean dispose();

    /**
     * Variant of dispose that takes a force flag; the returned boolean reports whether the object
     * graph was disposed.
     */
    public boolean dispose(boolean force);

    /**
     * Returns the absolute file path if it's available.
     * 
     * @return the absolute file path.
     */
    public String getAbsoluteFilePath();

    /**
     * Retrieves the segment at specified position.
     */

    public BilingmentSegment getBilingmentSegment(int position);

    /**
     * Returns the phase the given segment is currently in; segNum is a segment number, as in the
     * other per-segment getters.
     */
    public BilingmentPhase getCurrentPhase(int segNum);

    /**
     * Returns the datatype.
     * 
     * @return a datatype.
     */
    public String getDatatype();

    /**
     * Returns display name for the file if the display name exists, else blank.
     * 
     * @return blank if the display name does not exist, else display name.
     */
    public String getDisplayFilename();

    /**
     * Returns the document list.
     * 
     * @return list of documents.
     */
    public List<Bilingment> getDocuments();

    /**
     * Returns the editor options that apply at the given index, which decide what editing the
     * editor may offer there.
     */
    public BilingmentEditorOptions getEditorOptions(int index);

    public GradeScoreModel getGradeScoreModel(int segmentNumber);

    /**
     * Returns the ordinal of the given subdocument, the inverse of getSubdocument.
     */
    public int getOrdinalOfSubdocument(Bilingment subdoc);

    public String getOriginalSourceFileName();

    /**
     * Retrieves the paragraph at specified position.
     */
    public XliffParagraph getParagraph(int position);

    /**
     * Retrieves the total paragraph count.
     */
    public int getParagraphCount();

    /**
     * Returns the phases that apply at the given index; getSegments selects among them by start
     * and end ordinal.
     */
    public List<BilingmentPhase> getPhases(int index);

    /**
     * Retrieves the segment at specified position.
     */
    public XliffSegment getSegment(int position);

    /**
     * Returns segment text as XLIFF compatible xml.
     * 
     * @param segmentIndexes
     *            collection of segment number.
     * @param phaseStart
     *            phase start ordinal.
     * @param phaseEnd
     *            phase end ordinal.
     * @return segment text as XLIFF compatible xml.
     */
    public String getSegments(int[] segmentIndexes, int phaseStart, int phaseEnd);

    /**
     * Check isSourceFilePathAvailable before relying on this value.
     */
    public String getSourceFilePath();

    /**
     * Returns the document source locale.
     * 
     * @return a source locale.
     */
    public Locale getSourceLocale();

    /**
     * Ordinals here are the same ones getOrdinalOfSubdocument returns and
     * getSubdocumentSegmentOffset accepts.
     */
    public Bilingment getSubdocument(int ordinal);

    /**
     * Returns the segment offset of a subdocument, so a segment number inside it plus this offset
     * gives its number across the whole document.
     */
    public int getSubdocumentSegmentOffset(int ordinal);

    public Map<String, String> getSystemAttributes(int segNum);

    /**
     * Returns the document target locale.
     * 
     * @return a target locale.
     */
    public Locale getTargetLocale();

    /**
     * Only meaningful when temporaryDataExists returns true.
     */
    public Date getTemporaryDataLastModifiedTime();

    public int getTotalHiddenSegmentCount();

    public int getTotalHiddenWordCount();

    public int getTotalSegmentCount();

    public int getTotalVisibleSegmentCount();

    public int getTotalVisibleWordCount();

    public int getTranslatedHiddenSegmentCount();

    /**
     * The translated segment size is cumulative number of the translated segment and the hidden segments.
     */
    public int getTranslatedSegmentCount();

    /**
     * Counts only translated visible segments, while getTranslatedSegmentCount also adds the
     * hidden ones.
     */
    public int getTranslatedVisibleSegmentCount();

    public Map<String, String> getUserAttributes(int segNum);

    /**
     * Returns the total word count the xliff object references.
     * 
     * @return total word count.
     */
    public int getWordCount();

    /**
     * Initialization phase of the object model.
     */
    public void initialize();

    public boolean isAbsoluteFilePathAvailable();

    public boolean isDatatypeAvailable();

    public boolean isDocumentModified();

    public boolean isSourceFilePathAvailable();

    public boolean isSplitFile(int index);

    public void lockDocument();

    /**
     * Registers notification listener.
     * 
     * @param listener
     *            notification listener.
     */
    @SuppressWarnings("rawtypes")
    public void registerListener(XliffNotificationListener listener);

    public void save();

    /**
     * Marks the whole document as modified or unmodified, where the int overload marks it through
     * one segment number.
     */
    public void setDocumentModified(boolean isModified);

    public void setDocumentModified(int segNum);

    public void setUseHiddenSegments(boolean useHiddenSegments);

    public boolean temporaryDataExists();

    public void unlockDocument();

    /**
     * Removes registered notification listener.
     * 
     * @param listener
     *            notification listener.
     */
    @SuppressWarnings("rawtypes")
    public void unregisterListener(XliffNotificationListener listener);

    /**
     * Rebuilds the mapping of segment numbers to subdocuments after segments were split or merged.
     */
    public void updateSegmentMapping();

    /**
     * Adjusts the stored total after a subdocument's segment count changes, given its previous
     * count and its position in the parent.
     */
    public void updateTotalSegmentCount(int prevRealSegCount, int positionInParent);

    /**
     * Both indexes are segment numbers in the root document, before and after the change.
     */
    public void updateTotalTranslatedSegmentCount(int prevSegIndexInRoot, int segIndexInRoot);

    /**
     * Takes the same arguments as updateTotalSegmentCount but updates the total word count.
     */
    public void updateTotalWordCount(int prevRealSegCount, int positionInParent);

    public boolean useHiddenSegments();
}
