/*
 * Keeps four flags for showing languages in full or short form, both in the layout and in the
 * status bar, and tracks whether any of them changed. Each setter reads the current value through
 * its getter and marks the item modified only when the new value differs.
 */
package org.brarimex.editor.preferences.services.items;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class ProjectLayoutConfigurationItem implements ApplicationConfigurationItem {

    private boolean _fullLanguageRepresentation;

    private boolean _fullLanguageRepresentationInStatusBar;

    private boolean _modified;

    private boolean _shortLanguageRepresentation;

    private boolean _shortLanguageRepresentationInStatusBar;

    /**
     * Turns both short-form flags on through the setters. That flips them from false, so a new
     * item starts already marked modified; call clearModified() if the fresh defaults should not
     * count as a change.
     */
    public ProjectLayoutConfigurationItem() {
        setShortLanguageRepresentation(true);
        setShortLanguageRepresentationInStatusBar(true);
    }

    public void clearModified() {
        setModified(false);
    }

    public boolean isFullLanguageRepresentation() {
        return _fullLanguageRepresentation;
    }

    public boolean isFullLanguageRepresentationInStatusBar() {
        return _fullLanguageRepresentationInStatusBar;
    }

    public boolean isModified() {
        return _modified;
    }

    public boolean isShortLanguageRepresentation() {
        return _shortLanguageRepresentation;
    }

    public boolean isShortLanguageRepresentationInStatusBar() {
        return _shortLanguageRepresentationInStatusBar;
    }

    /**
     * Nothing links the full and short flags to each other, so both may be true, or both false, at
     * the same time.
     */
    public void setFullLanguageRepresentation(boolean fullLanguageRepresentation) {
        if (fullLanguageRepresentation != isFullLanguageRepresentation()) {
            _fullLanguageRepresentation = fullLanguageRepresentation;
            setModified(true);
        }
    }

    public void setFullLanguageRepresentationInStatusBar(boolean fullLanguageRepresentationInStatusBar) {
        if (fullLanguageRepresentationInStatusBar != isFullLanguageRepresentationInStatusBar()) {
            _fullLanguageRepresentationInStatusBar = fullLanguageRepresentationInStatusBar;
            setModified(true);
        }
    }

    /**
     * Sets the flag unconditionally and skips the change check the other setters use.
     */
    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setShortLanguageRepresentation(boolean shortLanguageRepresentation) {
        if (shortLanguageRepresentation != isShortLanguageRepresentation()) {
            _shortLanguageRepresentation = shortLanguageRepresentation;
            setModified(true);
        }
    }

    public void setShortLanguageRepresentationInStatusBar(boolean shortLanguageRepresentationInStatusBar) {
        if (shortLanguageRepresentationInStatusBar != isShortLanguageRepresentationInStatusBar()) {
            _shortLanguageRepresentationInStatusBar = shortLanguageRepresentationInStatusBar;
            setModified(true);
        }
    }

}
