package org.brarimex.editor.http.services;

import java.io.InputStream;

/**
 *<p> {@link UploadableInputStreamHolder} </p>
 *<p>The {@link UploadableInputStreamHolder} stores {@link InputStream} and respective parameter name to use it within
 *    multipart post to organize using correct name of stream. (Specially valuable when streams have differnt names)
 * </p>
 */

public class UploadableInputStreamHolder {

	/**
	 * The holder does not close this stream; ownership stays with whoever created it.
	 */
	private InputStream _inputStream;

	private String _parameterName;

	public UploadableInputStreamHolder(String parameterName, InputStream inputStream) {
		_inputStream = inputStream;
		_parameterName = parameterName;
	}

	public InputStream getInputStream() {
		return _inputStream;
	}

	public String getParameterName() {
		return _parameterName;
	}

}
