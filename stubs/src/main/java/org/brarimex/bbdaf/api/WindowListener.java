// Stand-in for the maker's native browser-window framework (bbdaf): window events handed to the
// application.
package org.brarimex.bbdaf.api;

import java.io.File;
import java.util.List;

public interface WindowListener {

	/** Returns whether the window may close at once. */
	boolean closingWindow();

	void filesDragDetected();

	void filesDropped(List<File> files, String id);

	void windowCreated(BrowserWindowInfo windowInfo);

	void windowDestoyed(WindowId windowId);
}
