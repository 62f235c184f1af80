// Stand-in for the maker's MS Office filter library (filters3): thrown by a preview callback to
// stop the preview.
package org.brarimex.filters3.msoffice.htmlpreview;

public class HtmlPreviewAbortException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
