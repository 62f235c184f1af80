/*
 * Keeps the segment-changes report settings: a report name prefix, a report location option and a
 * nested SegmentChangesDescriptor. isModified combines its own flag with the descriptor's, and
 * clearModified resets both, so edits made through getSegmentChangesDescriptor also make the item
 * dirty.
 */
package org.brarimex.editor.quicktools.services.items;

import org.brarimex.editor.project.services.QtApplicationConfigurationItem;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptor;

public class QtSegmentChangesConfigurationItem implements QtApplicationConfigurationItem {
	private static final String REPORT_NAME_PREFIX = "segmentchanges";

	private final SegmentChangesDescriptor _segmentChangesDescriptor = new SegmentChangesDescriptor();

	private String _reportNamePrefix;
	private boolean _modified;
	private QtReportLocationType _reportLocationOption;

	{
		// Both fields start null, so these calls always see a change. A new item therefore reports
		// isModified true until clearModified is called.
		setReportNamePrefix(REPORT_NAME_PREFIX);
		setReportLocationOption(QtReportLocationType.NEXT_TO_ORIGINAL);
	}

	@Override
	public void clearModified() {
		setModified(false);
		getSegmentChangesDescriptor().clearModified();
	}

	public QtReportLocationType getReportLocationOption() {
		return _reportLocationOption;
	}

	public String getReportNamePrefix() {
		return _reportNamePrefix;
	}

	public SegmentChangesDescriptor getSegmentChangesDescriptor() {
		return _segmentChangesDescriptor;
	}

	@Override
	public boolean isModified() {
		return _modified || getSegmentChangesDescriptor().isModified();
	}

	public void setModified(final boolean modified) {
		_modified = modified;
	}

	public void setReportLocationOption(final QtReportLocationType reportLocationOption) {
		// Enum values are compared by reference, so passing null after a value has been set counts
		// as a change.
		if (reportLocationOption != getReportLocationOption()) {
			_reportLocationOption = reportLocationOption;
			setModified(true);
		}
	}

	public void setReportNamePrefix(final String reportNamePrefix) {
		// reportNamePrefix must be non-null because equals is called on it, while the current
		// prefix may be null.
		if (!reportNamePrefix.equals(getReportNamePrefix())) {
			_reportNamePrefix = reportNamePrefix;
			setModified(true);
		}
	}
}
