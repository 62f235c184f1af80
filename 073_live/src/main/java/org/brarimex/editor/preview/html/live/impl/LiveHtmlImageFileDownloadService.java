/*
 * Locates an image made for the live HTML preview and hands it to the web server's download
 * mechanism. The requested path is cut down to its file name. That name is looked up in a fixed
 * images folder inside the directory returned by createTempDir for the current user's temp
 * directory name. The resources service is set and cleared through the add and remove methods, and
 * every read or write of it holds the object lock.
 */
package org.brarimex.editor.preview.html.live.impl;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.preview.html.live.ms.LiveHtmlImageFileDownloadParameters;
import org.brarimex.editor.webserver.services.FileDownloadService;
import org.brarimex.editor.webserver.services.FileDownloadServiceException;
import org.brarimex.editor.webserver.services.FileHolder;

public class LiveHtmlImageFileDownloadService implements FileDownloadService {

	@Override
	public FileHolder download(Object parameter) throws FileDownloadServiceException {
		String imageFileName;
		String imageFilePath;
		File previewDir;
		File imageFolder;
		File imageFile;

		imageFilePath = ((LiveHtmlImageFileDownloadParameters) parameter).getPath();

		try {
			UserContext context = ContextHolder.getContext();
			String tempUserDirName = context.getTempUserDir();

			previewDir = getAppResourcesService().getTempResourcesProvider().createTempDir(tempUserDirName,
					"liveMSHtmlPreview");
		} catch (IOException e) {
			throw new FileDownloadServiceException("Cannot find image", e);
		}
		// Any directory part of the requested path is dropped, so both "x/pic.png" and "pic.png"
		// resolve to pic.png in the images folder.
		imageFileName = FilenameUtils.getName(imageFilePath);
		imageFolder = new File(previewDir, "imagesForMSHtmlPreview");
		imageFile = new File(imageFolder, imageFileName);
		if (!imageFile.exists()) {
			throw new FileDownloadServiceException(String.format("Bad image file location [%s]", imageFilePath));
		}

		// The holder is told to keep both the file and its folder, so the same image can be served
		// again on a later request.
		boolean deleteFileAfterUse = false;
		boolean deleteParentDir = false;
		return new FileHolder(imageFile, deleteFileAfterUse, deleteParentDir);
	}

	@Override
	public Class<?> getParameterClass() {
		return LiveHtmlImageFileDownloadParameters.class;
	}

	private synchronized AppResourcesService getAppResourcesService() {
		return _appResourcesService;
	}

	private synchronized void setAppResourcesService(AppResourcesService appResourcesService) {
		_appResourcesService = appResourcesService;
	}

	protected void addAppResourcesService(AppResourcesService service) {
		setAppResourcesService(service);
	}

	protected void removeAppResourcesService(AppResourcesService service) {
		if (service.equals(getAppResourcesService())) {
			setAppResourcesService(null);
		}
	}

	private AppResourcesService _appResourcesService;

}
