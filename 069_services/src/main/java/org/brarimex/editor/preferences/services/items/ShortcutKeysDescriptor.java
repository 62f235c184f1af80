/*
 * Describes one command's shortcut: its name, key combination, menu item name, an extra string and
 * the list of contexts it is available in. The constructor turns an empty or null name, shortcut
 * or menu item name into "" through private setters. After construction, modifyDescriptor is the
 * only public way to change the descriptor, and it alone raises the modified flag.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.List;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.ConfigurationItemDescriptor;

public class ShortcutKeysDescriptor implements ConfigurationItemDescriptor {

    private String _additionalObj;
    private List<String> _availableIn;
    private String _menuItemName;
    private boolean _modified;
    private String _name;
    private String _shortcut;

    public ShortcutKeysDescriptor(final String name, final String shortcut, final String additionalObj,
            final String menuItemName, final List<String> availableIn) {
        setName(name);
        setShortcut(shortcut);
        setMenuItemName(menuItemName);
        setAdditionalObj(additionalObj);
        setAvailableIn(availableIn);
    }

    public void clearModified() {
        setModified(false);
    }

    public String getAdditionalObj() {
        return _additionalObj;
    }

    public List<String> getAvailableIn() {
        return _availableIn;
    }

    public String getMenuItemName() {
        return _menuItemName;
    }

    public String getName() {
        return _name;
    }

    public String getShortcut() {
        return _shortcut;
    }

    public boolean isModified() {
        return _modified;
    }

    /**
     * Copies the name, shortcut and availability list from newDescriptor and sets the flag to
     * whether anything changed; the menu item name and extra string are never copied. A field that
     * is empty here is always overwritten and counted as a change, so "" to "" still marks the
     * descriptor modified. An unchanged merge passes false to setModified, which clears any flag
     * left from an earlier change.
     */
    public void modifyDescriptor(final ShortcutKeysDescriptor newDescriptor) {
        boolean modified = false;

        if (StringUtils.isEmpty(_name) || !_name.equals(newDescriptor.getName())) {
            _name = newDescriptor.getName();
            modified = true;
        }

        if (StringUtils.isEmpty(_shortcut) || !_shortcut.equals(newDescriptor.getShortcut())) {
            _shortcut = newDescriptor.getShortcut();
            modified = true;
        }

        if (StringUtils.isEmpty(_shortcut) || !_shortcut.equals(newDescriptor.getShortcut())) {
            _shortcut = newDescriptor.getShortcut();
            modified = true;
        }

        // List.equals compares element by element in order, so the same contexts in a different
        // order count as a change.
        if (!_availableIn.equals(newDescriptor.getAvailableIn())) {
            _availableIn = newDescriptor.getAvailableIn();
            modified = true;
        }

        setModified(modified);
    }

    private void setAdditionalObj(String additionalObj) {
        _additionalObj = additionalObj;
    }

    private void setAvailableIn(final List<String> availableIn) {
        _availableIn = availableIn;
    }

    private void setMenuItemName(final String menuItemName) {
        _menuItemName = StringUtils.isEmpty(menuItemName) ? "" : menuItemName;
    }

    private void setModified(final boolean modified) {
        _modified = modified;
    }

    private void setName(final String name) {
        if (StringUtils.isNotEmpty(name)) {
            _name = name;
        } else {
            _name = "";
        }
    }

    private void setShortcut(final String shortcut) {
        if (StringUtils.isNotEmpty(shortcut)) {
            _shortcut = shortcut;
        } else {
            _shortcut = "";
        }
    }

}
