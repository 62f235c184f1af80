/*
 * Builds and opens a deprecated dialog describing the current license. It takes the first license
 * type the Mlr accepts, the days left to expiration and a manual-activation guide filled with the
 * branding's licence email, plus the client group when one is present, and puts them in a content
 * map. It then opens the WuiDialog, updates it with that map and records its state. The branding
 * service is set through add/remove methods and read through synchronized accessors.
 */
package org.brarimex.editor.help.desktop.license;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.workbench.mlr.LicenseType;
import org.brarimex.editor.workbench.mlr.Mlr;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.editor.wui.elements.WuiDialog;

@Deprecated
public class LoadLicenseDialogController extends AbstractWuiController {

    /**
     * Key of the integer returned by getDaysToLicenseExpiration in the dialog content map.
     */
    protected static final String DAYS_TO_EXPIRATION = "daysToExpiration"; //$NON-NLS-1$

    protected static final String LIC_TYPES = "licenseTypes"; //$NON-NLS-1$

    protected static final String MANUAL_USER_GUIDE_TEXT = "manualUserGuideText"; //$NON-NLS-1$

    /**
     * Format with one %s, filled with the branding's manual licence email.
     */
    protected static final String MANUAL_USER_GUIDE_VIEWABLE = Messages
            .getString("LoadLicenseDialogController.0"); //$NON-NLS-1$

    protected static final String NULL_INIT_DIALOG_DATA = "Null initDialogData"; //$NON-NLS-1$

    /**
     * Key present in the content map only when the Mlr reports a non-empty client group.
     */
    protected static final String PRODUCT_CLIENT_TYPE = "clientType"; //$NON-NLS-1$

    private BrandingService _brandingService;

    public Class<?> getParameterClass() {
        return LoadLicenseDialogControllerParameter.class;
    }

    private void checkParam(LoadLicenseDialogControllerParameter param) {
        if (param.getInitDialogData() == null) {
            throw new ControllerServiceException(NULL_INIT_DIALOG_DATA);
        }
    }

    /**
     * Gives "name, description", or just the name when the description is empty; for example name
     * N and description D give "N, D".
     */
    private String createLicenseDescription(LicenseType licenseType) {

        StringBuilder builder = new StringBuilder();
        builder.append(licenseType.getLicenseName());

        String description = licenseType.getDescription();
        if (StringUtils.isNotEmpty(description)) {
            builder.append(","); //$NON-NLS-1$
            builder.append(" "); //$NON-NLS-1$
            builder.append(description);
        }

        return builder.toString();
    }

    /**
     * Walks the enum constants in declaration order and returns the first one checkLicense
     * accepts, so constant order sets precedence; DEMO is returned when none matches.
     */
    private LicenseType extractLicnseType(Mlr mlr) {
        LicenseType licenseType = LicenseType.DEMO;
        for (LicenseType t : LicenseType.values()) {
            if (mlr.checkLicense(t)) {
                licenseType = t;
                break;
            }
        }
        return licenseType;
    }

    private synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    private synchronized void setBrandingService(BrandingService brandingService) {
        _brandingService = brandingService;
    }

    protected void addBrandingService(BrandingService service) {
        setBrandingService(service);
    }

    /**
     * Rejects a parameter without dialog data, gathers the license details into the content map,
     * then drives the dialog.
     */
    protected ModelAndView internalHandle(Object parameter) {
        LoadLicenseDialogControllerParameter param = (LoadLicenseDialogControllerParameter) parameter;
        checkParam(param);

        Mlr mlr = MlrFactory.getInstance().getMlr();
        LicenseType licenseType = extractLicnseType(mlr);
        String licenseDescription = createLicenseDescription(licenseType);

        String manualLicenceEmail = getBrandingService().getManualLicenceEmail();

        int expiration = mlr.getDaysToLicenseExpiration();

        Map<String, Object> dialogContent = new HashMap<String, Object>();
        dialogContent.put(LIC_TYPES, licenseDescription);
        dialogContent.put(DAYS_TO_EXPIRATION, expiration);
        dialogContent.put(MANUAL_USER_GUIDE_TEXT,
                String.format(MANUAL_USER_GUIDE_VIEWABLE, manualLicenceEmail));

        String clientGroup = MlrFactory.getInstance().getMlr().getClientGroup();

        if (StringUtils.isNotEmpty(clientGroup)) {
            dialogContent.put(PRODUCT_CLIENT_TYPE, clientGroup);
        }

        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData initDialogData = param.getInitDialogData();
        // The dialog is opened before it is updated with the content, and its state is created
        // last.
        openDialog(dialog, initDialogData);
        updateDialog(dialog, dialogContent, initDialogData);
        createState(dialog);

        // Returns an empty model; the dialog content reaches the view through updateDialog, not
        // through this model.
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }

    protected void removeBrandingService(BrandingService service) {
        if (service.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

}
