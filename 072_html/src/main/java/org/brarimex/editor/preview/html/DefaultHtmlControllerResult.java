/*
 * Pairs the HTML stream with the file it reads, so DefaultHtmlController.complete can close the
 * stream and then delete that file.
 */
package org.brarimex.editor.preview.html;

import java.io.File;
import java.io.InputStream;

import org.brarimex.editor.webserver.services.HtmlControllerResult;

public class DefaultHtmlControllerResult extends HtmlControllerResult {
	
	private final File _file;
	

	public DefaultHtmlControllerResult(InputStream htmlStream, File file) {
		super(htmlStream);
		
		_file = file;
	}

	public File getFile() {
		return _file;
	}

}
