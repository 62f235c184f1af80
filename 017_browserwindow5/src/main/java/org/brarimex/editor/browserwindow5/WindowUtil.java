/*
 * Appends a demo marker to window titles when the license check reports a demo license.
 */
package org.brarimex.editor.browserwindow5;

import org.brarimex.editor.workbench.mlr.LicenseType;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WindowUtil {

	/**
	 * Defaults to true, so if the license check throws, titles still get the marker.
	 */
	private static boolean demoMode = true;

	private static final Logger LOG = LoggerFactory.getLogger(WindowUtil.class);

	static {
		// Runs once at class load; the result stays cached for the class's lifetime.
		try {
			demoMode = MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO);
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}

	}

	private WindowUtil() {
		throw new IllegalStateException("Utility class"); //$NON-NLS-1$
	}

	/**
	 * In demo mode "Editor" becomes "Editor - [" plus the demo license name plus "]"; a null title
	 * becomes "null - [...]" there and returns null otherwise.
	 */
	public static String createTitle(String title) {
		if (demoMode) {
			title += " - [" + LicenseType.DEMO.getLicenseName() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		return title;
	}

}
