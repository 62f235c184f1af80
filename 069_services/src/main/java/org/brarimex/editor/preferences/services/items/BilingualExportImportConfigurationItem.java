/*
 * Holds the bilingual review export options: five booleans, plus the output extension, which
 * defaults to DOC. Each setter compares against the current value and raises the modified flag
 * only on a real change. setModified is public, so callers can also set or clear the flag
 * directly, without touching any option.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.bilingualexport.services.BilingualReviewExtensionType;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class BilingualExportImportConfigurationItem implements ApplicationConfigurationItem {

	private boolean _excludeNotesColumn;

	private boolean _exportAsOneBilingualFile;

	private boolean _modified;

	private boolean _openReportAfterExport;

	private BilingualReviewExtensionType _outputExtension;

	private boolean _protectDocument;

	private boolean _trackChanges;

	/**
	 * Defaults: the report opens after export, the notes column is excluded, track changes is on,
	 * the document is not protected, and the export is not a single bilingual file.
	 */
	public BilingualExportImportConfigurationItem() {
		_openReportAfterExport = true;
		_excludeNotesColumn = true;
		_trackChanges = true;
		_protectDocument = false;
		_exportAsOneBilingualFile = false;
		_outputExtension = BilingualReviewExtensionType.DOC;
	}

	@Override
	public void clearModified() {
		setModified(false);
	}

	public BilingualReviewExtensionType getOutputExtension() {
		return _outputExtension;
	}

	public boolean isExcludeNotesColumn() {
		return _excludeNotesColumn;
	}

	public boolean isExportAsOneBilingualFile() {
		return _exportAsOneBilingualFile;
	}

	@Override
	public boolean isModified() {
		return _modified;
	}

	public boolean isOpenReportAfterExport() {
		return _openReportAfterExport;
	}

	public boolean isProtectDocument() {
		return _protectDocument;
	}

	public boolean isTrackChanges() {
		return _trackChanges;
	}

	public void setExcludeNotesColumn(boolean excludeNotesColumn) {
		if (excludeNotesColumn != isExcludeNotesColumn()) {
			_excludeNotesColumn = excludeNotesColumn;
			setModified(true);
		}
	}

	public void setExportAsOneBilingualFile(boolean exportAsOneBilingualFile) {
		if (exportAsOneBilingualFile != isExportAsOneBilingualFile()) {
			_exportAsOneBilingualFile = exportAsOneBilingualFile;
			setModified(true);
		}
	}

	/**
	 * Public, and it does no change check, so any caller can raise or drop the flag independently
	 * of the option fields.
	 */
	public void setModified(boolean modified) {
		_modified = modified;
	}

	public void setOpenReportAfterExport(boolean openReportAfterExport) {
		if (openReportAfterExport != isOpenReportAfterExport()) {
			_openReportAfterExport = openReportAfterExport;
			setModified(true);
		}
	}

	/**
	 * Enum constants are compared by identity, which for enums matches equals. Passing null stores
	 * null and counts as a change when the current value is set.
	 */
	public void setOutputExtension(BilingualReviewExtensionType outputExtension) {
		if (_outputExtension != outputExtension) {
			_outputExtension = outputExtension;
			setModified(true);
		}
	}

	public void setProtectDocument(boolean protectDocument) {
		if (protectDocument != isProtectDocument()) {
			_protectDocument = protectDocument;
			setModified(true);
		}
	}

	public void setTrackChanges(boolean trackChanges) {
		if (trackChanges != isTrackChanges()) {
			_trackChanges = trackChanges;
			setModified(true);
		}
	}
}
