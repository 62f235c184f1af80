// Stand-in for the maker's native browser-window framework (bbdaf): calls from the browser inside a
// window.
package org.brarimex.bbdaf.api;

public interface BrowserListener {

	/** A request of the window's internal protocol. */
	interface ServerRequest {
	}

	/** The answer to a request of the window's internal protocol. */
	interface ServerResponse {
	}

	void doGet(ServerRequest req, ServerResponse resp);

	void doPost(ServerRequest req, ServerResponse resp);

	void instanceCreated(String debugUrl);

	boolean isInternalProtocolEnabled();
}
