/*
 * Holds the configuration record for one XLIFF document: its source paths, an optional stored
 * XLIFF path, a generated id, dates, open and validity flags, a status, and word and segment
 * statistics. A modified flag tracks unsaved changes. Only the two date setters (when the value
 * differs) and every statistics update raise it, and clearModified lowers it. The xliffId is not a
 * constructor argument. XliffFilesProjectConfigurationItem assigns it through the protected setter
 * when it registers the descriptor. Statistics are kept internally and handed out only as a newly
 * built object.
 */
package org.brarimex.editor.xliff.project.config;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.utils.FilePathUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.utils.TimestampUtils;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItemDescriptor;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatistics.TranslationStatisticsBuilder;

public class XliffDocumentDescriptor implements ConfigurationItemDescriptor {

    private final String _absouluteXliffPath;
    /**
     * Starts at -1 until set. setCreationDate compares with != and raises the modified flag only
     * when the value changes.
     */
    private long _creationDate = -1;
    private boolean _invalidXliff;
    private long _lastSavedDate = -1;
    private boolean _modified;
    private boolean _open;
    private final String _originalSourcePath;
    private final String _sourceId;
    private final TranslationStatistics _translationStatistics;
    private FileStatusEnum _translationStatus;
    private final String _workingSourcePath;
    /**
     * Null until XliffFilesProjectConfigurationItem stamps its generated id during
     * addXliffDocumentDescriptor.
     */
    private String _xliffId;
    private final String _xliffName;

    public XliffDocumentDescriptor(String originalSourcePath, String workingSourcePath, String absoluteXliffPath,
	    String xliffName) {
	// Delegates with a null source id.
	this(null, originalSourcePath, workingSourcePath, absoluteXliffPath, xliffName);
    }

    public XliffDocumentDescriptor(String sourceId, String originalSourcePath, String workingSourcePath,
            String absoluteXliffPath, String xliffName) {
        _originalSourcePath = originalSourcePath;
        _workingSourcePath = workingSourcePath;
        _absouluteXliffPath = absoluteXliffPath;
        _xliffName = xliffName;
        // Built from a builder given no inputs. Later values arrive only through
        // updateTranslationStatistics, which writes into this same instance.
        _translationStatistics = new TranslationStatisticsBuilder().build();
        _sourceId = sourceId;
        // Every new descriptor starts closed and PENDING, and neither call raises the modified
        // flag.
        setOpen(false);
        setTranslationStatus(FileStatusEnum.PENDING);
    }

    @Override
    public void clearModified() {
	setModified(false);

    }

    public String getAbsoluteXliffPath(BlProject blProject) {
	String absoluteXliffPath = getAbsouluteXliffPath();
	// The stored path wins when it is not empty. Otherwise, given a project, a path is derived
	// from the project location, target language code, a txlf folder and the xliff name, in that
	// order. With no project and no stored path, the stored value is returned as it is.
	if (StringUtils.isEmpty(absoluteXliffPath) && blProject != null) {
	    String projectPath = blProject.getMlProject().getLocation();
	    String targetLocale = blProject.getTargetLanguage().getCode();
	    absoluteXliffPath = FilePathUtils.path(projectPath, targetLocale, "txlf", getXliffName());
	    // Commons IO normalization collapses dot segments and returns null for a path that climbs
	    // above its root.
	    absoluteXliffPath = FilenameUtils.normalize(absoluteXliffPath);
	}
	return absoluteXliffPath;
    }

    public long getCreationDate() {
        return _creationDate;
    }

    public long getLastSavedDate() {
        return _lastSavedDate;
    }

    public String getOriginalSourcePath() {
        return _originalSourcePath;
    }

    public TranslationStatistics getTranslationStatistics() {
	// Builds a new object from a builder seeded with the internal statistics instead of returning
	// the internal instance, so updates must go through updateTranslationStatistics.
	return new TranslationStatisticsBuilder(getTranslationStatisticsInternal()).build();
    }

    public FileStatusEnum getTranslationStatus() {
        return _translationStatus;
    }

    public String getWorkingSourcePath() {
        return _workingSourcePath;
    }

    public String getXliffId() {
	return _xliffId;
    }

    public String getXliffName() {
        return _xliffName;
    }

    public boolean isInvalidXliff() {
        return _invalidXliff;
    }

    public boolean isModified() {
	return _modified;
    }

    public boolean isOpen() {
        return _open;
    }

    public boolean isStandaloneXliff() {
        // True whenever a non-null path was given at construction. It does not consult the
        // project-derived fallback used by getAbsoluteXliffPath.
        return getAbsouluteXliffPath() != null;
    }

    public boolean isValidXliff() {
	return !isInvalidXliff();
    }

    public void setCreationDate(long creationDate) {
	if (_creationDate != creationDate) {
	    _creationDate = creationDate;
	    setModified(true);
	}
    }

    public void setInvalidXliff(boolean invalidXliff) {
        _invalidXliff = invalidXliff;
    }

    public void setLastSavedDate(long lastSavedDate) {
	// Compares through TimestampUtils.equals, so the flag is raised only when that helper reports
	// a difference.
	if (!TimestampUtils.equals(_lastSavedDate, lastSavedDate)) {
	    _lastSavedDate = lastSavedDate;
	    setModified(true);
	}
    }

    public void setOpen(boolean opened) {
        _open = opened;
    }

    public void setTranslationStatus(FileStatusEnum translationStatus) {
        _translationStatus = translationStatus;
    }

    public void updateTranslationStatistics(TranslationStatistics statisticsUpdate) {
	if (statisticsUpdate == null) {
	    throw new IllegalArgumentException("Null word count statistics sent for update.");
	}

	// Copies all six counters field by field into the internal instance, so the argument itself is
	// not kept.
	getTranslationStatisticsInternal().setTotalWordsCount(statisticsUpdate.getTotalWordsCount());
	getTranslationStatisticsInternal().setTotalSegmentsCount(statisticsUpdate.getTotalSegmentsCount());
	getTranslationStatisticsInternal().setTranslatedSegmentsCount(statisticsUpdate.getTranslatedSegmentsCount());
	getTranslationStatisticsInternal().setTranslatedWordsCount(statisticsUpdate.getTranslatedWordsCount());
	getTranslationStatisticsInternal().setReviewedWordsCount(statisticsUpdate.getReviewedWordsCount());
	getTranslationStatisticsInternal().setSignedOffWordsCount(statisticsUpdate.getSignedOffWordsCount());

	// Raised even if every copied value matched the old one.
	setModified(true);
    }

    private String getAbsouluteXliffPath() {
	return _absouluteXliffPath;
    }

    private TranslationStatistics getTranslationStatisticsInternal() {
	return _translationStatistics;
    }

    private void setModified(boolean modified) {
	_modified = modified;
    }

    /**
     * Protected, so it can be called from this package, where XliffFilesProjectConfigurationItem
     * stamps the id it generates.
     */
    protected void setXliffId(String xliffId) {
	_xliffId = xliffId;
    }

    public String getSourceId() {
	return _sourceId;
    }
}
