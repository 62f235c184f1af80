// Stand-in for the maker's native browser-window framework (bbdaf): the native dialogs and the
// splash screen. Nobody sits at them: a file dialog answers with the paths in the system property
// "bbdaf.dialog.paths" (separated by File.pathSeparator; no answer when unset), a message dialog is
// closed unanswered, the port dialog keeps the port it offers.
package org.brarimex.bbdaf.api;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeDialogSupervisor {

	public static final String DIALOG_PATHS_PROPERTY = "bbdaf.dialog.paths";

	private static final Logger LOG = LoggerFactory.getLogger(NativeDialogSupervisor.class);

	private final Map<WindowId, String> _splashScreens = new ConcurrentHashMap<>();

	public void closeSplashscreen(WindowId splashId) {
		if (splashId != null && _splashScreens.remove(splashId) != null) {
			LOG.info("Splash screen closed");
		}
	}

	public void configureDialogs(Map<String, String> configuration) {
		LOG.debug("Dialog configuration: {}", configuration);
	}

	public WindowId createSplashscreen(SplashScreenConfiguration configuration) {
		WindowId splashId = new WindowId();
		_splashScreens.put(splashId, String.valueOf(configuration.getTitle()));
		LOG.info("Splash screen: {}", configuration.getTitle());
		return splashId;
	}

	/** The fonts the JVM's graphics environment knows; none without one. */
	public List<String> getAvailableFonts() {
		List<String> fonts = new ArrayList<>();
		try {
			for (String name : java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getAvailableFontFamilyNames()) {
				fonts.add(name);
			}
		} catch (Throwable e) { // NOSONAR no fonts without a graphics environment
			LOG.debug("No fonts: {}", e.toString());
		}
		return fonts;
	}

	public int offerPortChanging(PortChangingDialogConfiguration configuration) {
		LOG.info("Port dialog {}", configuration);
		return configuration.getPort();
	}

	/** Returns the chosen button: none, the dialog is closed. */
	public String openMessageDialog(OpenMessageDialogConfiguration configuration) {
		LOG.info("Message dialog {}", configuration);
		return null;
	}

	public Collection<File> openMultiFileDialog(WindowId owner, OpenMultiFileConfiguration configuration) {
		List<File> files = answer(configuration);
		return files.isEmpty() ? null : files;
	}

	public File openSingleDirectoryDialog(WindowId owner, OpenSingleDirectoryConfiguration configuration) {
		return first(answer(configuration));
	}

	public File openSingleFileDialog(WindowId owner, OpenSingleFileConfiguration configuration) {
		return first(answer(configuration));
	}

	public File saveSingleFileDialog(WindowId owner, SaveSingleFileConfiguration configuration) {
		return first(answer(configuration));
	}

	public void updateSplashcreen(WindowId splashId, String text) {
		if (splashId != null && _splashScreens.containsKey(splashId)) {
			LOG.info("Splash screen: {}", text);
		}
	}

	private List<File> answer(FileDialogConfiguration configuration) {
		List<File> files = new ArrayList<>();
		String paths = System.getProperty(DIALOG_PATHS_PROPERTY);
		if (paths != null) {
			for (String path : paths.split(File.pathSeparator)) {
				if (!path.isEmpty()) {
					files.add(new File(path));
				}
			}
		}
		LOG.info("File dialog {} answered {}", configuration, files);
		return files;
	}

	private File first(List<File> files) {
		return files.isEmpty() ? null : files.get(0);
	}
}
