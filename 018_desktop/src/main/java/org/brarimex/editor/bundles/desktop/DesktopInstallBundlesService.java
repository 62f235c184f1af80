/*
 * Installs extension bundles once the project manager exists, building one install queue from two
 * sources: dictionary jar files shipped under a resource folder of this bundle, and the bundles
 * recorded as installed in the current application's update configuration item. The loading
 * monitor and user context manager arrive through the add and remove callbacks and are read
 * through synchronized accessors. The monitor must be set before activate runs, and the context
 * manager must be set by the time the listener fires.
 */
package org.brarimex.editor.bundles.desktop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.bundles.desktop.activator.Activator;
import org.brarimex.editor.bundles.services.BundlesHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.UserContextManager;
import org.brarimex.editor.osgi.BundleInfo;
import org.brarimex.editor.osgi.BundleInstaller;
import org.brarimex.editor.osgi.JarReader;
import org.brarimex.editor.osgi.ResourceUtils;
import org.brarimex.editor.preferences.services.items.BundleDescriptor;
import org.brarimex.editor.preferences.services.items.DuType;
import org.brarimex.editor.preferences.services.items.UpdateApplicationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.workbench.services.LoadingMonitorComponent;
import org.brarimex.editor.workbench.services.LoadingMonitorListener;
import org.brarimex.editor.workbench.services.LoadingMonitorService;
import org.osgi.framework.Bundle;

public class DesktopInstallBundlesService {

  /**
   * Resolved against this bundle's own resources by ResourceUtils, not against the working
   * directory.
   */
  protected static final String DICTIONARIES_RESOURCE = "data/default-hunspell-dictionaries";

  private LoadingMonitorService _loadingMonitor;
  private UserContextManager _userContextManager;

  /**
   * The no-argument constructor creates its own JarReader, while the other constructor accepts a
   * supplied one.
   */
  private final JarReader _jarReader;

  public DesktopInstallBundlesService() {
    this(new JarReader());
  }

  public DesktopInstallBundlesService(JarReader jarReader) {
    _jarReader = jarReader;
  }

  private JarReader getJarReader() {
    return _jarReader;
  }

  private synchronized LoadingMonitorService getLoadingMonitor() {
    return _loadingMonitor;
  }

  private synchronized UserContextManager getUserContextManager() {
    return _userContextManager;
  }

  /**
   * Copies the queued bundle infos into a list and installs them in one call, in the order the
   * queue's values iterate.
   */
  private void installBundles(BundlesHolder bundlesHolder) {
    List<BundleInfo> bundlesList = new ArrayList<BundleInfo>(bundlesHolder.getBundlesQueue().values());
    new BundleInstaller().installBundles(bundlesList);
  }

  private void loadAppDefaultBundles(final UpdateApplicationItem updateApplicationItem,
      final BundlesHolder bundlesHolder) {
    Bundle bundle = Activator.getContext().getBundle();
    // A null result skips the loop, so no dictionaries are queued or recorded as defaults.
    List<File> files = ResourceUtils.getInstance().getFiles(bundle, DICTIONARIES_RESOURCE, null);
    if (files != null) {
      for (File file : files) {
        // Each dictionary file is both queued for installation and recorded as a default bundle
        // with its absolute path.
        BundleInfo bundleInfo = getJarReader().readFileAsBundle(file);
        bundlesHolder.addBundleToQueue(bundleInfo);
        updateApplicationItem
            .addDefaultBundle(new BundleDescriptor(bundleInfo.getName(), bundleInfo.getVersion(), DuType.DICTIONARY,
                file.getAbsolutePath()));
      }
    }
  }

  private void loadAppSettingsBundles(UpdateApplicationItem updateApplicationItem, BundlesHolder bundlesHolder) {
    // Each recorded bundle is queued again from its stored name, version and path, then handed
    // back to addInstalledBundle.
    for (BundleDescriptor descriptor : updateApplicationItem.getInstalledBundles().values()) {
      bundlesHolder.addBundleToQueue(new BundleInfo(descriptor.getName(), descriptor.getVersion(), descriptor.getPath()));
      updateApplicationItem.addInstalledBundle(descriptor);
    }
  }

  private UpdateApplicationItem prepareUpdateApplicationItem() {
    // The returned context is used without a null check, so an active context must exist when the
    // listener fires.
    UserContext context = getUserContextManager().getActiveContext(null, false);
    ProjectManagerService projectManager = context.getProjectManager();
    UpdatableConfigurationItemHolder currentAppItemHolder = projectManager.getCurrentApplicationConfigurationItemHolder();

    return currentAppItemHolder.getProjectConfigurationItem(UpdateApplicationItem.class);
  }

  private synchronized void setLoadingMonitor(LoadingMonitorService loadingMonitor) {
    _loadingMonitor = loadingMonitor;
  }

  private synchronized void setUserContextManager(UserContextManager userContextManager) {
    _userContextManager = userContextManager;
  }

  protected void activate() {

    // Only the PROJECT_MANAGER_CREATED component is awaited, because prepareUpdateApplicationItem
    // needs the project manager.
    getLoadingMonitor().registerListener(new LoadingMonitorComponent[] { LoadingMonitorComponent.PROJECT_MANAGER_CREATED },
        new LoadingMonitorListener() {
          @Override
          public void componentsLoaded(boolean succeeded) {
            // A failed load installs nothing. Default dictionaries are queued before recorded
            // bundles, and each callback uses a fresh holder.
            if (succeeded) {
              final BundlesHolder bundlesHolder = new BundlesHolder();
              final UpdateApplicationItem updateApplicationItem = prepareUpdateApplicationItem();
              loadAppDefaultBundles(updateApplicationItem, bundlesHolder);
              loadAppSettingsBundles(updateApplicationItem, bundlesHolder);
              installBundles(bundlesHolder);
            }
          }
        });
  }

  protected void addLoadingMonitorService(LoadingMonitorService service) {
    setLoadingMonitor(service);
  }

  protected void addUserContextManager(UserContextManager userContextManager) {
    setUserContextManager(userContextManager);
  }

  protected void removeLoadingMonitorService(LoadingMonitorService service) {
    // The reference is cleared only if the departing service is the one held, so removing an older
    // service leaves a newer one in place.
    if (service.equals(getLoadingMonitor())) {
      setLoadingMonitor(null);
    }
  }

  protected void removeUserContextManager(UserContextManager userContextManager) {
    // Same identity check as for the loading monitor.
    if (userContextManager.equals(getUserContextManager())) {
      setUserContextManager(null);
    }
  }
}
