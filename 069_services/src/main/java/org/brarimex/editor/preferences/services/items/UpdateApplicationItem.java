/*
 * Keeps update settings: the default and installed bundles, each keyed by bundle name, the last
 * automatic update check time, and whether an app update was noticed or skipped before. Every
 * mutator compares against the stored value and sets a single modified flag only on a real change.
 * There are no nested parts, so isModified and clearModified concern only that flag.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.project.services.ApplicationConfigurationItem;

/**
 * Application configuration to keep all the changes in plugins unchanged
 * between sessions.
 * 
 * 
 */
public class UpdateApplicationItem implements ApplicationConfigurationItem {

    private final Map<String, BundleDescriptor> _defaultBundles;

    private Map<String, BundleDescriptor> _installedBundles;

    /**
     * Stays 0 until set; the setter marks the item modified only when the value differs.
     */
    private long _lastAutomaticUpdateCheckTime;

    private boolean _modified;
    
    private boolean _updateAppNoticedPreviosly;

    private boolean _updateAppSkippedPreviously;

    public UpdateApplicationItem() {
        _defaultBundles = new HashMap<String, BundleDescriptor>();

        // Installed bundles are assigned through the private setter; both maps start empty and the
        // modified flag starts false.
        setInstalledPluginsInternal(new HashMap<String, BundleDescriptor>());
    }

    public void addDefaultBundle(BundleDescriptor bundle) {
        String name = bundle.getName();

        // A bundle is stored when its name is new or when it is not equal to the descriptor under
        // that name, replacing the old entry. An equal duplicate leaves the map and the flag
        // untouched: adding the same new descriptor twice marks the item modified only on the
        // first call.
        if (!getDefaultBundlesInternal().containsKey(name)
            || !bundle.equals(getDefaultBundlesInternal().get(name))) {

            getDefaultBundlesInternal().put(bundle.getName(), bundle);

            setModified(true);
        }
    }

    public void addInstalledBundle(BundleDescriptor bundle) {
        String name = bundle.getName();

        // Same rule as for default bundles, applied to the installed map.
        if (!getInstalledBundlesInternal().containsKey(name)
            || !bundle.equals(getInstalledBundlesInternal().get(name))) {

            getInstalledBundlesInternal().put(bundle.getName(), bundle);

            setModified(true);
        }
    }

    public void addInstalledBundles(Collection<BundleDescriptor> bundles) {
        // Each bundle goes through addInstalledBundle, so the item becomes modified if at least
        // one bundle was new or different; an empty collection changes nothing.
        for (BundleDescriptor bundle : bundles) {
            addInstalledBundle(bundle);
        }
    }

    public void clearModified() {
        setModified(false);
    }

    public Map<String, BundleDescriptor> getDefaultBundles() {
        // Unmodifiable views over the live maps, so they reflect later additions but cannot be
        // used to change them.
        return Collections.unmodifiableMap(_defaultBundles);
    }

    public Map<String, BundleDescriptor> getInstalledBundles() {
        return Collections.unmodifiableMap(_installedBundles);
    }

    public long getLastAutomaticCheckForUpdateTime() {
        return _lastAutomaticUpdateCheckTime;
    }

    public boolean isModified() {
        return _modified;
    }

    public boolean isUpdateAppNoticedPreviosly() {
        return _updateAppNoticedPreviosly;
    }

    public boolean isUpdateAppSkippedPreviously() {
        return _updateAppSkippedPreviously;
    }

    public void setLastAutomaticCheckForUpdateTime(
            long lastAutomaticUpdateCheckTime) {
        if (lastAutomaticUpdateCheckTime != _lastAutomaticUpdateCheckTime) {
            _lastAutomaticUpdateCheckTime = lastAutomaticUpdateCheckTime;

            setModified(true);
        }
    }

    public void setUpdateAppNoticedPreviosly(boolean updateAppNoticedPreviosly) {
        if (updateAppNoticedPreviosly != _updateAppNoticedPreviosly) {
            _updateAppNoticedPreviosly = updateAppNoticedPreviosly;
            
            setModified(true);
        }
    }
    
    public void setUpdateAppSkippedPreviously(boolean updateAppSkippedPreviously) {
        if (updateAppSkippedPreviously != _updateAppSkippedPreviously) {
            _updateAppSkippedPreviously = updateAppSkippedPreviously;
            
            setModified(true);
        }
    }

    private Map<String, BundleDescriptor> getDefaultBundlesInternal() {
        return _defaultBundles;
    }

    private Map<String, BundleDescriptor> getInstalledBundlesInternal() {
        return _installedBundles;
    }

    private void setInstalledPluginsInternal(
            Map<String, BundleDescriptor> installedBundles) {
        _installedBundles = installedBundles;
    }

    /**
     * Private, so outside code can lower the flag only through clearModified; it is raised only by
     * this class's mutators.
     */
    private void setModified(boolean modified) {
        _modified = modified;
    }
}
