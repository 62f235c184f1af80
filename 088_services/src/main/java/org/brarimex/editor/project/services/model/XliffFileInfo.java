/*
 * Describes one XLIFF file: its name, a boxed size that may be null, a locale pair, a data type,
 * and word and segment counts, all fixed at construction. Nothing here checks that the translated
 * segment count stays at or below the total.
 */
package org.brarimex.editor.project.services.model;

public class XliffFileInfo {

    private final String _dataType;

    private final String _name;

    private final Long _size;

    private final String _sourceLocale;

    private final String _targetLocale;

    private final int _totalSegmentCount;

    private final int _translatedSegmentCount;

    private final int _wordCount;

    /**
     * The arguments run name, size, source locale, target locale, data type, word count,
     * translated count, then total count. The last three are adjacent ints, so passing them in the
     * wrong order still compiles.
     */
    public XliffFileInfo(String name, Long size, String sourceLocale,
	    String targetLocale, String dataType, int wordCount,
	    int translatedSegmentCount, int totalSegmentCount) {
	_name = name;
	_size = size;
	_sourceLocale = sourceLocale;
	_targetLocale = targetLocale;
	_dataType = dataType;
	_wordCount = wordCount;
	_translatedSegmentCount = translatedSegmentCount;
	_totalSegmentCount = totalSegmentCount;
    }

    public String getDataType() {
	return _dataType;
    }

    public String getName() {
	return _name;
    }

    public Long getSize() {
	return _size;
    }

    public String getSourceLocale() {
	return _sourceLocale;
    }

    public String getTargetLocale() {
	return _targetLocale;
    }

    public int getTotalSegmentCount() {
	return _totalSegmentCount;
    }

    public int getTranslatedSegmentCount() {
	return _translatedSegmentCount;
    }

    public int getWordCount() {
	return _wordCount;
    }
}
