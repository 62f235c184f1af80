/*
 * Asks an update site for application delivery units and returns them keyed by freshly generated
 * ids. requestAppUpdates passes this object, which provides the branding and HTTP client services,
 * to the communicator, parses the JSON reply into an UpdateSiteResponse and turns each available
 * entry that has download URL data into a DeliveryUnit. The two services are injected and
 * withdrawn through the protected add and remove methods, and are read and written under the
 * instance lock. Any failure is logged, and the map built up to that point is returned instead of
 * an exception.
 */
package org.brarimex.editor.update.services.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.branding.services.BrandingServiceProvider;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.commons.utils.JSONUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.http.services.HttpAssistanceClientService;
import org.brarimex.editor.http.services.HttpAssistanceClientServiceProvider;
import org.brarimex.editor.preferences.services.items.DuType;
import org.brarimex.editor.update.UpdateSiteCommunicator;
import org.brarimex.editor.update.services.DeliveryUnit;
import org.brarimex.editor.update.services.DownloadUrlDataResponse;
import org.brarimex.editor.update.services.DuDataResponse;
import org.brarimex.editor.update.services.UpdateApplicationService;
import org.brarimex.editor.update.services.UpdateSiteResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateApplicationImpl
        implements UpdateApplicationService, HttpAssistanceClientServiceProvider, BrandingServiceProvider {

    /**
     * Passed to the id generator for every key of the returned map.
     */
    private static final String ID_PREFIX = "bundle_";

    /**
     * Static, so keys from every instance come from this one generator.
     */
    private static UniqueIdGenerator _generator = new UniqueIdGenerator();

    private static final Logger LOG = LoggerFactory.getLogger(UpdateApplicationImpl.class);

    private BrandingService _brandingService;
    private HttpAssistanceClientService _httpAssistanceClientService;
    private UpdateSiteCommunicator _updateSiteCommunicator;

    /**
     * The communicator is created only here; its setter is private and has no other caller, so it
     * is never replaced afterwards.
     */
    public UpdateApplicationImpl() {
        setUpdateSiteCommunicator(new UpdateSiteCommunicator());
    }

    /**
     * Pairs with the synchronized setter, so a value written by the add or remove methods is
     * visible to callers on other threads.
     */
    @Override
    public synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    @Override
    public synchronized HttpAssistanceClientService getHttpAssistanceClientService() {
        return _httpAssistanceClientService;
    }

    @Override
    public Map<String, DeliveryUnit> requestAppUpdates(ProcessStatusNotifier processStatusNotifier) {
        Map<String, DeliveryUnit> appUpdates = new HashMap<>();
        try {
            // Only the APPLICATION delivery-unit type is asked for.
            DuType[] requestedDuTypes = new DuType[] { DuType.APPLICATION };
            String updateSiteResponse = getUpdateSiteCommunicator().provideDUsFromUpdateSite(this, requestedDuTypes,
                    processStatusNotifier);
            // When the reply fails this emptiness check, nothing is parsed and the empty map is
            // returned.
            if (StringUtils.isNotEmpty(updateSiteResponse)) {
                UpdateSiteResponse updateSiteParsedResponse = JSONUtils.toBean(updateSiteResponse,
                        UpdateSiteResponse.class);
                // An unsuccessful response also yields the empty map; its units are not read.
                if (updateSiteParsedResponse.isSuccess()) {
                    List<DeliveryUnit> updateSiteDUs = parseAvailableDUs(
                            updateSiteParsedResponse.getAvailableDus());
                    if (!updateSiteDUs.isEmpty()) {
                        for (DeliveryUnit updateSiteDU : updateSiteDUs) {
                            // Keys are random, not the unit's own id, so two entries with the same
                            // id both stay in the map.
                            appUpdates.put(_generator.getRandomId(ID_PREFIX), updateSiteDU);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Parse errors, a null unit array, an unknown type name and communication failures all
            // end here. A failure inside parseAvailableDUs happens before any put, so the map is
            // still empty.
            LOG.error(e.getMessage(), e);
        }
        return appUpdates;
    }

    private UpdateSiteCommunicator getUpdateSiteCommunicator() {
        return _updateSiteCommunicator;
    }

    /**
     * Builds units in response order, skipping entries whose download URL data is null; for
     * example, three entries where the second lacks it give a list of two. One bad entry throws
     * and aborts the whole list.
     */
    private List<DeliveryUnit> parseAvailableDUs(DuDataResponse[] duDataResponses) {
        List<DeliveryUnit> updatePackages = new ArrayList<>();
        for (DuDataResponse duDataResponse : duDataResponses) {
            final String description = duDataResponse.getDescription();
            final String duType = duDataResponse.getDuType();
            final String id = duDataResponse.getId();
            final String name = duDataResponse.getName();
            final String version = duDataResponse.getVersion();
            final String fileName = duDataResponse.getFileName();

            DownloadUrlDataResponse downloadUrlData = duDataResponse.getDownloadUrlData();
            if (downloadUrlData != null) {
                final String downloadUrl = downloadUrlData.getUrl();
                // valueOf needs the exact constant name, so a type string with different case, or
                // null, throws.
                updatePackages.add(new DeliveryUnit(id, name, version, fileName, description,
                        DuType.valueOf(duType), downloadUrl));
            }
        }
        return updatePackages;
    }

    private synchronized void setBrandingService(BrandingService brandingService) {
        _brandingService = brandingService;
    }

    private synchronized void setHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
        _httpAssistanceClientService = httpAssistanceClientService;
    }

    private void setUpdateSiteCommunicator(UpdateSiteCommunicator updateSiteCommunicator) {
        _updateSiteCommunicator = updateSiteCommunicator;
    }

    /**
     * Injects an implementation of a branding service.
     *
     * @see BrandingServiceProvider
     */
    protected void addBrandingService(BrandingService brandingService) {
        // Replaces any service injected before; the last call wins.
        setBrandingService(brandingService);
    }

    /**
     * Injects an implementation of an HTTP assistance client service.
     *
     * @see HttpAssistanceClientServiceProvider
     */
    protected void addHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
        setHttpAssistanceClientService(httpAssistanceClientService);
    }

    /**
     * Removes a branding service if it is the one currently set.
     *
     * @see BrandingServiceProvider
     */
    protected void removeBrandingService(BrandingService brandingService) {
        // Clears the field only when the departing service equals the current one, so removing a
        // stale service after a newer one was added keeps the newer one. The argument must not be
        // null, since equals is called on it.
        if (brandingService.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    /**
     * Removes an HTTP assistance client service if it is the one currently set.
     *
     * @see HttpAssistanceClientServiceProvider
     */
    protected void removeHttpAssistanceClientService(HttpAssistanceClientService httpAssistanceClientService) {
        // Same rule as for the branding service: only the currently set client is cleared.
        if (httpAssistanceClientService.equals(getHttpAssistanceClientService())) {
            setHttpAssistanceClientService(null);
        }
    }
}
