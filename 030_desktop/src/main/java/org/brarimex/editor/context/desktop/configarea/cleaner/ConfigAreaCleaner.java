/*
 * Deletes configuration areas left by other application versions. cleanConfigArea compares the
 * running configuration location with the path saved in the general preferences. With no saved
 * path, it scans sibling folders whose names look like versions. With a saved path, it deletes
 * that saved area if its version differs. For each area it removes the known files listed in
 * CleanerOperation and then tries to delete the folder. It then stores the current location back
 * into the preferences.
 */
package org.brarimex.editor.context.desktop.configarea.cleaner;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.osgi.OSGiUtils;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigAreaCleaner {

	/**
	 * The regular expression defined versions format in folders name in 
	 * configuration location.
	 */
	public final static String CONFIG_AREA_FOLDER_NAME_REGEX = "\\d+\\.\\d+\\.\\d+(((\\.)|(-)|(_))((RC)|(M))\\d)?+(((\\.)|(-))SNAPSHOT)?+((_x86)|(_x64))?";
	
	/**
	 * The suffix used in name of configuration folder which defines 32 bit 
	 * operation system architecture.
	 */
	public final static String X_86_SUFFIX = "_x86";
	
	/**
	 * The suffix used in name of configuration folder which defines 64 bit 
	 * operation system architecture.
	 */
	public final static String X_64_SUFFIX = "_x64";
	
	private static final Logger LOG = LoggerFactory.getLogger(ConfigAreaCleaner.class);

	/**
	 * The holder must contain a GeneralPreferencesConfigurationItem; its saved path is read here
	 * and rewritten at the end.
	 */
	public void cleanConfigArea(UpdatableConfigurationItemHolder currentApplicationItemHolder) {
		String configurationLocation = getConfigurationLocation();
		if (StringUtils.isEmpty(configurationLocation)) {
			LOG.error("Cannot find valid configLocation to clean.");
			return;
		}

		// The location is a URI string, so only its path part is turned into a folder.
		URI uriConfigLocation = URI.create(configurationLocation);
		File configurationFolder = new File(uriConfigLocation.getPath());

		if (configurationFolder.isDirectory()) {
			GeneralPreferencesConfigurationItem generalPreferencesItem = currentApplicationItemHolder.getProjectConfigurationItem
					(GeneralPreferencesConfigurationItem.class);
			String savedConfigAreaPath = generalPreferencesItem.getConfigAreaPath();

			boolean updateLocation = false;
			// No saved path: every sibling version folder whose version differs is cleaned.
			if (StringUtils.isEmpty(savedConfigAreaPath)) {
				cleanOldConfigAreas(configurationFolder);
				updateLocation = true;
			} else {
				File savedConfigAreaFolder = new File(URI.create(savedConfigAreaPath).getPath());
				// The result is three-valued: TRUE for the same version, FALSE for a different
				// version, null when either folder is missing or the check failed.
				Boolean sameVersionConfigAreaFile = isSameVersionConfigAreaFile(savedConfigAreaFolder, configurationFolder);
				if (Boolean.FALSE.equals(sameVersionConfigAreaFile)) {
					cleanConfigArea(savedConfigAreaFolder);
					updateLocation = true;
				} else if (sameVersionConfigAreaFile == null) {
					// one of the folders doesn't exist, nothing to clean but the location is still updated
					updateLocation = true;
				}
			}

			// When the saved area has the same version, the saved path is left unchanged.
			if (updateLocation) {
				generalPreferencesItem.setConfigAreaPath(configurationLocation);
				currentApplicationItemHolder.updateProjectConfigurationItem(generalPreferencesItem);
			}
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("Skipping config-area clean. Configuration location is bad: {}",
					configurationFolder.getAbsolutePath());
		}
	}

	/**
	 * Known files go first because the folder's plain delete fails, and only gets logged, if
	 * anything is left inside.
	 */
	private void cleanConfigArea(File configAreaFolder) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Started cleaning old config-area: {}", configAreaFolder.getAbsolutePath());
		}
		cleanKnownFilesInConfigArea(configAreaFolder);

		boolean forceDelete = false;
		deleteFile(configAreaFolder, forceDelete);

		if (LOG.isInfoEnabled()) {
			LOG.info("Finished cleaning old config-area: {}", configAreaFolder.getAbsolutePath());
		}
	}

	private void cleanKnownFilesInConfigArea(File rootFile) {
		for (CleanerOperation cleanupOperation : CleanerOperation.CLEANER_OPERATION_SEQUENCE) {
			File parentFile = new File(rootFile, cleanupOperation.getRelativeParentPath());
			if (parentFile.isDirectory()) {
				// String.matches needs the whole name to match, not just a part of it.
				File[] filesToDelete = parentFile.listFiles((dir, name) -> name.matches(cleanupOperation.getFilenamePattern()));
				// Files are deleted only if the count matches exactly or the step accepts any
				// count. For example, a step expecting 2 with 1 match deletes nothing.
				if (filesToDelete != null && ((filesToDelete.length == cleanupOperation.getNumberOfFiles()) ||
						cleanupOperation.getNumberOfFiles() == Integer.MAX_VALUE)) {
					for (File fileToDelete : filesToDelete) {
						deleteFile(fileToDelete, cleanupOperation.isForceDelete());
					}
				}
			} else {
				if (LOG.isWarnEnabled()) {
					LOG.warn("Relative path not found or is not directory: {}",
							cleanupOperation.getRelativeParentPath());
				}
			}
		}
	}

	/**
	 * Example: with current folder 1.2.3_x64, sibling 1.2.3_x86 compares equal after the suffix is
	 * stripped and is kept, while 1.2.2 compares unequal and is cleaned.
	 */
	private void cleanOldConfigAreas(File currentConfigurationFolder) {
		File parentFile = currentConfigurationFolder.getParentFile();
		File[] allConfigAreaFolders = parentFile
				.listFiles((dir, name) -> name.matches(CONFIG_AREA_FOLDER_NAME_REGEX));

		if (allConfigAreaFolders != null) {
			for (File configAreaFolder : allConfigAreaFolders) {
				Boolean isCurrentConfigArea = isSameVersionConfigAreaFile(configAreaFolder, currentConfigurationFolder);
				if (Boolean.FALSE.equals(isCurrentConfigArea)) {
					cleanConfigArea(configAreaFolder);
				}
			}
		}
	}

	/**
	 * Failures are only logged at info level, so one undeletable file does not stop the remaining
	 * steps.
	 */
	private void deleteFile(File fileToDelete, boolean forceDelete) {
		try {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Deleting file: {}", fileToDelete.getAbsolutePath());
			}
			if(forceDelete) {
				FileUtils.forceDelete(fileToDelete);
			}
			else {
				Files.delete(fileToDelete.toPath());
			}
		} catch (Exception e) {
			if (LOG.isInfoEnabled()) {
				LOG.info(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Only the folder's last name part is compared, so two areas in different parents can still
	 * count as the same version.
	 */
	private String excludeOsArchitectureTypeSuffix(Path path) {
		String fileName = path.getFileName().toString();
		String result = fileName;
		if (fileName.endsWith(X_86_SUFFIX)) {
			result = excludeOsArchitectureTypeSuffixFromFileName(fileName, X_86_SUFFIX);
		} else if (fileName.endsWith(X_64_SUFFIX)) {
			result = excludeOsArchitectureTypeSuffixFromFileName(fileName, X_64_SUFFIX);
		}
		return result;
	}
	
	private String excludeOsArchitectureTypeSuffixFromFileName(String fileName, String suffix) {
		String result = fileName;
		// The caller has already checked endsWith, so the last occurrence is the trailing suffix.
		int index = fileName.lastIndexOf(suffix);
		if (index > -1) {
			result = fileName.substring(0, index);
		}
		return result;
	}
	
	private Boolean isSameVersionConfigAreaFile(File file, File file2) {
		Boolean result = null;
		try {
			if (file.exists() && file2.exists()) {
				String version1 = excludeOsArchitectureTypeSuffix(file.toPath());
				String version2 = excludeOsArchitectureTypeSuffix(file2.toPath());
				
				result = version1.equals(version2);
			}
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Protected so the location source can be replaced in a subclass.
	 */
	protected String getConfigurationLocation() {
		return OSGiUtils.getConfigurationLocation();
	}
}
