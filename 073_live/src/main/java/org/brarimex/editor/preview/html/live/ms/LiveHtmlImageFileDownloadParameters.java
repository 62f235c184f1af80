/*
 * Holds a single path value for an image file download request.
 */
package org.brarimex.editor.preview.html.live.ms;

public class LiveHtmlImageFileDownloadParameters {
	private String _path;

	public String getPath() {
		return _path;
	}

	public void setPath(String path) {
		this._path = path;
	}
}
