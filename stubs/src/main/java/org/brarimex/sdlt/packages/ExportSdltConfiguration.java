// Stand-in for the maker's library for SDL project packages (sdlt): what goes into a return package
// and where it is written.
package org.brarimex.sdlt.packages;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.sdlt.packages.items.FileDescription;

public class ExportSdltConfiguration {

	private String _exportSdlProjectLocationPath;

	private List<FileDescription> _files = new ArrayList<>();

	private String _originalSdlProjectFilePath;

	private String _sourceLocale;

	private List<String> _targetLocales = new ArrayList<>();

	private String _temporaryExportSdlProjectLocationPath;

	private String _username;

	/** The return package's path without its extension. */
	public String getExportSdlProjectLocationPath() {
		return _exportSdlProjectLocationPath;
	}

	public List<FileDescription> getFiles() {
		return _files;
	}

	/** The project package the project was imported from. */
	public String getOriginalSdlProjectFilePath() {
		return _originalSdlProjectFilePath;
	}

	public String getSourceLocale() {
		return _sourceLocale;
	}

	public List<String> getTargetLocales() {
		return _targetLocales;
	}

	/** The folder holding the translated files, one folder per target locale. */
	public String getTemporaryExportSdlProjectLocationPath() {
		return _temporaryExportSdlProjectLocationPath;
	}

	public String getUsername() {
		return _username;
	}

	public void setExportSdlProjectLocationPath(String exportSdlProjectLocationPath) {
		_exportSdlProjectLocationPath = exportSdlProjectLocationPath;
	}

	public void setFiles(List<FileDescription> files) {
		_files = files;
	}

	public void setOriginalSdlProjectFilePath(String originalSdlProjectFilePath) {
		_originalSdlProjectFilePath = originalSdlProjectFilePath;
	}

	public void setSourceLocale(String sourceLocale) {
		_sourceLocale = sourceLocale;
	}

	public void setTargetLocales(List<String> targetLocales) {
		_targetLocales = targetLocales;
	}

	public void setTemporaryExportSdlProjectLocationPath(String temporaryExportSdlProjectLocationPath) {
		_temporaryExportSdlProjectLocationPath = temporaryExportSdlProjectLocationPath;
	}

	public void setUsername(String username) {
		_username = username;
	}
}
