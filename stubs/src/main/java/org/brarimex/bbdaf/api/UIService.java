// Stand-in for the maker's native browser-window framework (bbdaf): the window system service
// (registered by OSGI-INF/UIService.xml). It hands out the window and dialog supervisors and runs
// the main loop, which blocks until endLoop is called.
package org.brarimex.bbdaf.api;

import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UIService {

	private static final Logger LOG = LoggerFactory.getLogger(UIService.class);

	private final BrowserWindowSupervisor _browserWindowSupervisor = new BrowserWindowSupervisor();

	private final CountDownLatch _loopEnd = new CountDownLatch(1);

	private final NativeDialogSupervisor _nativeDialogSupervisor = new NativeDialogSupervisor();

	public void endLoop() {
		LOG.info("Main loop stopping");
		_loopEnd.countDown();
	}

	public BrowserWindowSupervisor getBrowserWindowSupervisor() {
		return _browserWindowSupervisor;
	}

	public NativeDialogSupervisor getNativeDialogSupervisor() {
		return _nativeDialogSupervisor;
	}

	public void initialize() {
		LOG.info("UI system ready (no native windows)");
	}

	/**
	 * Runs onStarted once the loop runs, then blocks until endLoop.
	 */
	public void startLoop(Runnable onStarted) {
		LOG.info("Main loop started");
		onStarted.run();
		try {
			_loopEnd.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		LOG.info("Main loop ended");
	}
}
