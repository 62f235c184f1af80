/*
 * Mutable settings object handed to XliffFileCreator.createXliffs. It bundles the file contents to
 * convert, keyed by file name, with a progress monitor and the source and target locales.
 */
package org.brarimex.editor.xliff.services;

import java.util.Map;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.foundation.locale.Locale;

public class XliffCreatorConfiguration {

	/**
	 * Keyed by FileNameString; createXliffs returns its results in a map with the same key type.
	 */
	private Map<FileNameString, FileContentData> _contentData;

	private ProcessMonitor _processMonitor;

	private Locale _sourceLocale;

	private Locale _targetLocale;

	/**
	 * The no-argument constructor leaves every field null, so each value must be set through its
	 * setter before use.
	 */
	public XliffCreatorConfiguration() {
	}

	public Map<FileNameString, FileContentData> getContentData() {
		return _contentData;
	}

	public ProcessMonitor getProcessMonitor() {
		return _processMonitor;
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}

	public void setContentData(Map<FileNameString, FileContentData> contentData) {
		_contentData = contentData;
	}

	public void setProcessMonitor(ProcessMonitor processMonitor) {
		_processMonitor = processMonitor;
	}

	public void setSourceLocale(Locale sourceLocale) {
		_sourceLocale = sourceLocale;
	}

	public void setTargetLocale(Locale targetLocale) {
		_targetLocale = targetLocale;
	}
}
