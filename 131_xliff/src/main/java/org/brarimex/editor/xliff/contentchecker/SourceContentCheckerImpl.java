/*
 * Decides, for each given file, whether the project's filters can process it, and records the
 * outcome in a SourceContentCheckerInfo. The filter manager detects content, and a validation
 * callback accepts only detectors that already appear in one of the project's filter
 * configurations. The detected filter is then run through the skip flags and the clonable-filter
 * rule in the config. For a file that passes, the matching filter type and configuration names are
 * looked up. The filter manager reference is the only shared state: it is bound and cleared
 * through the add/remove methods and read under the instance lock.
 */
package org.brarimex.editor.xliff.contentchecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.filters.services.FiltersProjectConfigurationItem;
import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.brarimex.editor.filters.services.config.FilterTypeData;
import org.brarimex.editor.xliff.services.SourceContentChecker;
import org.brarimex.editor.xliff.services.SourceContentCheckerConfig;
import org.brarimex.editor.xliff.services.SourceContentCheckerException;
import org.brarimex.editor.xliff.services.SourceContentCheckerInfo;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filtermanager.ValidationCallback;
import org.brarimex.filters3.filterservice.ContentDetector;
import org.brarimex.filters3.filterservice.ContentDetectorInfo;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.xliff.osgi.services.impl.XliffFilterServiceImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only mutable state is the filter manager reference, and it is read and written only through
 * synchronized accessors, so a service bound on one thread is seen by checks on another.
 */
public class SourceContentCheckerImpl implements SourceContentChecker {

  /*
   * Empty collection of additional Files passed to the filter manager, so that detection is done on the single file with the validation callback.
   */
  private static final List<File> EMPTY_FILE_LIST = new ArrayList<>();

  private static final Logger LOG = LoggerFactory.getLogger(SourceContentCheckerImpl.class);

  @Override
  public List<SourceContentCheckerInfo> checkContent(final SourceContentCheckerConfig config, final List<File> files) throws SourceContentCheckerException {
    if (files == null) {
      return null;
    }
    final List<SourceContentCheckerInfo> info = new ArrayList<>(files.size());
    for (File f : files) {
      info.add(checkContentInternal(config, f));
    }
    return info;
  }

  /**
   * Returns true if both content detectors are of the same type and are either both not configured or configured in exactly the same way, false otherwise.
   */
  private boolean areDetectorsMatched(final ContentDetector<FilterService> contentDetector, final ContentDetector<FilterService> contentDetectorMatchCandidate) {
    // Types are compared by exact runtime class, so a subclass never matches its parent.
    final boolean sameDetectorType = contentDetector.getClass().equals(contentDetectorMatchCandidate.getClass());
    final Configuration detectorConfiguration = contentDetectorMatchCandidate.getContentDetectionConfiguration();
    // For example, two detectors of the same class that both have null configurations match. If
    // only one of them has a configuration, neither flag is true and they do not match.
    final boolean bothDetectorsNotConfigured = detectorConfiguration == null && contentDetector.getContentDetectionConfiguration() == null;
    final boolean configuredDetectorsInExactlySameWay = detectorConfiguration != null &&
                                                        detectorConfiguration.equals(contentDetector.getContentDetectionConfiguration());
    return sameDetectorType && (bothDetectorsNotConfigured || configuredDetectorsInExactlySameWay);
  }

  /**
   * The checks run in a fixed order, and the first one that fails decides the result. A missing
   * file gets an empty message, and a directory gets DIR. A failed or empty detection, or a
   * clonable filter when no clonable filter is configured, gets NOT_SUPPORTED, and the XLIFF skip
   * flags give their own messages. Only the missing-file case leaves the filter type pretty name
   * unset instead of NA.
   */
  private SourceContentCheckerInfo checkContentInternal(final SourceContentCheckerConfig config, final File file) {
    final SourceContentCheckerInfo info = new SourceContentCheckerInfo(file);
    if (file == null || !file.exists()) {
      info.setSupported(false);
      info.setErrorMessage("");
    } else {
      if (file.isDirectory()) {
        info.setSupported(false);
        info.setErrorMessage(SourceContentCheckerInfo.DIR);
        return info;
      }
      ContentDetectorInfo<FilterService> cd = null;
      try {
        // The callback is evaluated against config.getFilterItem(), so a detector that is not in
        // any project configuration is never returned, even when it recognises the file.
        cd = getFilterManager().getContentDetector(file, EMPTY_FILE_LIST, new ValidationCallback<FilterService>() {
          @Override
          public boolean validate(final ContentDetector<FilterService> filterServiceCandidate) {
            return isValidContentDetector(config.getFilterItem(), filterServiceCandidate);
          }
        });
      } catch (Exception e) {
        // The exception is only logged, so cd stays null and the file is reported as NOT_SUPPORTED
        // below.
        LOG.error(e.getMessage(), e);
      }
      if (cd == null) {
        info.setSupported(false);
        info.setErrorMessage(SourceContentCheckerInfo.NOT_SUPPORTED);
        info.setFilterTypePrettyName(NA);
        return info;
      }
      final FilterService filter = cd.getContentDetector();
      // A filter counts as XLIFF when it is an XliffFilterServiceImpl or a subclass of it.
      if (filter instanceof XliffFilterServiceImpl && config.isSkipXliff()) {
        info.setSupported(false);
        info.setErrorMessage(Messages.getString("SourceContentCheckerImpl.0"));
        info.setFilterTypePrettyName(NA);
        return info;
      }
      if (!(filter instanceof XliffFilterServiceImpl) && config.isSkipNonXliff()) {
        info.setSupported(false);
        info.setErrorMessage(Messages.getString("SourceContentCheckerImpl.1"));
        info.setFilterTypePrettyName(NA);
        return info;
      }
      if (filter == null) {
        info.setSupported(false);
        info.setErrorMessage(SourceContentCheckerInfo.NOT_SUPPORTED);
        info.setFilterTypePrettyName(NA);
        return info;
      }
      // Clonable filters are accepted only when the project already has a configured clonable
      // filter.
      if (!config.getFilterItem().doesConfiguredClonableFilterExists() && filter.isClonable()) {
        info.setSupported(false);
        info.setErrorMessage(SourceContentCheckerInfo.NOT_SUPPORTED);
        info.setFilterTypePrettyName(NA);
        return info;
      }
      // The detected filter service is passed as the detector to compare, and the pretty name from
      // detection serves as the detected filter type name.
      final FilterConfigurationData filterConfigurationData = getMatchedFilterConfigurationData(config.getFilterItem(), (ContentDetector) filter,
                                                                                                cd.getPrettyName());
      // When no configuration matches, the file is still marked supported, and only the pretty
      // names stay unset.
      if (filterConfigurationData != null) {
        info.setFilterTypePrettyName(filterConfigurationData.getFilterTypePrettyName());
        info.setFilterConfigurationPrettyName(filterConfigurationData.getFilterConfigurationPrettyName());
      }
      info.setSupported(true);
      info.setFilter(cd);
      if (config.isPickFileSize()) {
        info.setFileSize(FileUtils.getFileSize(file));
      }
      if (config.isPickDateModified()) {
        // File.lastModified gives milliseconds since the epoch, or 0 when it cannot be read, so
        // the stored value is that decimal string, for example "0".
        info.setDateModified(String.valueOf(file.lastModified()));
      }
    }
    return info;
  }

  private synchronized FilterManagerServiceOSGi<FilterService> getFilterManager() {
    return _filterManagerServiceOSGi;
  }

  /**
   * Finds {@link FilterConfigurationData} that can process a file. A configuration of a cloneable filter type whose content detector matches the given one
   * is taken; otherwise the primary configuration of the filter type detected by means of {@link FilterManagerServiceOSGi} is used.
   *
   * @param filterItem
   *          {@link FiltersProjectConfigurationItem}
   * @param contentDetector
   *          {@link ContentDetector}
   * @param detectedFilterTypeName
   *          name of the filter type detected for the file by means of {@link FilterManagerServiceOSGi}.
   * @return {@link FilterConfigurationData}, or null if none matches.
   */
  private FilterConfigurationData getMatchedFilterConfigurationData(final FiltersProjectConfigurationItem filterItem,
                                                                    final ContentDetector<FilterService> contentDetector, final String detectedFilterTypeName) {
    // The first hit wins, in the iteration order of getFilterTypeNames and then getKeysSet. For
    // example, take types A and B where the detected name is B and no cloneable type holds a
    // matching detector: the first B configuration that has a detector yields B's primary
    // configuration. A configuration without a detector is skipped even inside the detected type.
    FilterConfigurationData appropriateFilterConfigurationData = null;
    // Running through FilterTypeData-s
    for (String filterTypeName : filterItem.getFilterTypeNames()) {
      FilterTypeData filterTypeData = filterItem.getFilterTypeData(filterTypeName);
      // Running through FilterConfigurationData-s that can be constructed of FilterTypeData
      for (Long filterConfigurationName : filterTypeData.getKeysSet()) {
        FilterConfigurationData filterConfigurationData = filterTypeData.getFilter(filterConfigurationName);
        ContentDetector<FilterService> contentDetectorMatchCandidate = filterConfigurationData.getContentDetector();
        if (contentDetectorMatchCandidate != null) {
          // A cloneable type can win here even when its name differs from the detected type name.
          // A fake filter is replaced by the type's first filter.
          if (areDetectorsMatched(contentDetector, contentDetectorMatchCandidate) && filterTypeData.isCloneable()) {
            appropriateFilterConfigurationData = filterConfigurationData.isFakeFilter() ? filterTypeData.getFirstFilter() : filterConfigurationData;
          } else if (detectedFilterTypeName.equals(filterTypeName)) {
            appropriateFilterConfigurationData = filterTypeData.getPrimaryConfiguration();
          }
        }
        // If getPrimaryConfiguration returns null, the scan continues with the next configuration.
        if (appropriateFilterConfigurationData != null) {
          break;
        }
      }
      if (appropriateFilterConfigurationData != null) {
        break;
      }
    }
    return appropriateFilterConfigurationData;
  }

  private boolean isValidContentDetector(final FiltersProjectConfigurationItem filterItem, final ContentDetector<FilterService> contentDetector) {
    // This uses equals rather than areDetectorsMatched, so the candidate must be equal to a
    // configured detector. The result is false when there are no filter types or no
    // configurations.
    boolean validContentDetector = false;
    // Running through FilterTypeData-s
    for (String filterTypeName : filterItem.getFilterTypeNames()) {
      FilterTypeData filterTypeData = filterItem.getFilterTypeData(filterTypeName);
      // Running through FilterConfigurationData-s that can be constructed of FilterTypeData
      for (Long filterConfigurationName : filterTypeData.getKeysSet()) {
        FilterConfigurationData filterConfigurationData = filterTypeData.getFilter(filterConfigurationName);
        ContentDetector<FilterService> contentDetectorMatchCandidate = filterConfigurationData.getContentDetector();
        validContentDetector = contentDetectorMatchCandidate != null && contentDetectorMatchCandidate.equals(contentDetector);
        // The flag is overwritten on every pass, so breaking right away is what keeps a true
        // result.
        if (validContentDetector) {
          break;
        }
      }
      if (validContentDetector) {
        break;
      }
    }
    return validContentDetector;
  }

  private synchronized void setFilterManager(final FilterManagerServiceOSGi<FilterService> filterManagerServiceOSGi) {
    _filterManagerServiceOSGi = filterManagerServiceOSGi;
  }

  /**
   * The field is null until a service is added and goes back to null when that service is removed,
   * and it is accessed only through the synchronized getter and setter.
   */
  private FilterManagerServiceOSGi<FilterService> _filterManagerServiceOSGi;

  /**
   * Sets the filter manager used for content detection. Not called by this class itself.
   *
   * @param service
   */
  protected void addFilterManagerServiceOSGi(final FilterManagerServiceOSGi<FilterService> service) {
    setFilterManager(service);
  }

  /**
   * Clears the filter manager if it is the given one. Not called by this class itself.
   *
   * @param service
   */
  protected void removeFilterManagerServiceOSGi(final FilterManagerServiceOSGi<FilterService> service) {
    // Clearing happens only for the currently bound service, so removing an older one after a
    // replacement has been bound leaves the replacement in place.
    if (service.equals(getFilterManager())) {
      setFilterManager(null);
    }
  }

}
