/*
 * Holds the shortcut setup: the chosen scheme, the OS type, whether unbound commands are listed,
 * and a map from scheme key to command key to descriptor. Change tracking has two levels. The
 * item's own flag covers its scalar settings and newly added schemes, while each descriptor keeps
 * its own flag. isModified() and clearModified() act on both levels.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class ShortcutKeysConfigurationItem implements ApplicationConfigurationItem {

    /**
     * Starts true, so unbound commands are included until this is turned off.
     */
    private boolean _incUnboundCommands = true;

    private boolean _modified;

    private ShortcutsKeySchemeEnum _selected = ShortcutsKeySchemeEnum.WORDFAST;
    /**
     * Outer key is a scheme and inner key is a command. getShortcuts returns this live map, so
     * entries changed through it do not raise the item's modified flag.
     */
    private final Map<String, Map<String, ShortcutKeysDescriptor>> _shortcuts = new HashMap<String, Map<String, ShortcutKeysDescriptor>>();
    /**
     * Not change-tracked: its setter never touches the modified flag.
     */
    private ShortcutsOsType _shortcutsOsType;

    public void clearModified() {
        setModified(false);
        clearDescriptorsModified();
    }

    public ShortcutsKeySchemeEnum getSelected() {
        return _selected;
    }

    public Map<String, Map<String, ShortcutKeysDescriptor>> getShortcuts() {
        return _shortcuts;
    }

    public ShortcutsOsType getShortcutsOsType() {
        return _shortcutsOsType;
    }

    public boolean isIncUnboundCommands() {
        return _incUnboundCommands;
    }

    /**
     * True when the item's own flag is set or when any descriptor in any scheme reports a change.
     */
    public boolean isModified() {
        return _modified || isAnyDescriptorModified();
    }

    public void setIncUnboundCommands(boolean incUnboundCommands) {
        if (this._incUnboundCommands != incUnboundCommands) {
            this._incUnboundCommands = incUnboundCommands;
            setModified(true);
        }
    }

    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setSelected(ShortcutsKeySchemeEnum selected) {
        if (_selected != selected) {
            _selected = selected;
            setModified(true);
        }
    }

    /**
     * Skips the work when the maps are equal. Otherwise, each incoming scheme missing here is
     * stored as given and marks the item modified. For a scheme already present, each incoming
     * descriptor is merged by modifyDescriptor into the stored descriptor with the same key, and
     * that descriptor records the change. Schemes that exist here but are absent from the input
     * stay as they are.
     */
    public void setShortcuts(final Map<String, Map<String, ShortcutKeysDescriptor>> shortcuts) {
        if (!getShortcuts().equals(shortcuts)) {
            for (final Map.Entry<String, Map<String, ShortcutKeysDescriptor>> scheme : shortcuts.entrySet()) {
                final Map<String, ShortcutKeysDescriptor> itemSchemeShortcuts = getShortcuts().get(scheme.getKey());
                final Map<String, ShortcutKeysDescriptor> schemeShortcuts = scheme.getValue();

                if (itemSchemeShortcuts == null) {
                    getShortcuts().put(scheme.getKey(), scheme.getValue());
                    setModified(true);
                    continue;
                }

                for (final Map.Entry<String, ShortcutKeysDescriptor> shortcut : schemeShortcuts.entrySet()) {
                    final ShortcutKeysDescriptor descriptor = itemSchemeShortcuts.get(shortcut.getKey());
                    descriptor.modifyDescriptor(shortcut.getValue());
                }
            }
        }
    }

    public void setShortcutsOsType(final ShortcutsOsType shortcutsOsType) {
        _shortcutsOsType = shortcutsOsType;
    }

    /**
     * Lowers the flag of each descriptor in each scheme, so a later isAnyDescriptorModified()
     * returns false.
     */
    private void clearDescriptorsModified() {
        final Collection<Map<String, ShortcutKeysDescriptor>> values = getShortcuts().values();
        for (final Map<String, ShortcutKeysDescriptor> value : values) {
            value.values().forEach(desc -> desc.clearModified());
        }
    }

    private boolean isAnyDescriptorModified() {
        boolean modified = false;
        final Collection<Map<String, ShortcutKeysDescriptor>> values = getShortcuts().values();
        for (final Map<String, ShortcutKeysDescriptor> value : values) {
            final boolean descriptorModified = value.values().stream().anyMatch(ShortcutKeysDescriptor::isModified);
            if (descriptorModified) {
                modified = true;
                break;
            }
        }
        return modified;
    }

}
