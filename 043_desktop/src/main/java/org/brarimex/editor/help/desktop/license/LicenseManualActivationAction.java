/*
 * Activates a license from a file the user picked, then asks whether to restart. On the first pass
 * longProcess checks that the file exists. It stores the file if Mlr accepts it for the license
 * product name of the branding service, then shows the restart confirmation. Once restartConfirmed
 * is set on the parameter, longProcess restarts the application instead. The branding service is
 * bound through synchronized accessors and must be present before a license is checked.
 */
package org.brarimex.editor.help.desktop.license;

import java.io.File;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.workbench.mlr.Mlr;
import org.brarimex.editor.workbench.mlr.MlrFactory;

public class LicenseManualActivationAction
        extends AbstractLicenseActivationAction
{
    protected static final String LICENSE_FILE_DOESNT_EXIST_VIEWABLE = Messages
            .getString("LicenseManualActivationAction.1"); //$NON-NLS-1$

    private BrandingService _branding;

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.actions.commons.AbstractWuiAction#getParameterClass()
     */
    @Override
    public Class<?> getParameterClass()
    {
        return LicenseManualActivationActionParameter.class;
    }

    private synchronized BrandingService getBranding()
    {
        return _branding;
    }

    private synchronized void setBranding(BrandingService branding)
    {
        _branding = branding;
    }

    /**
     * A missing file throws an ActionServiceException with the path formatted into the message. An
     * existing file that Mlr reports invalid is not stored and raises no error, so the restart
     * prompt still follows.
     */
    private void storeLicenseFile(LicenseManualActivationActionParameter param)
    {
        File licFile = new File(param.getLicenseFilePath());
        if (!licFile.exists())
        {
            String message = String.format(LICENSE_FILE_DOESNT_EXIST_VIEWABLE,
                    param.getLicenseFilePath());
            throw new ActionServiceException(message, true);
        }

        Mlr mlr = MlrFactory.getInstance().getMlr();
        // Validity is judged against the product name given by the branding service, which must be
        // bound at this point.
        boolean licenseValid = mlr.isLicenseValid(licFile,
                getBranding().getLicenseProductName());
        if (licenseValid)
        {
            mlr.storeLicense(licFile, true);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.actions.commons.AbstractWuiAction#activate(java.util.Map)
     */
    @Override
    protected void activate(Map<String, Object> map)
    {
        saveCommandId(map);
    }

    /**
     * Sets the branding service.
     *
     * @param service
     */
    protected void addBrandingService(BrandingService service)
    {
        setBranding(service);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.actions.commons.AbstractWuiAction#checkParameter(java.lang.Object)
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException
    {
        LicenseManualActivationActionParameter param = (LicenseManualActivationActionParameter) parameter;
        // Only checks that the path is not empty; whether the file exists is checked later, in
        // storeLicenseFile.
        if (StringUtils.isEmpty(param.getLicenseFilePath()))
        {
            String message = Messages
                    .getString("LicenseManualActivationAction.0"); //$NON-NLS-1$
            throw new ActionServiceException(message, true);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.actions.commons.AbstractWuiAction#longProcess(org.brarimex.editor.actions.services.ProgressActionData)
     */
    @Override
    protected void longProcess(ProgressActionData data)
            throws ActionServiceException
    {
        LicenseManualActivationActionParameter param = (LicenseManualActivationActionParameter) data
                .getActionParam();

        // A confirmed parameter skips storing the file again and goes straight to restartApp.
        if (param.isRestartConfirmed())
        {
            restartApp();
        }
        else
        {
            storeLicenseFile(param);
            showRestartConfirmationDialog(param, data);
        }
    }

    protected void removeBrandingService(BrandingService service)
    {
        // Clears the reference only if the withdrawn service equals the bound one; the argument
        // must be non-null because equals is called on it.
        if (service.equals(getBranding()))
        {
            setBranding(null);
        }
    }
}
