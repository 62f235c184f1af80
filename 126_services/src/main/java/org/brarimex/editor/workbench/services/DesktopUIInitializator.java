/*
 * Contract for setting up a desktop UI and running its main loop.
 */
package org.brarimex.editor.workbench.services;

import java.util.function.Function;

public interface DesktopUIInitializator {

	void init();

	void mainLoopStart(Function<Void, Void> quitHandler);

	void mainLoopStop();
}
