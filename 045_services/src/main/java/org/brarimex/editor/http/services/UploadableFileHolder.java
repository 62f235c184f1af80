/*
 * Pairs a File with a parameter name and with a file name that may differ from the file's own.
 */
package org.brarimex.editor.http.services;

import java.io.File;

public class UploadableFileHolder {

	private File _file;

	private String _forcedFileName;

	private String _parameterName;

	/**
	 * The forced name defaults to file.getName(), so a null file throws NullPointerException here.
	 */
	public UploadableFileHolder(String parameterName, File file) {
		_file = file;
		_forcedFileName = file.getName();
		_parameterName = parameterName;
	}

	/**
	 * Stores all three values without checks, so nulls are accepted.
	 */
	public UploadableFileHolder(String parameterName, String forcedFileName, File file) {
		_parameterName = parameterName;
		_forcedFileName = forcedFileName;
		_file = file;
	}

	public File getFile() {
		return _file;
	}

	public String getForcedFileName() {
		return _forcedFileName;
	}

	public String getParameterName() {
		return _parameterName;
	}

}
