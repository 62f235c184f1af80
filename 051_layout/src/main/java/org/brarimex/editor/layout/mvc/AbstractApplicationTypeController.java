/*
 * Holds a branding service reference for application-type controllers, attached and detached
 * through the add and remove methods and read by subclasses through a synchronized getter. It also
 * works out how long JavaScript should wait on a request while debugging, from a system property.
 */
package org.brarimex.editor.layout.mvc;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.branding.services.BrandingService;

public abstract class AbstractApplicationTypeController extends AbstractWuiController {

    private static final int JS_DEBUG_WAIT_FOR_MINUTES = 10;

    private static final String JS_DEBUG_WAIT_FOR_REQUEST_PROPERTY = "org.brarimex.editor.debug.wait.for.request";

    protected static final String JS_DEBUG_INFO_ENABLED = "jsDebugInfoEnabled";

    protected static final String JS_DEBUG_WAIT_FOR_REQUEST = "ajaxTimeoutForDebug";

    protected static final String MODEL_UI_BRANDING = "uiBranding";

    private BrandingService _brandingService;

    /**
     * The setter and getter both lock on this instance, so a service swapped by add or remove is
     * seen at once by request threads.
     */
    private synchronized void setBrandingService(BrandingService brandingService) {
        _brandingService = brandingService;
    }

    protected void addBrandingService(BrandingService brandingService) {
        setBrandingService(brandingService);
    }

    protected synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    protected long getJsDebugWaitForRequestMiliseconds() {
        String jsDebugInfoEnabledProperty = System.getProperty(JS_DEBUG_WAIT_FOR_REQUEST_PROPERTY);
        boolean jsDebugInfoEnabled = Boolean.parseBoolean(jsDebugInfoEnabledProperty);
        if (jsDebugInfoEnabled) {
            // With the property "true" (case ignored), this is 10 * 60 * 1000 = 600000
            // milliseconds.
            return JS_DEBUG_WAIT_FOR_MINUTES * 60 * 1000L;
        }
        // The result is -1 when the property is missing or any other value.
        return -1;
    }

    /**
     * This clears the field only when the argument equals the current service, so removing a
     * different instance leaves it set. A null argument throws NullPointerException.
     */
    protected void removeBrandingService(BrandingService brandingService) {
        if (brandingService.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

}
