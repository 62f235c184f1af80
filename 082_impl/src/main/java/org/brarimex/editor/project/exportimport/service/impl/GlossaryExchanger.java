/*
 * Converts a project's glossary connections to and from the terminology records of an exchange
 * archive. On export, createExchangeableItem turns each usable connection descriptor into a
 * TerminologyDescription according to its class. Local glossaries also get a StorableFile that
 * names their place in the archive. On import, populateConfigurationItem empties the project's
 * glossary configuration and rebuilds it from the descriptions. For local glossaries it prepares a
 * folder and records archive path to folder in the caller's extraction map. An optional overrider
 * may adjust the data, and each descriptor is created and opened through GlossaryService, then
 * added unless already present.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ReplaceForbiddenCharsUtils;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.project.exportimport.services.GlossaryConnectionDataOverrider;
import org.brarimex.editor.project.exportimport.services.ProjectExchanger;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;
import org.brarimex.foundation3.exchangeproject.items.TerminologyDescription;
import org.brarimex.foundation3.exchangeproject.items.TerminologyDescription.TerminologyType;
import org.brarimex.foundation3.exchangeproject.items.TerminologyExchangeableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlossaryExchanger extends ProjectExchanger {
	/**
	 * Keeps no fields, so the single static instance serves every call of the public static
	 * methods.
	 */
	private static class GlossaryExchangerHelper {

		/**
		 * Rejects a null item, a null configuration or a null base directory, and a base directory
		 * that does not exist. These checks run before anything in the configuration is cleared.
		 */
		private void checkParam(TerminologyExchangeableItem terminologyExchangeableItem,
				GlossaryProjectConfigurationItem glossayProjectItem, File baseGlossayDirectory)
				throws ProjectExchangerException {
			if (terminologyExchangeableItem == null || glossayProjectItem == null || baseGlossayDirectory == null) {
				throw new ProjectExchangerException("Null parameter(s)");
			}
			if (!baseGlossayDirectory.exists()) {
				throw new ProjectExchangerException("Non existing baseGlossayDirectory");
			}
		}

		/**
		 * Returns an opened descriptor, or null when the terminology type is null or unsupported.
		 * It throws ProjectExchangerException without declaring it, so that exception is
		 * unchecked. This happens when a local terminology has no stored directory, and the folder
		 * has already been made by then.
		 */
		private GlossaryConnectionDescriptor createGlossaryConnectionDescriptor(
				TerminologyDescription exchangedTerminologyDescription, File baseGlossaryDirectory,
				Map<String, File> extractionMap, GlossaryService glossaryService,
				GlossaryConnectionDataOverrider glossaryConnectionDataOverrider, boolean mandatoryRemoteUrlObfuscation,
				boolean importRemoteTerminologyAsReadonly) {
			TerminologyType terminologyType = exchangedTerminologyDescription.getTerminologyType();

			String createdLocalGlossaryPath = null;
			if (terminologyType == TerminologyType.LOCAL_TERMINOLOGY) { // Extract
				// and prepare physical glossary
				String terminologyName = ReplaceForbiddenCharsUtils
						.replaceForbiddenChars(exchangedTerminologyDescription.getTerminologyName());
				// Forbidden characters are replaced so that the terminology name can serve as a
				// folder name under the base directory.
				File extractLocation = new File(baseGlossaryDirectory, terminologyName);
				// The result of mkdir is not checked, so a folder that already exists is simply
				// reused.
				extractLocation.mkdir();
				StorableFile storedTerminologyDirectory = exchangedTerminologyDescription.getDirectory();
				if (storedTerminologyDirectory == null) {
					throw new ProjectExchangerException("Null terminologyDirectory", false);
				}
				createdLocalGlossaryPath = extractLocation.getAbsolutePath();
				// No files are copied here. The map only records that the archived directory,
				// keyed by its archive path, belongs in extractLocation. A null map skips this
				// step.
				if (extractionMap != null) {
					extractionMap.put(storedTerminologyDirectory.getArchivePath(), extractLocation);
				}
			}

			// The overrider may change the description before the descriptor is built from it. The
			// built descriptor is then passed to the overrider again below.
			if (glossaryConnectionDataOverrider != null) {
				glossaryConnectionDataOverrider.override(exchangedTerminologyDescription);
			}

			// Create glossary descriptor
			GlossaryConnectionDescriptor glossaryDescriptor = createGlossaryDescriptor(
					exchangedTerminologyDescription, createdLocalGlossaryPath, mandatoryRemoteUrlObfuscation,
					importRemoteTerminologyAsReadonly, glossaryService);
			if (glossaryDescriptor != null) {
				if (glossaryConnectionDataOverrider != null) {
					glossaryConnectionDataOverrider.override(glossaryDescriptor);

				}

				// The descriptor is opened with a null monitor, and the descriptor returned by
				// openDescriptor replaces the unopened one.
				ProcessMonitor monitor = null;
				// Open created descriptor
				glossaryDescriptor = glossaryService.openDescriptor(glossaryDescriptor, false, monitor);
			}
			return glossaryDescriptor;
		}

		/**
		 * @param createdLocalGlossaryPath
		 *            [input] if terminologyType is
		 *            TerminologyType.LOCAL_TERMINOLOGY - path of created local
		 *            glossary otherwise null
		 */
		private GlossaryConnectionDescriptor createGlossaryDescriptor(TerminologyDescription description,
				String createdLocalGlossaryPath, boolean mandatoryRemoteUrlObfuscation,
				boolean importRemoteTerminologyAsReadonly, GlossaryService glossaryService) {
			GlossaryConnectionDescriptor glossaryConnectionDescriptor = null;

			String name = description.getTerminologyName();
			String url = description.getUrl();
			Locale sourceLocale = description.getSourceLanguage();
			Locale targetLocale = description.getTargetLanguage();
			boolean readOnly = description.isReadOnly();
			final boolean selected = true;
			boolean obfuscate = mandatoryRemoteUrlObfuscation
					|| Boolean.TRUE == description.getObfuscateUrl();

			TerminologyType type = description.getTerminologyType();
			if (type != null) {
				switch (type) {
				case LOCAL_TERMINOLOGY:
					glossaryConnectionDescriptor = glossaryService.createLocalGlossaryDescriptor(
							createdLocalGlossaryPath, name, sourceLocale, targetLocale, readOnly, selected);
					break;
				case TRM_HTTP_TERMINOLOGY:
					// A remote descriptor is made read-only when importRemoteTerminologyAsReadonly
					// is set, and one already read-only stays so. For example, false |= true gives
					// true, and true |= false stays true. Local glossaries keep their own flag.
					readOnly |= importRemoteTerminologyAsReadonly;
					glossaryConnectionDescriptor = glossaryService.createHttpGlossaryDescriptor(url, name, sourceLocale,
							targetLocale, readOnly, selected, obfuscate);
					break;
				case WFA_TERMINOLOGY:
					readOnly |= importRemoteTerminologyAsReadonly;
					glossaryConnectionDescriptor = glossaryService.createWfaGlossaryDescriptor(url, name, sourceLocale,
							targetLocale, readOnly, selected);
					break;
				case WF_TERMINOLOGY:
					readOnly |= importRemoteTerminologyAsReadonly;
					glossaryConnectionDescriptor = glossaryService.createGlGlossaryDescriptor(url, name, sourceLocale,
							targetLocale, readOnly, selected);
					break;
				// An unknown type leaves the descriptor null, which populateConfigurationItem logs
				// and skips.
				default:
					LOG.error("Unsupported terminology type: {}", type); //$NON-NLS-1$
					break;
				}
			}

			return glossaryConnectionDescriptor;
		}

		/**
		 * A WF_TERMINOLOGY record carries the locales, the symbolic name, the read-only flag and
		 * the URL; createGlossaryDescriptor maps these back on import.
		 */
		private TerminologyDescription createGlTerminologyDescription(
				GlGlossaryConnectionDescriptor connDescriptor) {
			// Write properties
			boolean readOnly = connDescriptor.isReadOnly();
			TerminologyDescription terminologyDescription = new TerminologyDescription(
					connDescriptor.getSourceLocale(), connDescriptor.getTargetLocale(),
					connDescriptor.getSymbolicName(), TerminologyType.WF_TERMINOLOGY, readOnly);
			terminologyDescription.setUrl(connDescriptor.getUrl());
			return terminologyDescription;
		}

		private TerminologyDescription createHttpTerminologyDescription(
				HttpGlossaryConnectionDescriptor connDescriptor) {
			// Write properties
			boolean readOnly = connDescriptor.isReadOnly();
			TerminologyDescription terminologyDescription = new TerminologyDescription(
					connDescriptor.getSourceLocale(), connDescriptor.getTargetLocale(),
					connDescriptor.getSymbolicName(), TerminologyType.TRM_HTTP_TERMINOLOGY, readOnly);
			terminologyDescription.setUrl(connDescriptor.getUrl());
			terminologyDescription.setObfuscateUrl(connDescriptor.isUseObfuscatedUrl());
			return terminologyDescription;
		}

		/**
		 * The glossary URL is used as the file path of its folder, which is stored under
		 * archivePath with its own name. For example, archivePath 'glossaries' and URL
		 * '/data/Terms' give the archive path 'glossaries' + separator + 'Terms'.
		 */
		private TerminologyDescription createLocalTerminologyDescription(String archivePath,
				LocalGlossaryConnectionDescriptor glossary) {
			// Write properties
			boolean readOnly = glossary.isReadOnly();
			TerminologyDescription terminologyDescription = new TerminologyDescription(glossary.getSourceLocale(),
					glossary.getTargetLocale(), glossary.getSymbolicName(), TerminologyType.LOCAL_TERMINOLOGY,
					readOnly);

			// Write directory to description
			String glossaryLocation = glossary.getUrl();
			File file = new File(glossaryLocation);
			StorableFile storable = new StorableFile(file, archivePath + File.separator + file.getName(), true);
			terminologyDescription.setDirectory(storable);
			return terminologyDescription;
		}

		private TerminologyDescription createWfaTerminologyDescription(WfaGlossaryConnectionDescriptor connectionDescriptor) {

			TerminologyDescription terminologyDescription = new TerminologyDescription(
					connectionDescriptor.getSourceLocale(), connectionDescriptor.getTargetLocale(),
					connectionDescriptor.getSymbolicName(), TerminologyType.WFA_TERMINOLOGY,
					connectionDescriptor.isReadOnly());
			terminologyDescription.setUrl(connectionDescriptor.getUrl());

			return terminologyDescription;
		}

		private List<TerminologyDescription> provideTerminologyDescriptionList(
				TerminologyExchangeableItem terminologyExchangeableItem) {
			List<TerminologyDescription> terminologyExchangeableItemList = terminologyExchangeableItem
					.getTerminologyList();
			// A missing list is treated as empty, so an import then leaves the configuration
			// cleared with nothing added.
			if (terminologyExchangeableItemList == null) {
				terminologyExchangeableItemList = new ArrayList<TerminologyDescription>(0);
			}
			return terminologyExchangeableItemList;
		}

		/**
		 * A null configuration yields an item whose terminology list is never set. Otherwise the
		 * iteration follows getGlossaryIds, and descriptors flagged with an invalid path are left
		 * out. A descriptor of any class other than the four handled stops the whole export with
		 * ProjectExchangerException.
		 */
		protected TerminologyExchangeableItem createExchangeableItem(
				GlossaryProjectConfigurationItem glossaryConfigurationItem, String archivePath) {

			TerminologyExchangeableItem terminologyExchangeableItem = new TerminologyExchangeableItem();
			if (glossaryConfigurationItem == null) {
				LOG.error("Null glossaryConfigurationItem");
				return terminologyExchangeableItem;
			}

			List<TerminologyDescription> terminologyDescriptionList = new ArrayList<TerminologyDescription>();

			Set<String> glossaryKeys = glossaryConfigurationItem.getGlossaryIds();
			for (String glossaryId : glossaryKeys) {
				GlossaryConnectionDescriptor connectionDescriptor = glossaryConfigurationItem
						.getGlossaryConnectionDescriptorById(glossaryId);

				if (!connectionDescriptor.isInvalidPath()) {
					TerminologyDescription terminologyDescription;
					if (connectionDescriptor instanceof LocalGlossaryConnectionDescriptor) {
						LocalGlossaryConnectionDescriptor localGlossaryConnectionDescriptor = (LocalGlossaryConnectionDescriptor) connectionDescriptor;
						terminologyDescription = createLocalTerminologyDescription(archivePath,
								localGlossaryConnectionDescriptor);
					} else if (connectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
						HttpGlossaryConnectionDescriptor httpGlossaryConnectionDesciptor = (HttpGlossaryConnectionDescriptor) connectionDescriptor;
						terminologyDescription = createHttpTerminologyDescription(httpGlossaryConnectionDesciptor);
					} else if (connectionDescriptor instanceof WfaGlossaryConnectionDescriptor) {
						WfaGlossaryConnectionDescriptor connectionDesc = (WfaGlossaryConnectionDescriptor) connectionDescriptor;
						terminologyDescription = createWfaTerminologyDescription(connectionDesc);
					} else if (connectionDescriptor instanceof GlGlossaryConnectionDescriptor) {
						GlGlossaryConnectionDescriptor connDesc = (GlGlossaryConnectionDescriptor) connectionDescriptor;
						terminologyDescription = createGlTerminologyDescription(connDesc);
					} else {
						throw new ProjectExchangerException("Unsupported glossary type");
					}

					terminologyDescriptionList.add(terminologyDescription);
				}
			}

			terminologyExchangeableItem.setTerminologyList(terminologyDescriptionList);

			return terminologyExchangeableItem;
		}

		protected void populateConfigurationItem(TerminologyExchangeableItem terminologyExchangeableItem,
				GlossaryProjectConfigurationItem glossayProjectItem, File baseGlossayDirectory,
				Map<String, File> extractionMap, GlossaryService glossaryService,
				GlossaryConnectionDataOverrider glossaryConnectionDataOverrider,
				boolean mandatoryRemoteUrlObfuscation, boolean importRemoteTerminologyAsReadonly)
				throws ProjectExchangerException {
			checkParam(terminologyExchangeableItem, glossayProjectItem, baseGlossayDirectory);
			List<TerminologyDescription> terminologyExchangeableItemList = provideTerminologyDescriptionList(
					terminologyExchangeableItem);

			// Existing connections are removed before any descriptor is created. An exception
			// thrown part-way therefore leaves only the glossaries added up to that point.
			glossayProjectItem.removeAllConnectionDescritors();

			// Iterate terminologies which obtained from terminologyExchangeable
			// item
			for (TerminologyDescription exchangedTerminologyDescription : terminologyExchangeableItemList) {
				GlossaryConnectionDescriptor glossaryConnectionDescriptor = createGlossaryConnectionDescriptor(
						exchangedTerminologyDescription, baseGlossayDirectory, extractionMap, glossaryService,
						glossaryConnectionDataOverrider, mandatoryRemoteUrlObfuscation,
						importRemoteTerminologyAsReadonly);

				if (glossaryConnectionDescriptor == null) {
					if (LOG.isErrorEnabled()) {
						LOG.error("Unable to add glossary: {}", exchangedTerminologyDescription.getUrl()); //$NON-NLS-1$
					}
					continue;
				}

				// A descriptor that the configuration already reports as contained is skipped, so
				// a duplicate description is added only once.
				if (!glossayProjectItem.containsGlossary(glossaryConnectionDescriptor)) {
					glossayProjectItem.addGlossaryConnectionDescriptor(glossaryConnectionDescriptor);
				}

			}
		}
	}

	/**
	 * Created during class initialisation before LOG is assigned, which works because the helper
	 * reads LOG only when its methods run.
	 */
	private static GlossaryExchangerHelper helper = new GlossaryExchangerHelper();

	private static final Logger LOG = LoggerFactory.getLogger(GlossaryExchanger.class);

	/**
	 * Export direction. archivePath is the archive folder under which the directories of local
	 * glossaries are recorded.
	 */
	public static TerminologyExchangeableItem createExchangeableItem(
			GlossaryProjectConfigurationItem glossaryConfigurationItem, String archivePath) {

		return helper.createExchangeableItem(glossaryConfigurationItem, archivePath);
	}

	/**
	 * Import direction. extractionMap and glossaryConnectionDataOverrider may be null, while the
	 * item, the configuration and the base directory are checked and must not be.
	 */
	public static void populateConfigurationItem(TerminologyExchangeableItem terminologyExchangeableItem,
			GlossaryProjectConfigurationItem glossayProjectItem, File baseGlossayDirectory,
			Map<String, File> extractionMap, GlossaryService glossaryService,
			GlossaryConnectionDataOverrider glossaryConnectionDataOverrider, boolean mandatoryRemoteUrlObfuscation,
			boolean importRemoteTerminologyAsReadonly) throws ProjectExchangerException {
		helper.populateConfigurationItem(terminologyExchangeableItem, glossayProjectItem, baseGlossayDirectory,
				extractionMap, glossaryService, glossaryConnectionDataOverrider, mandatoryRemoteUrlObfuscation,
				importRemoteTerminologyAsReadonly);
	}

}
