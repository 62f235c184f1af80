/*
 * Opens the product help natively: on each handled request it reads the help URL from the branding
 * service, passes it to the native support service to open, and returns an empty model with the
 * "simpleWuiView" view. Both services are set through add methods and cleared through remove
 * methods. All reads and writes of them go through synchronized accessors, so the handler sees the
 * latest assignment made on another thread.
 */
package org.brarimex.editor.help.desktop.open;

import java.util.HashMap;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.webserver.services.ModelAndView;

public class OpenDesktopHelpController extends AbstractWuiController {

    private BrandingService _brandingService;
    private NativeSupportService _nativeSupportService;

    @Override
    public Class<?> getParameterClass() {
        return OpenDesktopHelpParameter.class;
    }

    private synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    private synchronized NativeSupportService getNativeSupportService() {
        return _nativeSupportService;
    }

    private synchronized void setBrandingService(BrandingService brandingService) {
        _brandingService = brandingService;
    }

    private synchronized void setNativeSupportService(NativeSupportService nativeSupportService) {
        _nativeSupportService = nativeSupportService;
    }

    protected void addBrandingService(BrandingService brandingService) {
        setBrandingService(brandingService);
    }

    protected void addNativeSupportService(NativeSupportService service) {
        setNativeSupportService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        // Both services must be bound before a request arrives. The URL is read from branding on
        // every call, so a replaced branding service takes effect on the next request.
        String helpUrl = getBrandingService().getHelpUrl();
        getNativeSupportService().openURL(helpUrl);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    /**
     * Clears the field only when the given service equals the bound one, so removing a stale or
     * never-bound service leaves the current binding in place.
     */
    protected void removeBrandingService(BrandingService brandingService) {
        if (brandingService.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    protected void removeNativeSupportService(NativeSupportService service) {
        if (service.equals(getNativeSupportService())) {
            setNativeSupportService(null);
        }
    }
}
