// Stand-in for the maker's Markdown filter library (filters3): thrown by a preview callback to stop
// the preview.
package org.brarimex.filters3.markdown.htmlpreview;

public class HtmlPreviewAbortException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
