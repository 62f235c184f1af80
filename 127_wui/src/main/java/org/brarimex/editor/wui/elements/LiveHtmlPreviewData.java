/*
 * Immutable holder of a ticket id and a start and end page ordinal for one live HTML preview; the
 * values are stored as given, nulls included.
 */
package org.brarimex.editor.wui.elements;

public class LiveHtmlPreviewData {

	private final Integer _pageEndOrdinal;

	private final Integer _pageStartOrdinal;

	private final String _ticketId;

	public LiveHtmlPreviewData( String ticketId, Integer pageStartOrdinal, Integer pageEndOrdinal ) {
		_ticketId = ticketId;
		_pageStartOrdinal = pageStartOrdinal;
		_pageEndOrdinal = pageEndOrdinal;
	}

	public Integer getPageEndOrdinal() {
		return _pageEndOrdinal;
	}

	public Integer getPageStartOrdinal() {
		return _pageStartOrdinal;
	}

	public String getTicketId() {
		return _ticketId;
	}
}
