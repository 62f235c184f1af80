/*
 * Checks whether the resources named by one BlProject, or by every BlProject of an MlProject,
 * still exist on disk. It sets each descriptor's valid or invalid flag and gathers the ids of the
 * failures into one ProjectResourceValidationResult. checkProjectResources passes each BlProject
 * to checkBlProjectInternally, which runs one check for each flag enabled in the configuration,
 * each on its own sub-monitor from a linear iterator sized by recalculateNumberOfSubMonitors.
 * Every check reads a configuration item, updates flags on its entries and writes the item back
 * with updateProjectConfigurationItem. When XLIFFs or the last saved date are checked, the
 * MlProject's last saved date is then recomputed from the per-XLIFF dates that checkValidXliffs
 * may just have refreshed, so the checks must run first.
 */
package org.brarimex.editor.project.validation;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.commons.utils.TimestampUtils;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.AbstractProjectReferenceFile;
import org.brarimex.editor.project.services.configuration.AbstractProjectSourceFile;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.configuration.ProjectFileType;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.validation.ProjectResourceValidationResult;
import org.brarimex.editor.project.services.validation.ProjectResourceValidator;
import org.brarimex.editor.project.services.validation.ProjectResourceValidatorConfiguration;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectResourceValidatorImpl implements ProjectResourceValidator {

	/**
	 * Each of these texts is shown once, as the monitor message at the start of its check; all are
	 * looked up a single time, when the class loads.
	 */
	private static final String CHECKING_BLACKLISTS = Messages.getString("ProjectResourceValidatorImpl.5"); //$NON-NLS-1$
	private static final String CHECKING_GLOSSARIES = Messages.getString("ProjectResourceValidatorImpl.1"); //$NON-NLS-1$
	private static final String CHECKING_REFERENCE_FILES = Messages.getString("ProjectResourceValidatorImpl.4"); //$NON-NLS-1$
	private static final String CHECKING_SOURCE_FILES = Messages.getString("ProjectResourceValidatorImpl.0"); //$NON-NLS-1$
	private static final String CHECKING_TMS = Messages.getString("ProjectResourceValidatorImpl.2"); //$NON-NLS-1$
	private static final String CHECKING_XLIFFS = Messages.getString("ProjectResourceValidatorImpl.3"); //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(ProjectResourceValidatorImpl.class);

	/**
	 * Monitor message shown while recalculateLastSavedDate runs.
	 */
	private static final String RECALCULATING_LAST_SAVED_MONITOR_VIEWABLE = Messages
			.getString("ProjectResourceValidatorImpl.6"); //$NON-NLS-1$

	/**
	 * Only the synchronized setter writes this field and the synchronized getter reads it.
	 * provideBilingment calls through it for every XLIFF path that exists, so a service must be
	 * bound before XLIFFs are checked.
	 */
	private XliffFileOpenerService _xliffFileOpenerService;

	/**
	 * Checks a single BlProject. It asks getSubMonitor for 80 for the resource checks and for 10
	 * for the date recalculation, and returns a new result on each call.
	 */
	@Override
	public ProjectResourceValidationResult checkProjectResources(BlProject project,
			ProjectResourceValidatorConfiguration conf, ProcessMonitor monitor) {
		ProjectResourceValidationResult result = new ProjectResourceValidationResult();
		// A null monitor is replaced by a DummyProcessMonitor, so the steps below need no null
		// tests.
		monitor = provideProcessMonitor(monitor);
		checkBlProjectInternally(project, conf, monitor.getSubMonitor(80), result);
		// The recalculation covers the whole MlProject that owns this BlProject, not only this
		// BlProject.
		if (conf.isCheckXliffs() || conf.isCheckLastSavedDate()) {
			recalculateLastSavedDate(project.getMlProject(), monitor.getSubMonitor(10));
		}
		return result;
	}

	/**
	 * Checks every BlProject of the MlProject into one shared result, so the ids from all of them
	 * pile up in the same lists.
	 */
	@Override
	public ProjectResourceValidationResult checkProjectResources(MlProject project,
			ProjectResourceValidatorConfiguration conf, ProcessMonitor monitor) {
		ProjectResourceValidationResult result = new ProjectResourceValidationResult();
		monitor = provideProcessMonitor(monitor);
		List<BlProject> blProjects = project.getBlProjects();
		// Sized one larger than the project count. For example, 3 BlProjects give 4 sub-monitors,
		// and the loop takes only the first three.
		Iterator<ProcessMonitor> subMonitorsIter = monitor.createLinearSubMonitorsIterator(blProjects.size() + 1);
		for (BlProject blProject : blProjects) {
			checkBlProjectInternally(blProject, conf, subMonitorsIter.next(), result);
		}
		if (conf.isCheckXliffs() || conf.isCheckLastSavedDate()) {
			recalculateLastSavedDate(project, monitor.getSubMonitor());
		}
		return result;
	}

	/**
	 * Runs the enabled checks in a fixed order: XLIFFs, source files, reference files, TMs,
	 * glossaries, blacklists. Each enabled check takes exactly one next() from the iterator,
	 * matching the count from recalculateNumberOfSubMonitors. A new check needs its flag counted
	 * there as well, or next() would run past the iterator's end.
	 */
	private void checkBlProjectInternally(BlProject project, ProjectResourceValidatorConfiguration conf,
			ProcessMonitor monitor, ProjectResourceValidationResult result) {
		monitor = provideProcessMonitor(monitor);
		Iterator<ProcessMonitor> submonitorsIterator = monitor
				.createLinearSubMonitorsIterator(recalculateNumberOfSubMonitors(conf));
		if (conf.isCheckXliffs()) {
			result.getInvalidXliffs().addAll(checkValidXliffs(project, submonitorsIterator.next()));
		}
		if (conf.isCheckSourceFiles()) {
			result.getInvalidSourceFiles().addAll(checkValidSourceFiles(project, submonitorsIterator.next()));
		}
		if (conf.isCheckReferenceFiles()) {
			result.getInvalidReferenceFiles().addAll(checkValidReferenceFiles(project, submonitorsIterator.next()));
		}
		if (conf.isCheckTms()) {
			result.getInvalidTms().addAll(checkValidTms(project, submonitorsIterator.next()));
		}
		if (conf.isCheckGlossaries()) {
			result.getInvalidGlossaries().addAll(checkValidGlossaries(project, submonitorsIterator.next()));
		}
		if (conf.isCheckBlacklists()) {
			result.getInvalidBlacklists().addAll(checkValidBlacklists(project, submonitorsIterator.next()));
		}
		// The monitor is marked finished even when no check was enabled.
		monitor.finished();
	}

	/**
	 * Only existence is tested, so a directory passes as well as a file, and readability is not
	 * checked.
	 */
	private boolean checkFileExists(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Returns the ids of blacklist descriptors marked invalid here. Every descriptor, whether
	 * checked or not, uses up one monitor unit, so progress reaches the count set above.
	 */
	private List<String> checkValidBlacklists(BlProject project, ProcessMonitor monitor) {
		List<String> badBlacklists = new ArrayList<String>();
		monitor.message(CHECKING_BLACKLISTS);
		BlacklistProjectConfigurationItem blacklistProjectItem = project
				.getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
		Collection<BlacklistConnectionDescriptor> blacklistConnectionDescriptors = blacklistProjectItem
				.getBlacklistConnectionDescriptors();
		monitor.setRemainingUnits(blacklistConnectionDescriptors.size());
		for (BlacklistConnectionDescriptor descriptor : blacklistConnectionDescriptors) {
			String path = descriptor.getUrl();
			if (descriptor instanceof LocalBlacklistConnectionDescriptor) {
				// The flag follows the file's existence, and only local descriptors are checked at
				// all.
				if (checkFileExists(path)) {
					descriptor.setValid(true);
				} else {
					descriptor.setValid(false);
					badBlacklists.add(descriptor.getBlacklistId());
					LOG.error("Problem reading blacklist directory ({}). Blacklist will be skipped.", path); //$NON-NLS-1$
				}
			}
			monitor.doneUnits(1);
		}
		// Written back after the loop so the setValid changes on the descriptors are kept in the
		// project configuration.
		project.updateProjectConfigurationItem(blacklistProjectItem);
		return badBlacklists;
	}

	/**
	 * Follows the blacklist pattern, but a glossary records failure through setInvalidPath, where
	 * true means the path is missing, instead of through a valid flag.
	 */
	private List<String> checkValidGlossaries(BlProject project, ProcessMonitor monitor) {
		List<String> badGlossaries = new ArrayList<String>();
		monitor.message(CHECKING_GLOSSARIES);
		GlossaryProjectConfigurationItem glossaryProjectItem = project
				.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
		Collection<GlossaryConnectionDescriptor> glossaryConnectionDescriptors = glossaryProjectItem
				.getGlossaryConnectionDescriptors();
		monitor.setRemainingUnits(glossaryConnectionDescriptors.size());
		for (GlossaryConnectionDescriptor descriptor : glossaryConnectionDescriptors) {
			String path = descriptor.getUrl();
			if (descriptor instanceof LocalGlossaryConnectionDescriptor) {
				if (checkFileExists(path)) {
					descriptor.setInvalidPath(false);
				} else {
					descriptor.setInvalidPath(true);
					badGlossaries.add(descriptor.getGlossaryId());
					LOG.error("Problem reading glossary directory ({}). Glossary will be skipped.", path); //$NON-NLS-1$
				}
			}
			monitor.doneUnits(1);
		}
		project.updateProjectConfigurationItem(glossaryProjectItem);
		return badGlossaries;
	}

	/**
	 * Reference files are read from the MlProject, not the BlProject. When an MlProject is
	 * checked, every BlProject rechecks the same list, and the id of a missing file is added to
	 * the result once for each BlProject.
	 */
	private List<String> checkValidReferenceFiles(BlProject project, ProcessMonitor monitor) {
		List<String> badRefFiles = new ArrayList<String>();
		monitor.message(CHECKING_REFERENCE_FILES);
		MlProject mlProject = project.getMlProject();
		ReferenceFilesProjectConfigurationItem referenceFilesItem = mlProject
				.getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);
		List<String> allFileIds = referenceFilesItem.getAllFileIds();
		monitor.setRemainingUnits(allFileIds.size());
		for (String fileId : allFileIds) {
			AbstractProjectReferenceFile refFile = referenceFilesItem.getRefFile(fileId);
			String path = refFile.getPath();
			// A null or empty path is treated as invalid before the file system is touched, which
			// keeps new File(null) from being reached. For example, a path of "" goes straight to
			// the else branch.
			if (StringUtils.isNotEmpty(path) && checkFileExists(path)) {
				refFile.setReferenceFileInvalid(false);
			} else {
				badRefFiles.add(fileId);
				refFile.setReferenceFileInvalid(true);
				LOG.error("Problem reading reference file ({}). File will be skipped.", path); //$NON-NLS-1$
			}
			monitor.doneUnits(1);
		}
		mlProject.updateProjectConfigurationItem(referenceFilesItem);
		return badRefFiles;
	}

	/**
	 * Source files also come from the MlProject. Only entries of type ProjectFileType.FILE are
	 * tested; the others keep their flag but still count one unit.
	 */
	private List<String> checkValidSourceFiles(BlProject project, ProcessMonitor monitor) {
		List<String> badSourceFiles = new ArrayList<String>();
		monitor.message(CHECKING_SOURCE_FILES);
		MlProject mlProject = project.getMlProject();
		SourceFilesProjectConfigurationItem sourceFilesItem = mlProject
				.getProjectConfigurationItem(SourceFilesProjectConfigurationItem.class);
		List<AbstractProjectSourceFile> allProjectSourceFiles = sourceFilesItem.getAllProjectSourceFiles();
		monitor.setRemainingUnits(allProjectSourceFiles.size());
		for (AbstractProjectSourceFile sourceFile : allProjectSourceFiles) {
			if (sourceFile.getSourceFileType() == ProjectFileType.FILE) {
				String path = sourceFile.getPath();
				if (checkFileExists(path)) {
					sourceFile.setSourceFileInvalid(false);
				} else {
					badSourceFiles.add(sourceFile.getId());
					sourceFile.setSourceFileInvalid(true);
					LOG.error("Problem reading source file ({}). File will be skipped.", path); //$NON-NLS-1$
				}
			}
			monitor.doneUnits(1);
		}
		mlProject.updateProjectConfigurationItem(sourceFilesItem);
		return badSourceFiles;
	}

	/**
	 * A local TM descriptor gets both flags, set as a pair so that invalidPath and valid are
	 * always opposite. Non-local descriptors are left untouched.
	 */
	private List<String> checkValidTms(BlProject project, ProcessMonitor monitor) {
		List<String> badTms = new ArrayList<String>();
		monitor.message(CHECKING_TMS);
		TmProjectConfigurationItem tmProjectItem = project
				.getProjectConfigurationItem(TmProjectConfigurationItem.class);
		Collection<TmConnectionDescriptor> tmConnectionDescriptors = tmProjectItem.getTmConnectionDescriptors();
		monitor.setRemainingUnits(tmConnectionDescriptors.size());
		for (TmConnectionDescriptor tmConnectionDescriptor : tmConnectionDescriptors) {
			String path = tmConnectionDescriptor.getUrl();
			if (tmConnectionDescriptor instanceof LocalTmConnectionDescriptor) {
				LocalTmConnectionDescriptor desc = (LocalTmConnectionDescriptor) tmConnectionDescriptor;
				if (checkFileExists(path)) {
					desc.setInvalidPath(false);
					desc.setValid(true);
				} else {
					desc.setInvalidPath(true);
					desc.setValid(false);
					badTms.add(tmConnectionDescriptor.getTmId());
					LOG.error("Problem reading TM directory ({}). TM will be skipped.", path); //$NON-NLS-1$
				}
			}
			monitor.doneUnits(1);
		}
		project.updateProjectConfigurationItem(tmProjectItem);
		return badTms;
	}

	/**
	 * Validity is decided by opening each XLIFF with the service and reading its segment count; a
	 * missing file or a RuntimeException marks it invalid. This method never sets a descriptor
	 * back to valid, so one already flagged invalid stays so.
	 */
	private List<String> checkValidXliffs(BlProject project, ProcessMonitor monitor) {
		List<String> badXliffs = new ArrayList<String>();
		monitor.message(CHECKING_XLIFFS);
		XliffFilesProjectConfigurationItem xliffFilesItem = project
				.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
		Collection<XliffDocumentDescriptor> xliffDescs = xliffFilesItem.getXliffDescs();
		monitor.setRemainingUnits(xliffDescs.size());
		for (XliffDocumentDescriptor descriptor : xliffDescs) {
			String xliffPath = descriptor.getAbsoluteXliffPath(project);
			// The document is opened before the validity test even for descriptors already marked
			// invalid; a missing file yields null and is reported as bad.
			Bilingment bilingment = provideBilingment(xliffPath);
			// Only descriptors that are still valid are tested again; for the others the opened
			// document is simply dropped.
			if (descriptor.isValidXliff()) {
				if (bilingment != null) {
					try {
						// The segment count is read only to force the document to be parsed, and
						// its value is not used.
						bilingment.getTotalSegmentCount();
					} catch (RuntimeException e) {
						badXliffs.add(descriptor.getXliffId());
						descriptor.setInvalidXliff(true);
						LOG.error(String.format("Problem reading file (%s). File will be skipped.", xliffPath)); //$NON-NLS-1$
					}
				} else {
					badXliffs.add(descriptor.getXliffId());
					descriptor.setInvalidXliff(true);
					LOG.error(String.format("Problem reading file (%s). File will be skipped.", xliffPath)); //$NON-NLS-1$
				}
			}
			// Read again after the test above, so a file that was flagged invalid just now skips
			// the timestamp refresh.
			if (descriptor.isValidXliff()) {
				long lastModifiedDate = DateUtils.getLastModifiedTimestamp(xliffPath);
				// The stored date is replaced only when TimestampUtils.equals reports a
				// difference, so the descriptor stays unchanged otherwise.
				if (!TimestampUtils.equals(descriptor.getLastSavedDate(), lastModifiedDate)) {
					descriptor.setLastSavedDate(lastModifiedDate);
				}
			}
			monitor.doneUnits(1);
		}
		project.updateProjectConfigurationItem(xliffFilesItem);
		return badXliffs;
	}

	/**
	 * Synchronized with the setter, so a thread calling this sees a service bound or cleared by
	 * another thread.
	 */
	private synchronized XliffFileOpenerService getXliffFileOpenerService() {
		return _xliffFileOpenerService;
	}

	/**
	 * A file's date counts only if it is nonzero and isAfterWithIgnoredMs reports it later than
	 * both the running maximum and the file's creation date. For example, a stored date of 0 is
	 * always rejected.
	 */
	private boolean isLastSavedDateValid(long fileLastSavedDate, long blProjectLastSavedDate, long fileCreationDate) {
		return fileLastSavedDate != 0l && TimestampUtils.isAfterWithIgnoredMs(fileLastSavedDate, blProjectLastSavedDate)
				&& TimestampUtils.isAfterWithIgnoredMs(fileLastSavedDate, fileCreationDate);
	}

	/**
	 * When nothing exists at the path, this returns null without calling the service, and
	 * checkValidXliffs treats null as a bad XLIFF. Otherwise the service opens the document
	 * uninitialized.
	 */
	private Bilingment provideBilingment(String bilingmentPath) {
		File file = new File(bilingmentPath);
		Bilingment bilingment;
		if (file.exists()) {
			bilingment = getXliffFileOpenerService().openUninitializedDocument(bilingmentPath);
		} else {
			bilingment = null;
		}
		return bilingment;
	}

	private ProcessMonitor provideProcessMonitor(ProcessMonitor monitor) {
		ProcessMonitor checkedMonitor = monitor;
		if (checkedMonitor == null) {
			checkedMonitor = new DummyProcessMonitor();
		}
		return checkedMonitor;
	}

	/**
	 * Returns the latest acceptable saved date among the valid XLIFFs, or -1 when blProject is
	 * null or no date passes isLastSavedDateValid. A stored -1 is replaced by the file's
	 * last-modified timestamp and saved on the descriptor, which is why the item is written back.
	 * For example, an XLIFF whose date comes before its creation date is skipped, and the maximum
	 * is taken from the rest.
	 */
	private long recalculateBlProjectLastSavedDate(BlProject blProject) {
		long lastSaveDate = -1l;
		if (blProject != null) {
			XliffFilesProjectConfigurationItem xliffItem = blProject
					.getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
			for (XliffDocumentDescriptor desc : xliffItem.getValidXliffDescs()) {
				long lastSavedDate = desc.getLastSavedDate();
				if (lastSavedDate == -1l) {
					String absoluteXliffPath = desc.getAbsoluteXliffPath(blProject);
					lastSavedDate = DateUtils.getLastModifiedTimestamp(absoluteXliffPath);
					desc.setLastSavedDate(lastSavedDate);
				}
				if (isLastSavedDateValid(lastSavedDate, lastSaveDate, desc.getCreationDate())) {
					lastSaveDate = lastSavedDate;
				}
			}
			blProject.updateProjectConfigurationItem(xliffItem);
		}
		return lastSaveDate;
	}

	/**
	 * Starts from the MlProject's creation date and moves to a BlProject's date only when
	 * isAfterWithIgnoredMs reports it as later; the result is stored on the shared item. A null
	 * project only posts the message.
	 */
	private void recalculateLastSavedDate(MlProject project, ProcessMonitor monitor) {
		monitor.message(RECALCULATING_LAST_SAVED_MONITOR_VIEWABLE);
		if (project != null) {
			MlSharedDataConfigurationItem mlItem = project
					.getProjectConfigurationItem(MlSharedDataConfigurationItem.class);
			long lastSaveDate = mlItem.getMlCreationDate();
			List<BlProject> blProjects = project.getBlProjects();
			monitor.setRemainingUnits(blProjects.size());
			for (BlProject blProject : blProjects) {
				long lastModifiedDate = recalculateBlProjectLastSavedDate(blProject);
				if (TimestampUtils.isAfterWithIgnoredMs(lastModifiedDate, lastSaveDate)) {
					lastSaveDate = lastModifiedDate;
				}
				monitor.doneUnits(1);
			}
			mlItem.setLastSavedDate(lastSaveDate);
			project.updateProjectConfigurationItem(mlItem);
		}
	}

	/**
	 * Counts the enabled checks but returns at least 1, so the linear iterator is never made with
	 * zero parts when every flag is off. For example, enabling only XLIFFs and TMs gives 2.
	 */
	private int recalculateNumberOfSubMonitors(ProjectResourceValidatorConfiguration conf) {
		int numOfMonitors = 0;
		if (conf.isCheckXliffs()) {
			numOfMonitors++;
		}
		if (conf.isCheckSourceFiles()) {
			numOfMonitors++;
		}
		if (conf.isCheckReferenceFiles()) {
			numOfMonitors++;
		}
		if (conf.isCheckTms()) {
			numOfMonitors++;
		}
		if (conf.isCheckGlossaries()) {
			numOfMonitors++;
		}
		if (conf.isCheckBlacklists()) {
			numOfMonitors++;
		}
		return numOfMonitors == 0 ? 1 : numOfMonitors;
	}

	private synchronized void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
		_xliffFileOpenerService = xliffFileOpenerService;
	}

	/**
	 * Binding hook for the opener service; a later call replaces any service bound before it.
	 */
	protected void addXliffFileOpenerService(XliffFileOpenerService service) {
		setXliffFileOpenerService(service);
	}

	/**
	 * The field is cleared only when the given service equals the bound one, so removing an older
	 * instance leaves a newer binding in place.
	 */
	protected void removeXliffFileOpenerService(XliffFileOpenerService service) {
		if (service.equals(getXliffFileOpenerService())) {
			setXliffFileOpenerService(null);
		}
	}

}
