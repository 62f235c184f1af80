/*
 * Serves images for the live HTML preview. download takes the requested path, keeps only its file
 * name, and looks that name up in the images folder inside the current user's live preview folder.
 * The preview folder comes from the app resources temp provider for the user's temp directory, so
 * the image must already have been written there. The returned holder leaves both the file and its
 * folder in place after the download.
 */
package org.brarimex.editor.preview.ms.html;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.webserver.services.FileDownloadService;
import org.brarimex.editor.webserver.services.FileDownloadServiceException;
import org.brarimex.editor.webserver.services.FileHolder;

public class LiveHtmlImageFileDownloadService implements FileDownloadService {

	private AppResourcesService _appResourcesService;

	@Override
	public FileHolder download(Object object) throws FileDownloadServiceException {

		// The parameter must be a LiveHtmlImageFileDownloadParameters, as getParameterClass
		// reports; any other type fails the cast.
		final String imageFilePath = ((LiveHtmlImageFileDownloadParameters) object).getPath();

		final File previewDir;
		try {
			final UserContext context = ContextHolder.getContext();
			final String tempUserDirName = context.getTempUserDir();

			previewDir = getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDirName,
					LiveHtmlConstants.PREVIEW_FOLDER_NAME);
		} catch (final IOException e) {
			throw new FileDownloadServiceException("Cannot find image", e);
		}

		// Only the last path element is used, so "x/y/img1.png" resolves to img1.png in the
		// preview images folder whatever directories were given.
		final String imageFileName = FilenameUtils.getName(imageFilePath);
		final File imageFolder = new File(previewDir, LiveHtmlConstants.PREVIEW_IMAGES_FOLDER_NAME);
		final File imageFile = new File(imageFolder, imageFileName);

		// A name with no matching file fails, and the message carries the path as requested, not
		// the resolved one.
		if (!imageFile.exists()) {
			throw new FileDownloadServiceException(String.format("Bad image file location [%s]", imageFilePath));
		}

		final boolean deleteFileAfterUse = false;
		final boolean deleteParentDir = false;

		return new FileHolder(imageFile, deleteFileAfterUse, deleteParentDir);
	}

	@Override
	public Class<?> getParameterClass() {
		return LiveHtmlImageFileDownloadParameters.class;
	}

	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void removeAppResourcesService(AppResourcesService service) {
		// Unbinds only when the removed service is the one currently bound.
		if (service.equals(getAppResourcesService())) {
			setAppResourcesService(null);
		}
	}

	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

}
