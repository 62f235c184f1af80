// Stand-in for the maker's library for SDL project packages (sdlt): what a return package says of
// one translated file.
package org.brarimex.sdlt.packages.items;

public class FileDescription {

	private String _analysisFileTimeStamp;

	private String _creationDate;

	private FileAnalysis _fileAnalysis;

	private String _fileName;

	private String _lastModificationDate;

	private int _size;

	private String _targetLocale;

	private String _wordCountTimeStamp;

	public String getAnalysisFileTimeStamp() {
		return _analysisFileTimeStamp;
	}

	public String getCreationDate() {
		return _creationDate;
	}

	public FileAnalysis getFileAnalysis() {
		return _fileAnalysis;
	}

	public String getFileName() {
		return _fileName;
	}

	public String getLastModificationDate() {
		return _lastModificationDate;
	}

	public int getSize() {
		return _size;
	}

	public String getTargetLocale() {
		return _targetLocale;
	}

	public String getWordCountTimeStamp() {
		return _wordCountTimeStamp;
	}

	public void setAnalysisFileTimeStamp(String analysisFileTimeStamp) {
		_analysisFileTimeStamp = analysisFileTimeStamp;
	}

	public void setCreationDate(String creationDate) {
		_creationDate = creationDate;
	}

	public void setFileAnalysis(FileAnalysis fileAnalysis) {
		_fileAnalysis = fileAnalysis;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	public void setLastModificationDate(String lastModificationDate) {
		_lastModificationDate = lastModificationDate;
	}

	public void setSize(int size) {
		_size = size;
	}

	public void setTargetLocale(String targetLocale) {
		_targetLocale = targetLocale;
	}

	public void setWordCountTimeStamp(String wordCountTimeStamp) {
		_wordCountTimeStamp = wordCountTimeStamp;
	}
}
