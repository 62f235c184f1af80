// Stand-in for the maker's MS Office filter library (filters3): the document cannot be previewed.
package org.brarimex.filters3.msoffice.htmlpreview;

public class HtmlPreviewUnsupportedException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
