/*
 * Web controller that opens a URL through the native support service. internalHandle casts its
 * parameter to OpenDesktopURLParameter, the class that getParameterClass reports. It checks that
 * the URL is non-empty and starts with an http or https scheme, then asks the service to open it.
 * It returns an empty model with the simpleWuiView view.
 */
package org.brarimex.editor.preview.desktop;

import java.util.HashMap;
import java.util.Locale;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.os.services.NativeSupportService;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;

public class OpenDesktopURLController extends AbstractWuiController {

    protected static final String URL_SHOULD_BE_SPECIFIED = "url should be specified"; //$NON-NLS-1$

    private static final String URL_SCHEME_NOT_SUPPORTED = "url scheme is not supported"; //$NON-NLS-1$

    /**
     * Read and written only through synchronized accessors. addNativeSupportService sets it, and
     * removeNativeSupportService clears it.
     */
    private NativeSupportService _nativeSupportService;

    @Override
    public Class<?> getParameterClass() {
        return OpenDesktopURLParameter.class;
    }

    private void checkParam(OpenDesktopURLParameter param) {
        String url = param.getUrl();
        if (StringUtils.isEmpty(url)) {
            throw new ControllerServiceException(URL_SHOULD_BE_SPECIFIED);
        }
        // Any other scheme, such as file: or javascript:, is refused with a
        // ControllerServiceException before the service is reached.
        if (!isWebUrl(url)) {
            throw new ControllerServiceException(URL_SCHEME_NOT_SUPPORTED);
        }
    }

    private static boolean isWebUrl(String url) {
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private synchronized NativeSupportService getNativeSupportService() {
        return _nativeSupportService;
    }

    private synchronized void setNativeSupportService(NativeSupportService nativeSupportService) {
        _nativeSupportService = nativeSupportService;
    }

    protected void addNativeSupportService(NativeSupportService service) {
        setNativeSupportService(service);
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        OpenDesktopURLParameter param = (OpenDesktopURLParameter) parameter;
        // Validation runs first, so an invalid URL never reaches openURL.
        checkParam(param);
        String url = param.getUrl();
        getNativeSupportService().openURL(url);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

    protected void removeNativeSupportService(NativeSupportService service) {
        if (service.equals(getNativeSupportService())) {
            setNativeSupportService(null);
        }
    }

}
