package org.brarimex.editor.osgi;

import java.io.File;
import java.util.Collection;

import org.brarimex.editor.osgi.activator.Activator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.wiring.FrameworkWiring;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Installs one or several bundles, depending on the parameters
 */
public class BundleInstaller {

    /**
     * Standard bundle path prefix
     */
    public static final String BUNDLE_PATH_PREFIX = "file:";

    private static final Logger LOG = LoggerFactory.getLogger(BundleInstaller.class);

    /**
     * Installs the given bundles and refreshes the bundle context<br/>
     * <br/>
     * No action is taken for non-existent bundles<br/>
     * <br/>
     * No action is taken for already installed bundles
     *
     * @param bundles Collection<BundleInfo>
     */
    public void installBundles(Collection<BundleInfo> bundles) {
        // The framework is refreshed once, after the whole loop, and only if at least one bundle
        // was newly installed.
        boolean anyBundleInstalled = false;

        for (BundleInfo bundleDescriptor : bundles) {
            String bundlePath = bundleDescriptor.getPath();

            // install and refresh bundle info
            if (new File(bundlePath).exists()) {
                boolean installedBundle = installBundle(bundleDescriptor);

                anyBundleInstalled = anyBundleInstalled || installedBundle;
            } else {
                LOG.warn("Non existent bundle: {}", bundlePath);
            }
        }

        if (anyBundleInstalled) {
            refreshBundles();
        }
    }

    /**
     * Gets this Editor's bundle context
     *
     * @return BundleContext
     */
    private BundleContext getBundleContext() {
        return Activator.getContext();
    }

    /**
     * Attempts to install the given bundle using a prefixed path<br/>
     * <br/>
     *
     * @param bundleDescriptor BundleInfo
     * @return boolean indicating whether the bundle was installed, based on whether the bundle was already present
     */
    private boolean installBundle(BundleInfo bundleDescriptor) {
        boolean installedBundle = false;

        String bundlePath = bundleDescriptor.getPath();

        boolean checkBundleContext = false;

        String fileBundlePath = BUNDLE_PATH_PREFIX + bundlePath;

        try {
            // An existing bundle is looked up by its location string, so the same jar given under
            // another path spelling counts as a new bundle.
            if (getBundleContext().getBundle(fileBundlePath) == null) {
                installBundle(bundleDescriptor, fileBundlePath, checkBundleContext);

                // if installation was attempted without sending an exception, then the bundle was installed
                installedBundle = true;
            }
        } catch (BundleException e) {
            // unless the bundle is a duplicate, retry while checking the installed bundles first
            if (e.getType() != BundleException.DUPLICATE_BUNDLE_ERROR) {
                try {
                    checkBundleContext = true;

                    // try installing again, skipping it if the same name and version are already installed
                    installBundle(bundleDescriptor, fileBundlePath, checkBundleContext);

                    installedBundle = true;
                } catch (BundleException e1) {
                    // The message logged is the one from the first failure, but the stack trace
                    // comes from the retry's failure.
                    LOG.error(e.getMessage(), e1);
                }
            }
        }

        return installedBundle;
    }

    /**
     * Attempts to install the given bundle
     *
     * @param bundleDescriptor BundleInfo
     * @param fileBundlePath   String
     * @param checkBundleContext boolean
     * @throws BundleException
     */
    private void installBundle(BundleInfo bundleDescriptor,
            String fileBundlePath, boolean checkBundleContext)
            throws BundleException {
        boolean alreadyInstalled = false;

        if (checkBundleContext) {
            // check bundle context; check if there is already such bundle installed
            Bundle[] bundles = getBundleContext().getBundles();

            for (Bundle bundle : bundles) {
                // getSymbolicName may return null for a bundle without that header, and then this
                // line throws NullPointerException.
                if (bundle.getSymbolicName().equals(bundleDescriptor.getName())) {
                    String bundleVersion = bundle.getVersion().toString();
                    String descriptorVersion = bundleDescriptor.getVersion();

                    // Versions are compared as strings, so "1.0" does not match a framework
                    // version rendered as "1.0.0".
                    if (bundleVersion.equals(descriptorVersion)) {
                        alreadyInstalled = true;

                        break;
                    }
                }
            }
        }

        // if the bundle was not installed, install it now
        if (!alreadyInstalled) {
            getBundleContext().installBundle(fileBundlePath);
        }
    }

    /**
     * Refreshes this Editor's bundles
     */
    private void refreshBundles() {
        // Bundle 0 is the system bundle; only it adapts to FrameworkWiring.
        Bundle systemBundle = getBundleContext().getBundle(0L);

        FrameworkWiring frameworkWiring = systemBundle.adapt(FrameworkWiring.class);

        // A null collection refreshes every bundle pending removal or update, not only the ones
        // just installed.
        frameworkWiring.refreshBundles(null, new FrameworkListener[] {});
    }
}
