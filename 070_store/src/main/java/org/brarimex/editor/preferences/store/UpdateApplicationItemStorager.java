/*
 * Persists update-related application state under a "bundleDescriptors" element: the time of the
 * last automatic update check, two update-notice flags, and one indexed bundleDescriptor child for
 * each installed bundle. Loading converts the stored UTC date to a timestamp, parses both flags,
 * and rebuilds installed bundles. A bundle is dropped when its type is unknown, its path is not an
 * existing regular file, or its name is empty. Storing writes the same fields into the element
 * returned by recreateStoragerRootElement. copyItemData builds new descriptors for both installed
 * and default bundles; only installed bundles are written to and read from the store.
 */
package org.brarimex.editor.preferences.store;

import java.io.File;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.commons.utils.DateUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.preferences.services.items.BundleDescriptor;
import org.brarimex.editor.preferences.services.items.DuType;
import org.brarimex.editor.preferences.services.items.UpdateApplicationItem;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateApplicationItemStorager extends AbstractStorager<UpdateApplicationItem> {

    private static final String BUNDLE_DESCRIPTOR = "bundleDescriptor";

    private static final String BUNDLE_DESCRIPTORS = "bundleDescriptors";

    private static final String DESCRIPTION = "description";

    private static final String DU_TYPE = "duType";

    private static final String ID = "id";

    private static final String LAST_UPDATE_CHECK = "lastUpdateCheck";

    private static final Logger LOG = LoggerFactory.getLogger(UpdateApplicationItemStorager.class);

    private static final String NAME = "name";

    private static final String PATH = "path";

    private static final String UPDATE_APP_NOTICED_PREVIOSLY = "updateAppNoticedPreviosly";

    private static final String UPDATE_APP_SKIPPED_PREVIOUSLY = "updateAppSkippedPreviously";

    private static final String VERSION = "version";

    /**
     * Copies the update-check time, both flags and both bundle maps; each bundle is rebuilt with
     * the same six values, so source and target hold different BundleDescriptor objects.
     */
    @Override
    protected void copyItemData(UpdateApplicationItem sourceItem, UpdateApplicationItem targetItem) {
        targetItem.setLastAutomaticCheckForUpdateTime(sourceItem.getLastAutomaticCheckForUpdateTime());
        targetItem.setUpdateAppNoticedPreviosly(sourceItem.isUpdateAppNoticedPreviosly());
        targetItem.setUpdateAppSkippedPreviously(sourceItem.isUpdateAppSkippedPreviously());
        Map<String, BundleDescriptor> oldInstalledBundles = sourceItem.getInstalledBundles();
        for (Map.Entry<String, BundleDescriptor> oldBundleEntry : oldInstalledBundles.entrySet()) {
            BundleDescriptor oldBundleDescriptor = oldBundleEntry.getValue();
            BundleDescriptor newBundleDescriptor = new BundleDescriptor(oldBundleDescriptor.getId(),
                    oldBundleDescriptor.getName(), oldBundleDescriptor.getVersion(),
                    oldBundleDescriptor.getDescription(), oldBundleDescriptor.getDuType(),
                    oldBundleDescriptor.getPath());
            targetItem.addInstalledBundle(newBundleDescriptor);
        }

        // Default bundles are copied here, but neither load nor store handles them.
        Map<String, BundleDescriptor> oldDefaultBundles = sourceItem.getDefaultBundles();
        for (Map.Entry<String, BundleDescriptor> oldBundleEntry : oldDefaultBundles.entrySet()) {
            BundleDescriptor oldBundleDescriptor = oldBundleEntry.getValue();
            BundleDescriptor newBundleDescriptor = new BundleDescriptor(oldBundleDescriptor.getId(),
                    oldBundleDescriptor.getName(), oldBundleDescriptor.getVersion(),
                    oldBundleDescriptor.getDescription(), oldBundleDescriptor.getDuType(),
                    oldBundleDescriptor.getPath());
            targetItem.addDefaultBundle(newBundleDescriptor);
        }
    }

    @Override
    protected UpdateApplicationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
        return new UpdateApplicationItem();
    }

    protected Logger getLog() {
        return LOG;
    }

    protected String getStoragerRootElementName() {
        // The element name under the root where load looks for update data.
        return BUNDLE_DESCRIPTORS;
    }

    /**
     * Bundles are added to targetItem's installed bundles; this method does not remove bundles it
     * already holds.
     */
    @Override
    protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
            UpdateApplicationItem targetItem) {
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        ElementReference bundleDescriptorsElement = store.getElement(rootElement, getStoragerRootElementName());

        String lastUpdateCheckString = store.getProperty(bundleDescriptorsElement, LAST_UPDATE_CHECK);
        long date = DateUtils.convertUTCDateToTimestamp(lastUpdateCheckString);
        // A result of -1 means the stored string could not be converted; the item's current check
        // time is then left unchanged.
        if (-1 == date) {
            LOG.warn("Problem with last update check value.");
        } else {
            targetItem.setLastAutomaticCheckForUpdateTime(date);
        }
        // Boolean.parseBoolean returns false for null, so a missing flag loads as false without a
        // warning.
        boolean updateAppNoticedPreviosly = Boolean
                .parseBoolean(store.getProperty(bundleDescriptorsElement, UPDATE_APP_NOTICED_PREVIOSLY));
        targetItem.setUpdateAppNoticedPreviosly(updateAppNoticedPreviosly);
        boolean updateAppSkipped = Boolean
                .parseBoolean(store.getProperty(bundleDescriptorsElement, UPDATE_APP_SKIPPED_PREVIOUSLY));
        targetItem.setUpdateAppSkippedPreviously(updateAppSkipped);

        if (bundleDescriptorsElement != null) {
            // Bundle elements are indexed from 1 up to the counted number, matching the order in
            // which they were written.
            int count = store.countElements(bundleDescriptorsElement, BUNDLE_DESCRIPTOR);
            for (int i = 1; i <= count; i++) {

                ElementReference singlePluginElement = store.getElement(bundleDescriptorsElement,
                        StorePathUtil.arrayElement(BUNDLE_DESCRIPTOR, i));
                String id = store.getProperty(singlePluginElement, ID);
                String name = store.getProperty(singlePluginElement, NAME);
                String version = store.getProperty(singlePluginElement, VERSION);
                String description = store.getProperty(singlePluginElement, DESCRIPTION);
                DuType duType;
                String duTypeString = store.getProperty(singlePluginElement, DU_TYPE);
                // A bundle stored without a type is treated as DuType.DICTIONARY.
                if (StringUtils.isEmpty(duTypeString)) {
                    duType = DuType.DICTIONARY;
                } else {
                    try {
                        duType = DuType.valueOf(duTypeString);
                    } catch (IllegalArgumentException e) {
                        LOG.error("Unknown duType detected: " + duTypeString, e);
                        // An unrecognised type name, for example "PLUGIN" when no such constant
                        // exists, skips only this bundle, and the loop continues with the next
                        // index.
                        continue;
                    }
                }
                String path = store.getProperty(singlePluginElement, PATH);
                // The bundle is kept only when its path names an existing regular file; a
                // directory or missing file takes the error branch.
                if (path != null && new File(path).isFile()) {
                    // A bundle whose file exists but whose name is empty is dropped without any
                    // log entry.
                    if (StringUtils.isNotEmpty(name)) {
                        BundleDescriptor bundleDescriptor =
                                new BundleDescriptor(id, name, version, description, duType, path);
                        targetItem.addInstalledBundle(bundleDescriptor);
                    }
                } else {
                    LOG.error("Skipping bundle. File not found at location: {}", path);
                }
            }
        }

    }

    /**
     * Writes the root element's contents again from the item; installed bundles are written as one
     * bundleDescriptor child each.
     */
    @Override
    protected void storeProjectConfigurationItem(UpdateApplicationItem item, ConfigurationStoreService store,
            String rootPathInStore) throws ProjectConfigurationItemStoragerException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Storing UpdateApplicationItem");
        }
        ElementReference rootElement = getRootElement(store, rootPathInStore);
        Map<String, BundleDescriptor> installedBundles = item.getInstalledBundles();

        // recreate storager root element
        ElementReference updateElement = recreateStoragerRootElement(store, rootElement);
        Long lastUpdateCheck = item.getLastAutomaticCheckForUpdateTime();
        // With no check time the lastUpdateCheck property is not written, and on the next load it
        // is read back as absent.
        if (lastUpdateCheck != null) {
            store.addProperty(updateElement, LAST_UPDATE_CHECK,
                    DateUtils.convertTimestamptToUTCDate(lastUpdateCheck));
        }

        // Both flags are written as "true" or "false", which Boolean.parseBoolean reads back
        // directly.
        store.addProperty(updateElement, UPDATE_APP_NOTICED_PREVIOSLY,
                String.valueOf(item.isUpdateAppNoticedPreviosly()));

        store.addProperty(updateElement, UPDATE_APP_SKIPPED_PREVIOUSLY,
                String.valueOf(item.isUpdateAppSkippedPreviously()));

        try {
            ElementReference bundleElement;
            for (BundleDescriptor installedBundle : installedBundles.values()) {
                bundleElement = store.addProperty(updateElement, BUNDLE_DESCRIPTOR, null);

                String id = installedBundle.getId();
                String name = installedBundle.getName();
                String version = installedBundle.getVersion();
                String descriptor = installedBundle.getDescription();
                String path = installedBundle.getPath();
                // The type is stored by enum constant name so that DuType.valueOf can restore it
                // on load; getDuType must not return null here.
                String duType = installedBundle.getDuType().name();

                store.addProperty(bundleElement, ID, id);
                store.addProperty(bundleElement, NAME, name);
                store.addProperty(bundleElement, VERSION, version);
                store.addProperty(bundleElement, DESCRIPTION, descriptor);
                store.addProperty(bundleElement, DU_TYPE, duType);
                store.addProperty(bundleElement, PATH, path);
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("UpdateApplicationItem stored.");
            }
        } catch (ConfigurationStoreException e) {
            // Store failures in the bundle loop are wrapped with a message naming the item being
            // stored.
            throw new ProjectConfigurationItemStoragerException(
                    "Error while storing UpdateApplicationConfigurationItem.", e);
        }
    }
}
