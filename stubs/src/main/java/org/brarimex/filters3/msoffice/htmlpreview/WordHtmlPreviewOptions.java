// Stand-in for the maker's MS Office filter library (filters3): how a Word preview is written. The
// preview shows text only, so no images are written to the images folder.
package org.brarimex.filters3.msoffice.htmlpreview;

public class WordHtmlPreviewOptions {

	private boolean _exportHiddenSegmentsUrls;

	private String _imagesFolder;

	private String _imagesFolderAlias;

	/** Whether hidden segments get links too. */
	public boolean isExportHiddenSegmentsUrls() {
		return _exportHiddenSegmentsUrls;
	}

	public void setExportHiddentSegmentsUrls(boolean exportHiddenSegmentsUrls) {
		_exportHiddenSegmentsUrls = exportHiddenSegmentsUrls;
	}

	public void setImagesFolder(String imagesFolder) {
		_imagesFolder = imagesFolder;
	}

	public void setImagesFolderAlias(String imagesFolderAlias) {
		_imagesFolderAlias = imagesFolderAlias;
	}
}
