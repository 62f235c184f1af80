/*
 * Builds the configuration items of a temporary multilingual project when the project-creation
 * finish action runs. assignItems first copies items from an existing project, but only when the
 * parameter names one, and only items whose classes are outside the configurable set. It then
 * installs configurable items on the ml project and on each bl project, and fills them from the
 * user's selections. Each selection is resolved by id through the registry service. TMs,
 * glossaries and blacklists are routed to a bl project by matching their target locale against the
 * project's target locales, so the items must already be set when assignResources fetches them by
 * class.
 */
package org.brarimex.editor.project.desktop.creation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.desktop.creation.impl.FilterDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.ReferenceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.impl.SourceFileDescriptor;
import org.brarimex.editor.project.desktop.creation.ui.model.PcBlacklistDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcGlossaryDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcReferenceFileDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcSourceFileDataParameter;
import org.brarimex.editor.project.desktop.creation.ui.model.PcTmDataParameter;
import org.brarimex.editor.project.desktop.services.creation.PcRegistryServiceProvider;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.configuration.ProjectReferenceFile;
import org.brarimex.editor.project.services.configuration.ProjectSourceFile;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.ReportProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.edit.TempBlProjectData;
import org.brarimex.editor.project.services.edit.TempMlProjectData;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.foundation.locale.Locale;

/**
 * Keeps only the registry provider as state; the project manager is fetched from the global
 * context on each use.
 */
public class PcItemsAssigner {

	/**
	 * Resolves selection ids into file, filter, TM, glossary and blacklist descriptors for every
	 * assignment step.
	 */
	private final PcRegistryServiceProvider _pcRegistryServiceProvider;

	public PcItemsAssigner(PcRegistryServiceProvider pcRegistryServiceProvider) {
		_pcRegistryServiceProvider = pcRegistryServiceProvider;
	}

	/**
	 * Copied items go in first and configurable items second; the configurable items must exist
	 * before assignResources looks them up.
	 */
	public void assignItems(TempMlProjectData temporaryMlProjectData, PcFinishActionParameter param) {
		assignNotConfigurableItems(temporaryMlProjectData, param);
		assignConfigurableItems(temporaryMlProjectData, param);
	}

	/**
	 * When isNotEmpty rejects the id, nothing is copied and the project is built only from
	 * configurable items. An id the project manager does not know throws IllegalStateException, so
	 * assignItems stops before any configurable item is set.
	 */
	private void assignAlreadyCreatedProjectItems(TempMlProjectData temporaryMlProjectData, String mlProjectId) {
		if (StringUtils.isNotEmpty(mlProjectId)) {
			MlProject alreadyCreateMlProject = getProjectManager().getMlProject(mlProjectId);
			if (alreadyCreateMlProject == null) {
				throw new IllegalStateException(String
						.format("There isn't registrated ml project for specified mlProjectId (%s)", mlProjectId));
			}

			assignNotConfigurableItems(temporaryMlProjectData, alreadyCreateMlProject);
		}
	}

	/**
	 * Unlike TMs and glossaries, blacklists are matched only on the target locale, with no source
	 * locale check. A blacklist whose target locale finds no bl project is skipped, though its
	 * read-only flag has already been changed on the descriptor.
	 */
	private void assignBlacklists(TempMlProjectData temporaryMlProjectData, PcBlacklistDataParameter[] blacklists,
			ProjectLocalesChecker projectLocalesChecker) {
		for (PcBlacklistDataParameter blacklist : blacklists) {
			BlacklistConnectionDescriptor blacklistDescriptor = getPcRegistryServiceProvider().providePcRegistryService()
					.getBlacklistDescriptor(blacklist.getBlacklistId());
			// Set before the locale match, so it is applied whether or not the blacklist is
			// finally attached.
			blacklistDescriptor.setReadOnly(blacklist.isReadOnly());

			Locale suggestedProjectTargetlocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(
					temporaryMlProjectData.getTargetLocales(), blacklistDescriptor.getTargetLocale());

			TempBlProjectData tempBlProjectData = temporaryMlProjectData.getBlProject(suggestedProjectTargetlocale);

			if (tempBlProjectData != null) {
				BlacklistProjectConfigurationItem blacklistItem =
						tempBlProjectData
								.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

				// Marks the descriptor selected only when it is actually added to a bl project.
				blacklistDescriptor.setSelected(true);
				blacklistItem.addBlacklistConnectionDescriptor(blacklistDescriptor);
			}
		}
	}

	/**
	 * Sets four new xliff, TM, glossary and blacklist items. assignTms, assignGlossaries and
	 * assignBlacklists later fetch these by class and add descriptors to them.
	 */
	private void assignConfigurableBlItems(TempBlProjectData blProjectData) {
		XliffFilesProjectConfigurationItem xliffItem = new XliffFilesProjectConfigurationItem();
		blProjectData.setProjectConfigurationItem(xliffItem);

		TmProjectConfigurationItem tmItem = new TmProjectConfigurationItem();
		blProjectData.setProjectConfigurationItem(tmItem);

		GlossaryProjectConfigurationItem glossaryItem = new GlossaryProjectConfigurationItem();
		blProjectData.setProjectConfigurationItem(glossaryItem);

		BlacklistProjectConfigurationItem blacklistItem = new BlacklistProjectConfigurationItem();
		blProjectData.setProjectConfigurationItem(blacklistItem);
	}

	/**
	 * The bl loop runs over the bl projects already present in the temporary data, so those must
	 * be created before assignItems is called.
	 */
	private void assignConfigurableItems(TempMlProjectData temporaryMlProjectData, PcFinishActionParameter param) {
		assignConfigurableMlItems(temporaryMlProjectData);
		for (TempBlProjectData tempBlProjectData : temporaryMlProjectData.getBlProjectList()) {
			assignConfigurableBlItems(tempBlProjectData);
		}
		assignResources(temporaryMlProjectData, param);
	}

	/**
	 * Source and reference items start new and are filled by assignSourceFiles and
	 * assignReferenceFiles, while the filter item is taken from the registry service as it stands.
	 */
	private void assignConfigurableMlItems(TempMlProjectData mlProjectData) {
		SourceFilesProjectConfigurationItem sourceItem = new SourceFilesProjectConfigurationItem();
		mlProjectData.setProjectConfigurationItem(sourceItem);

		ReferenceFilesProjectConfigurationItem referenceItem = new ReferenceFilesProjectConfigurationItem();
		mlProjectData.setProjectConfigurationItem(referenceItem);

		// Comes from the registry instead of a new instance, unlike the other configurable items.
		FiltersProjectConfigurationItem filterItem =
				getPcRegistryServiceProvider().providePcRegistryService().getFilterItem();
		mlProjectData.setProjectConfigurationItem(filterItem);
	}

	/**
	 * A glossary is attached only if its source locale matches the project source language and its
	 * target locale maps to an existing bl project; otherwise it is skipped.
	 */
	private void assignGlossaries(TempMlProjectData temporaryMlProjectData, PcGlossaryDataParameter[] glossaries,
			ProjectLocalesChecker projectLocalesChecker) {
		for (PcGlossaryDataParameter glossary : glossaries) {
			GlossaryConnectionDescriptor glossaryDescriptor = getPcRegistryServiceProvider()
					.providePcRegistryService().getGlossaryDescriptor(glossary.getGlossaryId());
			glossaryDescriptor.setReadOnly(glossary.isReadOnly());

			boolean sourceLocalesMatched = projectLocalesChecker.singlePairLocalesMatchCheck(
					glossaryDescriptor.getSourceLocale(), temporaryMlProjectData.getSourceLanguage());

			if (sourceLocalesMatched) {
				Locale suggestedProjectTargetlocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(
						temporaryMlProjectData.getTargetLocales(), glossaryDescriptor.getTargetLocale());
				TempBlProjectData tempBlProjectData = temporaryMlProjectData.getBlProject(suggestedProjectTargetlocale);

				if (tempBlProjectData != null) {
					GlossaryProjectConfigurationItem glossaryItem =
							tempBlProjectData.getProjectConfigurationItem(
									GlossaryProjectConfigurationItem.class);

					glossaryDescriptor.setSelected(true);
					glossaryItem.addGlossaryConnectionDescriptor(glossaryDescriptor);
				}
			}
		}
	}

	/**
	 * Each non-configurable item of the existing bl project is passed through the project
	 * manager's copyItem and set on the temporary bl project.
	 */
	private void assignNotConfigurableBlItems(TempBlProjectData blProjectData, BlProject alreadyCreateBlProject) {
		for (Class<? extends ConfigurationItem> blItemClass : getNotConfigurableBlItems(alreadyCreateBlProject)) {
			ConfigurationItem item = alreadyCreateBlProject.getProjectConfigurationItem(blItemClass);
			ConfigurationItem copiedItem = getProjectManager().copyItem(item);
			blProjectData.setProjectConfigurationItem(copiedItem);
		}
	}

	/**
	 * ML items are copied only when the source locale equals the new project's source language. BL
	 * items are copied per temporary bl project whose target language exists in the old project.
	 * Example: an old en→de,fr project and a new en→de,it project give copied ml items and de
	 * items, while it gets none.
	 */
	private void assignNotConfigurableItems(TempMlProjectData temporaryMlProjectData, MlProject alreadyCreateMlProject) {
		// The existing project's source locale must be non-null, since equals is called on it.
		if (alreadyCreateMlProject.getSourceLocale().equals(temporaryMlProjectData.getSourceLanguage())) {
			assignNotConfigurableMlItems(temporaryMlProjectData, alreadyCreateMlProject);
		}

		for (TempBlProjectData tempBlProjectData : temporaryMlProjectData.getBlProjectList()) {
			BlProject alreadyCreateBlProject = alreadyCreateMlProject.getBlProject(tempBlProjectData.getTargetLanguage());

			if (alreadyCreateBlProject != null) {
				assignNotConfigurableBlItems(tempBlProjectData, alreadyCreateBlProject);
			}
		}
	}

	/**
	 * Delegates to the id-based copy so that assignItems can pass the whole finish parameter.
	 */
	private void assignNotConfigurableItems(TempMlProjectData temporaryMlProjectData, PcFinishActionParameter parameter) {
		assignAlreadyCreatedProjectItems(temporaryMlProjectData, parameter.getMlProjectId());
	}

	/**
	 * Same copy pattern as the bl version, applied to the ml-level item classes of the existing
	 * project.
	 */
	private void assignNotConfigurableMlItems(TempMlProjectData mlProjectData, MlProject alreadyCreateMlProject) {
		for (Class<? extends ConfigurationItem> mlItemClass : getNotConfigurableMlItems(alreadyCreateMlProject)) {
			ConfigurationItem item = alreadyCreateMlProject.getProjectConfigurationItem(mlItemClass);
			ConfigurationItem copiedItem = getProjectManager().copyItem(item);
			mlProjectData.setProjectConfigurationItem(copiedItem);
		}
	}

	/**
	 * Every selected reference file is added in parameter order, wrapped only by its registry file
	 * path, with no locale or filter checks.
	 */
	private void assignReferenceFiles(TempMlProjectData temporaryMlProjectData,
			PcReferenceFileDataParameter[] referenceFiles) {
		ReferenceFilesProjectConfigurationItem referenceItem =
				temporaryMlProjectData.getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);

		for (PcReferenceFileDataParameter referenceFile : referenceFiles) {
			ReferenceFileDescriptor referenceDescriptor = getPcRegistryServiceProvider().providePcRegistryService()
					.getReferenceFileDescriptor(referenceFile.getFileId());
			referenceItem.addReferenceFile(new ProjectReferenceFile(referenceDescriptor.getFilePath()));
		}
	}

	/**
	 * One locale checker instance is shared by the TM, glossary and blacklist steps; source and
	 * reference files need no locale matching.
	 */
	private void assignResources(TempMlProjectData temporaryMlProjectData, PcFinishActionParameter param) {
		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

		assignSourceFiles(temporaryMlProjectData, param.getSourceFiles());
		assignReferenceFiles(temporaryMlProjectData, param.getReferenceFiles());
		assignTms(temporaryMlProjectData, param.getTms(), projectLocalesChecker);
		assignGlossaries(temporaryMlProjectData, param.getGlossaries(), projectLocalesChecker);
		assignBlacklists(temporaryMlProjectData, param.getBlacklists(), projectLocalesChecker);
	}

	/**
	 * Each source file becomes a ProjectSourceFile whose name is the base name of its path, so
	 * "/docs/guide.html" gives "guide".
	 */
	private void assignSourceFiles(TempMlProjectData temporaryMlProjectData,
			PcSourceFileDataParameter[] sourceFilesParameter) {
		SourceFilesProjectConfigurationItem sourceItem =
				temporaryMlProjectData.getProjectConfigurationItem(SourceFilesProjectConfigurationItem.class);

		for (PcSourceFileDataParameter sourceFileParameter : sourceFilesParameter) {
			String fileId = sourceFileParameter.getFileId();
			SourceFileDescriptor sourceDescriptor = getPcRegistryServiceProvider().providePcRegistryService()
					.getSourceFileDescriptor(fileId);

			String filterId = sourceFileParameter.getFilterId();

			// Stores the chosen filter on the registry descriptor; the lookup below reads it back
			// from there.
			sourceDescriptor.setFilterId(filterId);

			String sourcePath = sourceDescriptor.getFilePath();

			ProjectSourceFile projectSourceFile = new ProjectSourceFile();
			projectSourceFile.setPath(sourcePath);
			projectSourceFile.setName(FilenameUtils.getBaseName(sourcePath));
			projectSourceFile.setSupported(true);

			FilterDescriptor filterDescriptor = getPcRegistryServiceProvider().providePcRegistryService()
					.getFilter(sourceDescriptor.getFilterId());

			// A file counts as supported only when the registry returns a filter for its filter
			// id; a null result marks it unsupported, but it is still added.
			boolean supported = filterDescriptor != null;
			projectSourceFile.setSupported(supported);
			sourceItem.addSourceFile(projectSourceFile);
		}
	}

	/**
	 * Mirrors assignGlossaries but also sets the primary flag from the parameter's priority string
	 * before the locale checks.
	 */
	private void assignTms(TempMlProjectData temporaryMlProjectData, PcTmDataParameter[] tms,
			ProjectLocalesChecker projectLocalesChecker) {
		for (PcTmDataParameter tm : tms) {
			TmConnectionDescriptor tmDescriptor = getPcRegistryServiceProvider().providePcRegistryService()
					.getTmDescriptor(tm.getTmId());
			// Sets primary on every resolved descriptor, even one that is later skipped by the
			// locale checks.
			tmDescriptor.setPrimary(isPrimaryPriority(tm.getPriority()));
			tmDescriptor.setReadOnly(tm.isReadOnly());

			boolean sourceLocalesMatched = projectLocalesChecker.singlePairLocalesMatchCheck(
					tmDescriptor.getSourceLocale(), temporaryMlProjectData.getSourceLanguage());

			if (sourceLocalesMatched) {
				Locale suggestedProjectTargetlocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(
						temporaryMlProjectData.getTargetLocales(), tmDescriptor.getTargetLocale());
				TempBlProjectData tempBlProjectData = temporaryMlProjectData.getBlProject(suggestedProjectTargetlocale);

				if (tempBlProjectData != null) {
					TmProjectConfigurationItem tmItem = tempBlProjectData.getProjectConfigurationItem(TmProjectConfigurationItem.class);

					tmDescriptor.setSelected(true);
					tmItem.addTmConnectionDescriptor(tmDescriptor);
				}
			}
		}
	}

	/**
	 * Keeps, in the project's own order, only the item classes that isConfigurable rejects;
	 * assignNotConfigurableBlItems copies exactly these.
	 */
	private List<Class<? extends ConfigurationItem>> getNotConfigurableBlItems(BlProject blProject) {
		List<Class<? extends ConfigurationItem>> notConfigurableBlItems = new ArrayList<Class<? extends ConfigurationItem>>();

		for (Class<? extends ConfigurationItem> blItemClass : blProject.getProjectConfigurationItemClasses()) {
			if (!isConfigurable(blItemClass)) {
				notConfigurableBlItems.add(blItemClass);
			}
		}

		return notConfigurableBlItems;
	}

	/**
	 * Same filter as getNotConfigurableBlItems, applied to the ml project's item classes.
	 */
	private List<Class<? extends ConfigurationItem>> getNotConfigurableMlItems(MlProject mlProject) {
		List<Class<? extends ConfigurationItem>> notConfigurableMlItems = new ArrayList<Class<? extends ConfigurationItem>>();

		for (Class<? extends ConfigurationItem> mlItemClass : mlProject.getProjectConfigurationItemClasses()) {
			if (!isConfigurable(mlItemClass)) {
				notConfigurableMlItems.add(mlItemClass);
			}
		}

		return notConfigurableMlItems;
	}

	private PcRegistryServiceProvider getPcRegistryServiceProvider() {
		return _pcRegistryServiceProvider;
	}

	/**
	 * Reads the project manager from the shared context each time, so it follows whatever the
	 * context currently holds.
	 */
	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	// Configurable items are never copied from an already created project.
	private boolean isConfigurable(Class<? extends ConfigurationItem> classItem) {
		// MlSharedDataConfigurationItem and ReportProjectConfigurationItem are listed here but are
		// not set by assignConfigurableMlItems, so this class neither copies nor creates them.
		return XliffFilesProjectConfigurationItem.class.equals(classItem)
				|| SourceFilesProjectConfigurationItem.class.equals(classItem)
				|| ReferenceFilesProjectConfigurationItem.class.equals(classItem)
				|| MlSharedDataConfigurationItem.class.equals(classItem)
				|| ReportProjectConfigurationItem.class.equals(classItem)
				|| TmProjectConfigurationItem.class.equals(classItem)
				|| GlossaryProjectConfigurationItem.class.equals(classItem)
				|| BlacklistProjectConfigurationItem.class.equals(classItem)
				|| FiltersProjectConfigurationItem.class.equals(classItem);
	}

	/**
	 * Matching ignores case: "Primary" and "PRIMARY" give true, while null or "secondary" give
	 * false.
	 */
	private boolean isPrimaryPriority(String priority) {
		return "primary".equalsIgnoreCase(priority);
	}
}
