/*
 * Converts translation-memory settings between a project's TmProjectConfigurationItem and the
 * TmExchangeableItem stored in an exchanged project, in both directions. Export walks the
 * project's TM ids, skips TMs with an invalid path, and turns each descriptor into a
 * TmDescription; a local TM also gets its directory attached as a StorableFile under the archive
 * path. Import checks its inputs, then handles each description in turn. For a local TM it picks
 * an extraction directory and records it in the caller's extractionMap. It applies the optional
 * overrider, converts the description to a descriptor, opens it through TmService and adds it to
 * the project if not already there. Both public static methods delegate to one shared helper
 * instance.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import static java.lang.Boolean.TRUE;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.project.exportimport.services.ProjectExchanger;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.editor.project.exportimport.services.TmConnectionDataOverrider;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.WfaTmConnectionDescriptor;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;
import org.brarimex.foundation3.exchangeproject.items.TmDescription;
import org.brarimex.foundation3.exchangeproject.items.TmExchangeableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmExchanger extends ProjectExchanger {

	/**
	 * Has no fields, so the single shared instance keeps no state between calls.
	 */
	private static class TmExchangerHelper {

		/**
		 * Only the four arguments needed for extraction are checked; the overrider may be null and
		 * is tested where it is used. baseTmDirectory must already exist because local TMs get
		 * subdirectories created inside it.
		 */
		private void checkParam(final TmExchangeableItem tmExchangeableItem,
				final TmProjectConfigurationItem tmProjectItem,
				final File baseTmDirectory,
				final Map<String, File> extractionMap)
				throws ProjectExchangerException {
			if (tmExchangeableItem == null || tmProjectItem == null
					|| baseTmDirectory == null || extractionMap == null) {
				throw new ProjectExchangerException("Null parameter(s)");
			}
			if (baseTmDirectory.exists() == false) {
				throw new ProjectExchangerException(
						"Non existing baseTmDirectory");
			}
		}

		/**
		 * Picks a TmService factory by matching the type string case-insensitively against four
		 * values; any other type is logged and yields null. Every descriptor is built with
		 * selected set to true.
		 */
		private TmConnectionDescriptor convertDescription(
				final TmService tmService, final TmDescription tmDescription,
				final boolean mandatoryRemoteUrlObfuscation) {
			TmConnectionDescriptor connectionDescriptor = null;
			/*
			 * Getting various descriptor fields
			 */
			String foundationTmTypeString = tmDescription.getTmType();
			String name = tmDescription.getTmName();
			String url = tmDescription.getUrl();
			Locale sourceLocale = tmDescription.getSourceLanguage();
			Locale targetLocale = tmDescription.getTargetLanguage();
			boolean readOnly = tmDescription.isReadOnly();
			boolean selected = true;
			// Comparing with TRUE treats a null Boolean as false instead of unboxing it.
			Boolean primary = (TRUE == tmDescription.getPrimary()) ? true
					: false;
			boolean obfuscate = mandatoryRemoteUrlObfuscation
					|| (TRUE == tmDescription.getObfuscateUrl()) ? true : false;

			if ("local".equalsIgnoreCase(foundationTmTypeString)) {
				connectionDescriptor = tmService.createLocalTmDescriptor(url,
						name, sourceLocale, targetLocale, readOnly, selected,
						primary);
			} else if ("http".equalsIgnoreCase(foundationTmTypeString)) {
				// The exchanged description carries no cleanup password, so none is passed.
				String cleanupPassword = null;
				connectionDescriptor = tmService.createHttpTmDescriptor(url,
						name, sourceLocale, targetLocale, readOnly, selected,
						primary, cleanupPassword, obfuscate);
			} else if ("gltm".equalsIgnoreCase(foundationTmTypeString)) {
				String cleanupPassword = null;
				// Only the gltm type reads the encrypted-connection flag from the description.
				boolean encryptConnection = tmDescription
						.isEncryptedConnection();
				connectionDescriptor = tmService.createGlTmDescriptor(url, name,
						sourceLocale, targetLocale, readOnly, selected, primary,
						encryptConnection, cleanupPassword,
						obfuscate);
			} else if ("wfa".equalsIgnoreCase(foundationTmTypeString)) {
				connectionDescriptor = tmService.createWfaTmDescriptor(url,
						name, sourceLocale, targetLocale, readOnly, selected,
						primary);
			} else {
				LOG.error("{}: unknown TM type",
						tmDescription.getClass().getName());
			}

			return connectionDescriptor;
		}

		/**
		 * For a local TM the description's URL is rewritten before conversion, because
		 * convertDescription reads getUrl to build the descriptor. Other types keep the URL they
		 * were exported with, unless the overrider changes it.
		 */
		private TmConnectionDescriptor createTmConnectionDescriptor(
				final TmDescription exchangedTmConfiguration,
				final File baseTmDirectory,
				final Map<String, File> extractionMap,
				final TmConnectionDataOverrider tmConnectionDataOverrider,
				final TmService tmService,
				final boolean mandatoryRemoteUrlObfuscation,
				final TmOptionsConfigurationItem tmOptionsItem)
				throws ProjectExchangerException {
			String foundationTmTypeString = exchangedTmConfiguration.getTmType();

			if ("local".equalsIgnoreCase(foundationTmTypeString)) {
				/* Replace forbidden characters in path parameter name */
				String tmName = ReplaceForbiddenCharsUtils
						.replaceForbiddenChars(
								exchangedTmConfiguration.getTmName());
				// The TM name is sanitised before it is used as a directory name. For example, a
				// base of /tmp/tms and a sanitised name Main give /tmp/tms/Main.
				File extractLocation = new File(baseTmDirectory, tmName);

				// TODO when should return value of mkdir be checked?
				extractLocation.mkdir();

				StorableFile storedTmDirectory = exchangedTmConfiguration
						.getTmDirectory();
				if (storedTmDirectory == null) {
					throw new ProjectExchangerException("Null tmDirectory");
				}
				exchangedTmConfiguration
						.setUrl(extractLocation.getAbsolutePath());
				// Maps the directory's archive entry path to the local directory, so whoever
				// unpacks the archive knows where to write the TM's files.
				extractionMap.put(storedTmDirectory.getArchivePath(),
						extractLocation);
			}

			// The overrider sees the description first, so any fields it changes are used by the
			// conversion below.
			if (tmConnectionDataOverrider != null) {
				tmConnectionDataOverrider.override(exchangedTmConfiguration);
			}

			TmConnectionDescriptor tmConnectionDescriptor = convertDescription(
					tmService, exchangedTmConfiguration,
					mandatoryRemoteUrlObfuscation);

			// It is called a second time on the built descriptor, which lets it adjust connection
			// data that exists only on the descriptor.
			if (tmConnectionDataOverrider != null) {
				tmConnectionDataOverrider.override(tmConnectionDescriptor);
			}

			try {
				ProcessMonitor monitor = null;
				// openDescriptor is called with a false flag and no monitor. Its return value
				// replaces the converted descriptor and is what the caller adds. Service failures
				// are rethrown wrapped as ProjectExchangerException.
				tmConnectionDescriptor = tmService.openDescriptor(
						tmConnectionDescriptor, false, monitor, tmOptionsItem);
			} catch (TmServiceException e) {
				throw new ProjectExchangerException(e);
			}

			return tmConnectionDescriptor;
		}

		/**
		 * Inverse of the type matching in convertDescription. A descriptor of any other class
		 * throws an unchecked IllegalArgumentException, which ends the whole export.
		 */
		private String getFoundationTmTypeString(
				final TmConnectionDescriptor tmDesc) {
			String tmDescription;

			if (tmDesc instanceof LocalTmConnectionDescriptor) {
				tmDescription = "local";
			} else if (tmDesc instanceof HttpTmConnectionDescriptor) {
				tmDescription = "http";
			} else if (tmDesc instanceof GlTmConnectionDescriptor) {
				tmDescription = "gltm";
			} else if (tmDesc instanceof WfaTmConnectionDescriptor) {
				tmDescription = "wfa";
			} else {
				throw new IllegalArgumentException(
						String.format("Invalid tmDescription "
								+ "for TmConnectionDescriptor %s.",
								tmDesc.getClass().getName()));
			}

			return tmDescription;
		}

		private List<TmDescription> provideTmDescriptionList(
				final TmExchangeableItem tmExchangeableItem) {
			List<TmDescription> tmExchangeableItemList = tmExchangeableItem
					.getTmList();
			// A missing list is treated as empty, so an item with no TMs imports nothing instead
			// of failing.
			if (tmExchangeableItemList == null) {
				tmExchangeableItemList = new ArrayList<>(0);
			}
			return tmExchangeableItemList;
		}

		protected TmExchangeableItem createExchangeableItem(
				final TmProjectConfigurationItem tmConfigurationItem,
				final String archivePath) {
			TmExchangeableItem tmExchangeableItem = new TmExchangeableItem();
			// A null configuration still yields an item, but its TM list is never set.
			if (tmConfigurationItem == null) {
				LOG.error("Null tmConfigurationItem");
				return tmExchangeableItem;
			}

			List<TmDescription> tmDescriptionList = new ArrayList<>();

			TmConnectionDescriptor tm;
			for (String key : tmConfigurationItem.getTmIds()) {
				tm = tmConfigurationItem.getTmConnectionDescriptorById(key);
				// TMs whose path is invalid are left out of the export entirely.
				if (tm.isInvalidPath() == false) {
					String foundTmType = getFoundationTmTypeString(tm);
					TmDescription tmDescription = new TmDescription(
							tm.getSourceLocale(), tm.getTargetLocale(),
							tm.getSymbolicName(), foundTmType, tm.isReadOnly());

					// The URL is copied for every type; for a local TM the directory itself is
					// also packaged below.
					tmDescription.setUrl(tm.getUrl());
					tmDescription.setPrimary(tm.isPrimary());

					if (tm instanceof LocalTmConnectionDescriptor) {
						LocalTmConnectionDescriptor localTmDescriptor = (LocalTmConnectionDescriptor) tm;
						// TODO should the path be set as absolute or relative
						// to the project?
						String tmLocation = localTmDescriptor.getUrl();
						File file = new File(tmLocation);
						// The entry path is archivePath plus the directory's last name component.
						// For example, archivePath tm and URL /data/tms/Main give tm/Main on a
						// system whose separator is a slash.
						StorableFile storable = new StorableFile(file,
								archivePath + File.separator + file.getName(),
								true);
						tmDescription.setTmDirectory(storable);
					} else if (tm instanceof HttpTmConnectionDescriptor) {
						HttpTmConnectionDescriptor httpTmDescriptor = (HttpTmConnectionDescriptor) tm;
						// wfa descriptors carry nothing beyond the common fields.
						tmDescription
								.setObfuscateUrl(
										httpTmDescriptor.isUseObfuscatedUrl());
					} else if (tm instanceof GlTmConnectionDescriptor) {
						GlTmConnectionDescriptor glTmConnectionDescriptor = (GlTmConnectionDescriptor) tm;
						tmDescription
								.setObfuscateUrl(glTmConnectionDescriptor
										.isUseObfuscatedUrl());
						tmDescription.setEncryptedConnection(
								glTmConnectionDescriptor.isEncryptConnection());
					}

					tmDescriptionList.add(tmDescription);
				}
			}

			tmExchangeableItem.setTmList(tmDescriptionList);

			return tmExchangeableItem;
		}

		/**
		 * Descriptors already present in the project are skipped and do not count toward the
		 * primary rule. Any primary TM that was in the project before the call is not considered
		 * either.
		 */
		protected void populateConfigurationItem(
				final TmExchangeableItem tmExchangeableItem,
				final TmProjectConfigurationItem tmProjectItem,
				final File baseTmDirectory,
				final Map<String, File> extractionMap,
				final TmConnectionDataOverrider tmConnectionDataOverrider,
				final TmService tmService,
				final boolean mandatoryRemoteUrlObfuscation,
				final TmOptionsConfigurationItem tmOptionsItem)
				throws ProjectExchangerException {
			checkParam(tmExchangeableItem, tmProjectItem, baseTmDirectory,
					extractionMap);

			List<TmDescription> tmExchangeableItemList = provideTmDescriptionList(
					tmExchangeableItem);

			// Set once the first added primary descriptor is kept; any later added primary is
			// demoted.
			boolean primaryTmExist = false;
			TmConnectionDescriptor lastAddedDescriptor = null;
			TmConnectionDescriptor tmConnectionDescriptor;
			for (TmDescription exchangedTmDescription : tmExchangeableItemList) {
				tmConnectionDescriptor = createTmConnectionDescriptor(
						exchangedTmDescription, baseTmDirectory, extractionMap,
						tmConnectionDataOverrider,
						tmService, mandatoryRemoteUrlObfuscation,
						tmOptionsItem);
				if (tmConnectionDescriptor != null) {
					if (tmProjectItem.containsTm(tmConnectionDescriptor) == false) {
						tmProjectItem.addTmConnectionDescriptor(tmConnectionDescriptor);
						// Tracks the most recent descriptor actually added, as the fallback
						// primary.
						lastAddedDescriptor = tmConnectionDescriptor;
						if (tmConnectionDescriptor.isPrimary()) {
							if (primaryTmExist) {
								// Demotion happens after the add, on the same object the project
								// now holds. For example, with A primary, B primary and C, A stays
								// primary and B is demoted.
								tmConnectionDescriptor.setPrimary(false);
							} else {
								primaryTmExist = true;
							}
						}
					}
				} else {
					LOG.error("Unable to add TM");
				}
			}

			// If no added TM was primary, the last added one is promoted; for example, with A, B
			// and C and none primary, C becomes primary. If nothing was added, nothing changes.
			if (!primaryTmExist && (lastAddedDescriptor != null)) {
				/*
				 * Need to enforce one TM is selected as primary
				 */
				lastAddedDescriptor.setPrimary(true);
			}
		}
	}

	/**
	 * Holds all conversion logic; the static entry points below only forward to it.
	 */
	private static TmExchangerHelper helper = new TmExchangerHelper();

	private static final Logger LOG = LoggerFactory
			.getLogger(TmExchanger.class);

	public static TmExchangeableItem createExchangeableItem(
			final TmProjectConfigurationItem tmConfigurationItem,
			final String archivePath) {
		return helper.createExchangeableItem(tmConfigurationItem, archivePath);
	}

	/**
	 * For each local TM the extractionMap supplied by the caller gains an entry, and a directory
	 * is created under baseTmDirectory.
	 */
	public static void populateConfigurationItem(
			final TmExchangeableItem tmExchangeableItem,
			final TmProjectConfigurationItem tmProjectItem,
			final File baseTmDirectory,
			final Map<String, File> extractionMap,
			final TmConnectionDataOverrider tmConnectionDataOverrider,
			final TmService tmService,
			final boolean mandatoryRemoteUrlObfuscation,
			final TmOptionsConfigurationItem tmOptionsItem)
			throws ProjectExchangerException {
		helper.populateConfigurationItem(tmExchangeableItem, tmProjectItem,
				baseTmDirectory, extractionMap, tmConnectionDataOverrider,
				tmService, mandatoryRemoteUrlObfuscation, tmOptionsItem);
	}

	private TmExchanger() {
		// can't be instantiated by end user
	}

}
