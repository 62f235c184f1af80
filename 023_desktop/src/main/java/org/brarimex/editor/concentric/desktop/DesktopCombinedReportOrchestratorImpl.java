/*
 * Answers only the next-gen report flag, read through a master settings service held in one field;
 * the other two orchestrator operations throw unchecked exceptions. The service is bound and
 * unbound through the protected add and remove methods, and every read or write of the field goes
 * through the synchronized getter and setter.
 */
package org.brarimex.editor.concentric.desktop;

import java.io.File;
import java.util.concurrent.TimeoutException;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.concentric.services.CombinedReportOrchestrator;
import org.brarimex.editor.concentric.services.NextGenReportConfig;
import org.brarimex.editor.concentric.services.NextGenReportConfigKeys;
import org.brarimex.editor.concentric.services.exception.CombinedReportOrchestratorException;
import org.brarimex.editor.concentric.services.exception.ConcentricApiException;
import org.brarimex.editor.concentric.services.exception.JobExecutionException;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;

/**
 * Desktop implementation: combined report generation and next-gen transcheck
 * are not supported and throw; only the next-gen report setting is read.
 */
public class DesktopCombinedReportOrchestratorImpl implements CombinedReportOrchestrator {

	/**
	 * Null until addMasterSettingsService runs, and null again after a matching remove.
	 */
	private MasterSettingsService _masterSettingsService;

	@Override
	public File generateCombinedReportFromNxgReportId(String nextGenReportId, File legacyReportFile,
			ProcessMonitor monitor) throws CombinedReportOrchestratorException, JobExecutionException, TimeoutException {
		// The RuntimeException is not one of the declared checked exceptions, so callers catching
		// only those will not catch it.
		throw new RuntimeException("Combined report functionality not available on desktop!");
	}

	@Override
	public boolean isNextGenReportEnabled() {
		// Looks the flag up through the currently bound service on each call; nothing is cached
		// here.
		return getMasterSettingsService()
				.getConfiguration(NextGenReportConfigKeys.NEXT_GEN_REPORT_ENABLED);
	}

	@Override
	public String runNextGenTranscheck(NextGenReportConfig nextGenReportConfig) throws ConcentricApiException {
		throw new RuntimeException("Combined report functionality not available on desktop!");
	}

	protected void addMasterSettingsService(final MasterSettingsService masterSettingsService) {
		setMasterSettingsService(masterSettingsService);
	}

	protected synchronized MasterSettingsService getMasterSettingsService() {
		return _masterSettingsService;
	}

	protected void removeMasterSettingsService(final MasterSettingsService masterSettingsService) {
		// Clears the field only when the removed service equals the bound one, so removing an
		// older service after a newer one was added leaves the newer one in place.
		if (masterSettingsService.equals(getMasterSettingsService())) {
			setMasterSettingsService(null);
		}
	}

	protected synchronized void setMasterSettingsService(final MasterSettingsService masterSettingsService) {
		_masterSettingsService = masterSettingsService;
	}
}
