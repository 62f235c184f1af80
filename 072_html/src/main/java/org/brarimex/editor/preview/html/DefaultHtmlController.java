/*
 * Serves a stored file as an HTML stream and removes the file afterwards. load resolves the file
 * id from a DefaultHtmlControllerParameter through the bound SafeFileReferencesKeeperService,
 * opens the file, and returns both the stream and the File in a DefaultHtmlControllerResult.
 * complete must then be called with that same result once the stream has been read: it closes the
 * stream and then deletes the file. The keeper service reference is bound and unbound through the
 * declarative-service methods and is read under the instance lock.
 */
package org.brarimex.editor.preview.html;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperService;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.brarimex.editor.webserver.services.HtmlControllerParameter;
import org.brarimex.editor.webserver.services.HtmlControllerResult;
import org.brarimex.editor.webserver.services.HtmlControllerService;
import org.brarimex.editor.webserver.services.HtmlControllerServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultHtmlController implements HtmlControllerService {

	// ///////////////
	// Constants //
	// ///////////////

	private static final Logger LOG = LoggerFactory.getLogger(DefaultHtmlController.class);

	// ////////////////////////
	// Protected constants //
	// ////////////////////////


	protected static final String CANT_DELETE_FILE = "Can't delete file ";
	
	protected static final String FILE_NOT_FOUND = "File not found.";

	/**
	 * Filled in by activate with the command id it rejected.
	 */
	protected static final String WRONG_COMMAND_ID = "Wrong command id: %s";

	// ////////////////////
	// Private fields //
	// ////////////////////


	private SafeFileReferencesKeeperService _safeFileRefKeeperService;

	// ///////////////
	// Api methods //
	// ////////////////

	@Override
	public void complete(HtmlControllerResult result) {
		// The cast assumes the result came from load, so any other HtmlControllerResult subtype
		// throws ClassCastException.
		DefaultHtmlControllerResult browserLoadHtmlResult = (DefaultHtmlControllerResult) result;
		try {

			// The stream is closed first so the file is no longer held open when it is deleted; if
			// closing fails, the exception is rethrown and the file is left in place.
			browserLoadHtmlResult.getHtmlStream().close();

		} catch (IOException e) {
			throw new HtmlControllerServiceException(e.getMessage(), e);
		}

		File file = browserLoadHtmlResult.getFile();
		// A result without a file only has its stream closed.
		if (file != null) {
			String filePath = file.getAbsolutePath();
			// A failed delete is logged with the full path, but the thrown exception carries only
			// the constant text.
			if (!FileUtils.deleteFile(filePath)) {
				LOG.error(CANT_DELETE_FILE + "{}", filePath);
				throw new HtmlControllerServiceException(CANT_DELETE_FILE);
			}
		}		
		
	}

	/**
	 * load casts its argument to this class.
	 */
	public Class<? extends HtmlControllerParameter> getParameterClass() {
		return DefaultHtmlControllerParameter.class;
	}

	@Override
	public HtmlControllerResult load(Object parameter) throws HtmlControllerServiceException {

		DefaultHtmlControllerParameter param = (DefaultHtmlControllerParameter) parameter;

		File file;
		InputStream htmlStream;
		try {
			SafeFileReferencesKeeperService keeperService = getSafeFileReferencesKeeperService();
			FileHolder fileholder = keeperService.provideFileHolder(param.getFileId());
			file = fileholder.getFile();
			// The stream is left open for the caller, and complete is what closes it.
			htmlStream = new FileInputStream(file);
		} catch (SafeFileReferencesKeeperServiceException e) {
			LOG.error(e.getMessage(), e);
			throw new HtmlControllerServiceException(e.getMessage(), e);
		} catch (FileNotFoundException e) {
			LOG.error(e.getMessage(), e);
			// A missing file is reported with the fixed FILE_NOT_FOUND text, and the original
			// exception is kept as the cause.
			throw new HtmlControllerServiceException(FILE_NOT_FOUND, e);
		}

		return new DefaultHtmlControllerResult(htmlStream, file);	
		
	}

	// /////////////////////////////
	// Service-related methods //
	// /////////////////////////////

	private synchronized SafeFileReferencesKeeperService getSafeFileReferencesKeeperService() {
		return _safeFileRefKeeperService;
	}

	/**
	 * Synchronized like the getter, so a binding set on another thread is seen by load.
	 */
	private synchronized void setSafeFileReferencesKeeperService(SafeFileReferencesKeeperService safeFileRefKeeperService) {
		_safeFileRefKeeperService = safeFileRefKeeperService;
	}

	// ///////////////////////
	// Declarative service //
	// ///////////////////////

	protected void activate(Map<String, Object> map) {
		String commandId = (String) map.get("commandId");
		// The literal is on the left, so a missing (null) commandId fails the check instead of
		// throwing NullPointerException.
		if (!"defaultHtmlController".equals(commandId)) {
			throw new HtmlControllerServiceException(String.format(WRONG_COMMAND_ID, commandId));
		}
	}

	protected void addSafeFileReferencesKeeperService(SafeFileReferencesKeeperService service) {
		setSafeFileReferencesKeeperService(service);
	}

	protected void removeSafeFileReferencesKeeperService(SafeFileReferencesKeeperService service) {
		// The reference is cleared only when the departing service is the one held, so removing
		// another instance leaves the current binding intact.
		if (service.equals(getSafeFileReferencesKeeperService())) {
			setSafeFileReferencesKeeperService(null);
		}
	}

}
