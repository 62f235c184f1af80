/*
 * Keeps the user's remembered choices: whether to open a project after creating or importing it,
 * whether to create a blacklist from the glossary dialog, the preferred export and note types,
 * where imported projects go, plus a nested UserSelectionsPcData and SegmentChangesDescriptor.
 * Setters compare with != or Objects.equals, so null values are handled and only real changes set
 * the modified flag. The nested objects are handed out live and changed by callers directly, which
 * is why isModified and clearModified also consult them.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.Objects;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;
import org.brarimex.editor.project.services.item.SegmentChangesDescriptor;
import org.brarimex.foundation3.xliff.model.XliffSegmentNoteType;

public class UserSelectionsConfigurationItem implements ApplicationConfigurationItem {

    private boolean _createBlacklistFromGlossaryDialog;

    private boolean _modified;

    private boolean _openProjectAfterCreation;

    private boolean _openProjectAfterImport;

    private ExportNotesType _preferredExportType;

    private XliffSegmentNoteType _preferredNoteType;

    private final SegmentChangesDescriptor _segmentChangesDescriptor;

    private final UserSelectionsPcData _userSelectionsPcData;

    private ImportProjectLocationOption _importProjectLocationOption;

    /**
     * Starts null and is compared with Objects.equals, so setting null again is no change while
     * setting a value from null is.
     */
    private String _newProjectLocationAfterImport;

    public UserSelectionsConfigurationItem() {
        // The three boolean defaults are applied through setters: each field starts false, so each
        // call is a real change and sets the modified flag. A new item therefore reports
        // isModified as true until clearModified is called. These setters touch only boolean
        // fields, so calling them before the final fields are assigned does not matter.
        setOpenProjectAfterImport(true);

        setOpenProjectAfterCreation(true);

        setCreateBlacklistFromGlossaryDialog(true);

        _userSelectionsPcData = new UserSelectionsPcData();

        _segmentChangesDescriptor = new SegmentChangesDescriptor();

        // The remaining defaults are assigned directly and leave the flag as it is.
        _preferredExportType = ExportNotesType.WORD;

        _preferredNoteType = XliffSegmentNoteType.TRANSLATION;

        _importProjectLocationOption = ImportProjectLocationOption.PROJECTS_LOCATION;
    }

    @Override
    public void clearModified() {
        setModified(false);

        // The nested parts are reset too, so isModified is false after clearModified.
        getUserSelectionsPcData().clearModified();

        getSegmentChangesDescriptor().clearModified();
    }

    public ImportProjectLocationOption getImportProjectLocationOption() {
        return _importProjectLocationOption;
    }

    public String getNewProjectLocationAfterImport() {
        return _newProjectLocationAfterImport;
    }

    public ExportNotesType getPreferredExportType() {
        return _preferredExportType;
    }

    public XliffSegmentNoteType getPreferredNoteType() {
        return _preferredNoteType;
    }

    /**
     * Returns the live nested object; changes made through it are reported by isModified through
     * its own flag, not this item's.
     */
    public SegmentChangesDescriptor getSegmentChangesDescriptor() {
        return _segmentChangesDescriptor;
    }

    /**
     * Returned live as well; its flag is combined into isModified and reset by clearModified.
     */
    public UserSelectionsPcData getUserSelectionsPcData() {
        return _userSelectionsPcData;
    }

    public boolean isCreateBlacklistFromGlossaryDialog() {
        return _createBlacklistFromGlossaryDialog;
    }

    @Override
    public boolean isModified() {
        return _modified || getUserSelectionsPcData().isModified()
               || getSegmentChangesDescriptor().isModified();
    }

    public boolean isOpenProjectAfterCreation() {
        return _openProjectAfterCreation;
    }

    public boolean isOpenProjectAfterImport() {
        return _openProjectAfterImport;
    }

    public void setCreateBlacklistFromGlossaryDialog(
            boolean createBlacklistFromGlossaryDialog) {
        if (createBlacklistFromGlossaryDialog != _createBlacklistFromGlossaryDialog) {
            _createBlacklistFromGlossaryDialog = createBlacklistFromGlossaryDialog;

            setModified(true);
        }
    }

    public void setImportProjectLocationOption(
            ImportProjectLocationOption importProjectLocationOption) {
        // Objects.equals lets either side be null: null to null is no change, while null to a
        // value or back counts as one.
        if (!Objects.equals(_importProjectLocationOption,
                            importProjectLocationOption)) {
            _importProjectLocationOption = importProjectLocationOption;

            setModified(true);
        }
    }

    /**
     * Public, so callers can mark or unmark this item directly; it leaves the nested parts' flags
     * alone, so passing false does not make isModified false while they are changed.
     */
    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setNewProjectLocationAfterImport(
            String newProjectLocationAfterImport) {
        if (!Objects.equals(_newProjectLocationAfterImport,
                            newProjectLocationAfterImport)) {
            _newProjectLocationAfterImport = newProjectLocationAfterImport;

            setModified(true);
        }
    }

    public void setOpenProjectAfterCreation(boolean openProjectAfterCreation) {
        if (openProjectAfterCreation != _openProjectAfterCreation) {
            _openProjectAfterCreation = openProjectAfterCreation;

            setModified(true);
        }
    }

    public void setOpenProjectAfterImport(boolean openProjectAfterImport) {
        if (openProjectAfterImport != _openProjectAfterImport) {
            _openProjectAfterImport = openProjectAfterImport;

            setModified(true);
        }
    }

    public void setPreferredExportType(ExportNotesType preferredExportType) {
        if (!Objects.equals(_preferredExportType, preferredExportType)) {
            _preferredExportType = preferredExportType;

            setModified(true);
        }
    }

    public void setPreferredNoteType(XliffSegmentNoteType preferredNoteType) {
        if (!Objects.equals(_preferredNoteType, preferredNoteType)) {
            _preferredNoteType = preferredNoteType;

            setModified(true);
        }
    }
}
