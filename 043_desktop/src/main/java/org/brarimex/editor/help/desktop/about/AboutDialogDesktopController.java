/*
 * Shows the About dialog. It checks that the request carries dialog initialization data. It then
 * gathers product details from the bound branding service and host details from SystemUtils into
 * one map, and pushes that map into the dialog under the key "result". The branding service is
 * bound through addBrandingService and removeBrandingService, and every access to it goes through
 * synchronized accessors. internalHandle calls the service with no null check, so a service must
 * be bound before a request is handled.
 */
package org.brarimex.editor.help.desktop.about;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.WuiDialog;

@Deprecated
public class AboutDialogDesktopController extends AbstractWuiController
{
    /**
     * Keys of the product information map that is handed to the dialog; RESULT is the single key
     * wrapping that whole map.
     */
    protected static final String BUILD_ID = "buildId"; //$NON-NLS-1$

    protected static final String JVM_INFO = "jvmInfo"; //$NON-NLS-1$

    protected static final String NULL_INIT_DIALOG_DATA = "Null initDialogData"; //$NON-NLS-1$

    protected static final String OPERATING_SYSTEM = "operatingSystem"; //$NON-NLS-1$

    protected static final String PRIVACY_POLICY_URL = "privacyPolicyUrl"; //$NON-NLS-1$

    protected static final String PRODUCT_NAME = "productName"; //$NON-NLS-1$

    protected static final String PRODUCT_VERSION = "productVersion"; //$NON-NLS-1$

    protected static final String RESULT = "result"; //$NON-NLS-1$

    private BrandingService _brandingService;

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.actions.commons.AbstractWuiController#getParameterClass()
     */
    @Override
    public Class<?> getParameterClass()
    {
        return AboutDialogDesktopParameters.class;
    }

    /**
     * Runs before any map is built, so openDialog and updateDialog are never given null init data;
     * param itself must be non-null.
     */
    private void checkParam(AboutDialogDesktopParameters param)
    {
        if (param.getInitDialogData() == null)
        {
            throw new ControllerServiceException(NULL_INIT_DIALOG_DATA);
        }
    }

    /**
     * Synchronized together with setBrandingService, so a request thread sees the reference last
     * stored by add or remove.
     */
    private synchronized BrandingService getBrandingService()
    {
        return _brandingService;
    }

    /**
     * Stores two display strings. The first is the OS name and version joined by one space. The
     * second is the Java version followed by the architecture in parentheses, so version V on
     * architecture A gives "V (A)".
     */
    private void populateOsAndJdkInfo(HashMap<String, Object> productInfo)
    {
        productInfo.put(OPERATING_SYSTEM,
                SystemUtils.getOS() + " " + SystemUtils.getOsVersion()); //$NON-NLS-1$

        String jvmInfo = SystemUtils.getJavaVersion() + " (" //$NON-NLS-1$
                + SystemUtils.getPropertyOsArch() + ")"; //$NON-NLS-1$
        productInfo.put(JVM_INFO, jvmInfo);

    }

    private synchronized void setBrandingService(BrandingService brandingService)
    {
        _brandingService = brandingService;
    }

    protected void addBrandingService(BrandingService brandingService)
    {
        setBrandingService(brandingService);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.actions.commons.AbstractWuiController#internalHandle(java.lang.Object)
     */
    @Override
    protected ModelAndView internalHandle(Object parameter)
    {
        AboutDialogDesktopParameters param = (AboutDialogDesktopParameters) parameter;

        checkParam(param);

        HashMap<String, Object> productInfo = new HashMap<String, Object>();
        productInfo.put(BUILD_ID, getBrandingService().getBuildId());
        productInfo.put(PRODUCT_NAME,
                getBrandingService().getAboutDialogProductName());
        productInfo.put(PRODUCT_VERSION,
                getBrandingService().getProductVersion());

        populateOsAndJdkInfo(productInfo);

        productInfo.put(PRIVACY_POLICY_URL,
                getBrandingService().getPrivacyPolicyUrl());

        // The product map is nested one level down, so the dialog receives a single entry that
        // holds all six fields.
        Map<String, Object> result = new HashMap<String, Object>();
        result.put(RESULT, productInfo);

        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);

        InitDialogData initDialogData = param.getInitDialogData();

        // The dialog is opened, filled with the result map and has its state recorded, in that
        // order; the returned model is empty because the data goes through updateDialog.
        openDialog(dialog, initDialogData);

        updateDialog(dialog, result, initDialogData);

        createState(dialog);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

    /**
     * Clears the reference only when the withdrawn service equals the bound one, so withdrawing a
     * stale instance leaves a newer binding in place; the argument must be non-null because equals
     * is called on it.
     */
    protected void removeBrandingService(BrandingService brandingService)
    {
        if (brandingService.equals(getBrandingService()))
        {
            setBrandingService(null);
        }
    }
}
