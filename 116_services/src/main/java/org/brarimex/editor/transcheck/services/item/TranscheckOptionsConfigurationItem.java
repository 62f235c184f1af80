/*
 * Keeps a project's transcheck settings: an active switch, a flag for showing a download button,
 * and a set of named tests that can each be enabled. A modified flag records unsaved changes. It
 * is raised by adding a test or by actually changing the active switch, and lowered by
 * clearModified or clearItem.
 */
package org.brarimex.editor.transcheck.services.item;

import java.util.Set;

import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.brarimex.editor.transcheck.services.config.SingleTranscheckTestConfiguration;
import org.brarimex.editor.transcheck.services.config.TranscheckTestsConfiguration;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;

public class TranscheckOptionsConfigurationItem implements MlProjectConfigurationItem {

	private boolean _activeTranscheck;

	private boolean _modified;

	private boolean _showDownloadTranscheckButton;

	private final TranscheckTestsConfiguration _transcheckTestsConfiguration = new TranscheckTestsConfiguration();

	public TranscheckOptionsConfigurationItem() {
		// The field already defaults to false, so this call changes nothing and leaves the item
		// unmodified.
		setActiveTranscheck(false);
	}

	public void addTranscheckTest(SingleTranscheckTestConfiguration transcheck) {
		getTranscheckTestsConfigurationInternal().addTranscheckTest(transcheck);
		setModified(true);
	}

	public void clearItem() {
		getTranscheckTestsConfigurationInternal().clear();
		setActiveTranscheck(false);
		// Runs last because setActiveTranscheck(false) above may have just set the modified flag.
		clearModified();
	}

	@Override
	public void clearModified() {
		setModified(false);
	}

	public SingleTranscheckTestConfiguration getTranscheckTest(String transcheckTestName) {
		return getTranscheckTestsConfigurationInternal().getTranscheckTest(transcheckTestName);
	}

	public Set<String> getTranscheckTestNames() {
		return getTranscheckTestsConfigurationInternal().getTranscheckTestNames();
	}

	public boolean isActiveTranscheck() {
		return _activeTranscheck;
	}

	public boolean isAnyTranscheckTestEnabled() {
		// Starts false, so an empty test set yields false; the loop stops at the first enabled
		// test.
		boolean anyTestEnabled = false;

		for (String transcheckTestName : getTranscheckTestNames()) {
			anyTestEnabled = getTranscheckTestsConfigurationInternal().isTestEnabled(transcheckTestName);

			if (anyTestEnabled) {
				break;
			}
		}

		return anyTestEnabled;
	}

	public boolean isEnabledTranscheckTest(ValidationCheckType transcheckTestType) {
		return getTranscheckTestsConfigurationInternal().isTestEnabled(transcheckTestType.type());
	}

	@Override
	public boolean isModified() {
		return _modified;
	}

	public boolean isShowDownloadTranscheckButton() {
		return _showDownloadTranscheckButton;
	}

	public TranscheckTestsConfiguration provideTranscheckConfiguration() {
		// Returns clone() of the internal configuration rather than the field itself.
		return getTranscheckTestsConfigurationInternal().clone();
	}

	public void setActiveTranscheck(boolean activeTranscheck) {
		// Only a real change marks the item modified, so passing the current value leaves the flag
		// alone.
		if (_activeTranscheck != activeTranscheck) {
			_activeTranscheck = activeTranscheck;
			setModified(true);
		}
	}

	public void setModified(boolean modified) {
		_modified = modified;
	}

	public void setShowDownloadTranscheckButton(boolean showDownloadTranscheckButton) {
		// Unlike the other setters, this one never sets the modified flag.
		_showDownloadTranscheckButton = showDownloadTranscheckButton;
	}

	private TranscheckTestsConfiguration getTranscheckTestsConfigurationInternal() {
		return _transcheckTestsConfiguration;
	}
}
