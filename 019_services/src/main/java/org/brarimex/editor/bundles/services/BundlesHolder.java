/*
 * Keeps at most one BundleInfo per bundle name, filled through addBundleToQueue, where a later
 * bundle replaces the stored one only when the version comparator favours it; null bundles are
 * ignored.
 */
package org.brarimex.editor.bundles.services;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.osgi.BundleInfo;
import org.brarimex.editor.osgi.BundleVersionComparator;

public class BundlesHolder {
    /**
     * Keyed by bundle name; a HashMap, so iteration follows no insertion order despite the queue
     * naming.
     */
    private final Map<String, BundleInfo> _bundlesQueue = new HashMap<>();
    private final BundleVersionComparator _bundleVersionComparator = new BundleVersionComparator();

    public void addBundleToQueue(final BundleInfo bundleInfo) {
        if (bundleInfo != null) {
            final String bundleName = bundleInfo.getName();
            final BundleInfo existingBundle = getBundlesQueue().get(bundleName);

            // The existing version is the first argument, the candidate the second; when the
            // comparator returns false, the first-added entry stays.
            if (existingBundle == null || getBundleVersionComparator()
                    .isNewVersionHigher(existingBundle.getVersion(), bundleInfo.getVersion())) {
                getBundlesQueue().put(bundleName, bundleInfo);
            }
        }
    }

    /**
     * Returns the live map itself, so callers' changes alter the held bundles.
     */
    public Map<String, BundleInfo> getBundlesQueue() {
        return _bundlesQueue;
    }

    private BundleVersionComparator getBundleVersionComparator() {
        return _bundleVersionComparator;
    }
}
