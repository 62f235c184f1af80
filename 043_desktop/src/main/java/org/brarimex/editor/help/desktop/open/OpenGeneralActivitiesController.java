/*
 * Builds the data for a multi-tab dialog (about, license, feedback and, on macOS, browser mode)
 * and pushes it into a WuiDialog. internalHandle validates the parameter and calls one prepare
 * method per tab, each returning its own map. It collects those maps under tab keys and wraps them
 * under "result" before opening, updating and recording the state of the dialog. Branding and
 * configuration-store services are set through add/remove methods and read through synchronized
 * accessors. License data comes from MlrFactory, and project and preference data from the project
 * manager held by ContextHolder.
 */
package org.brarimex.editor.help.desktop.open;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.browserwindow.services.InitDialogData;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.configuration.services.AppConfigurationStoreCreatorService;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.help.desktop.license.Messages;
import org.brarimex.editor.preferences.services.items.GeneralPreferencesConfigurationItem;
import org.brarimex.editor.project.manager.services.MlProjectsValidity;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.workbench.mlr.LicenseType;
import org.brarimex.editor.workbench.mlr.Mlr;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenGeneralActivitiesController extends AbstractWuiController {

    private static final Logger LOG = LoggerFactory.getLogger(OpenGeneralActivitiesController.class);

    /**
     * Keys of the tabs map built in internalHandle; the value under each is the map returned by
     * the matching prepare method.
     */
    protected static final String ABOUT_ID = "about";
    /**
     * The heavyweight and lightweight constants are mode values rather than keys: both are listed
     * as choices in prepareBrowserModeData, and the heavyweight one is the fallback default.
     */
    protected static final String BROWSER_HEAVYWEIGHT_MODE = "browserHeavyweightMode";
    protected static final String BROWSER_LIGHTWEIGHT_MODE = "browserLightweightMode";
    protected static final String BROWSER_MODE_ID = "browserMode";
    protected static final String BROWSER_MODES = "browserModes";
    protected static final String BUILD_ID = "buildId";
    protected static final String DAYS_TO_EXPIRATION = "daysToExpiration";
    protected static final String DEFAULT_BROWSER_MODE = "defaultBrowserMode";
    protected static final String FEEDBACK_EMAIL = "email";
    protected static final String FEEDBACK_ID = "feedback";
    protected static final String FEEDBACK_NAME = "name";
    protected static final String FEEDBACK_USER_INFO = "feedbackUserInfo";
    protected static final String JVM_INFO = "jvmInfo";
    protected static final String LICENSE_ID = "licenseInfo";
    protected static final String LICENSE_TYPES = "licenseTypes";
    protected static final String MANUAL_USER_GUIDE_TEXT = "manualUserGuideText";
    /**
     * Localized text loaded once at class initialization and used as a String.format pattern, with
     * the manual-licence email as its single argument.
     */
    protected static final String MANUAL_USER_GUIDE_VIEWABLE = Messages
            .getString("LoadLicenseDialogController.0");
    protected static final String ML_PROJECT_ID = "id";
    protected static final String ML_PROJECT_NAME = "name";
    protected static final String ML_PROJECTS = "mlProjects";
    protected static final String NULL_INIT_DIALOG_DATA = "Null initDialogData";
    protected static final String OPENED_PROJECT_ID = "openedProjectId";
    protected static final String OPERATING_SYSTEM = "operatingSystem";
    protected static final String PRIVACY_POLICY_URL = "privacyPolicyUrl";
    protected static final String PRODUCT_CLIENT_TYPE = "clientType";
    protected static final String PRODUCT_NAME = "productName";
    protected static final String PRODUCT_VERSION = "productVersion";
    protected static final String RESULT = "result";
    protected static final String UPDATE_ID = "updateWordfastPro";

    /**
     * Both are set and cleared only by the add/remove methods and read only through synchronized
     * accessors; either may be null after removal.
     */
    private AppConfigurationStoreCreatorService _appConfigurationStoreCreatorService;
    private BrandingService _brandingService;

    @Override
    public Class<?> getParameterClass() {
        return OpenGeneralActivitiesControllerParameter.class;
    }

    /**
     * Runs first in internalHandle, so a missing InitDialogData fails with
     * ControllerServiceException before any tab data is built or any dialog is opened.
     */
    private void checkParam(OpenGeneralActivitiesControllerParameter parameter) {
        if (parameter.getInitDialogData() == null) {
            throw new ControllerServiceException(NULL_INIT_DIALOG_DATA);
        }
    }

    /**
     * Joins the license name and the description with ", " and leaves the separator out when the
     * description is empty. For example, name "A" and description "B" give "A, B", while name "A"
     * with description "" gives "A".
     */
    private String createLicenseDescription(LicenseType licenseType) {
        StringBuilder builder = new StringBuilder();
        builder.append(licenseType.getLicenseName());
        String description = licenseType.getDescription();
        if (StringUtils.isNotEmpty(description)) {
            builder.append(",");
            builder.append(" ");
            builder.append(description);
        }
        return builder.toString();
    }

    /**
     * Returns the first LicenseType, in enum declaration order, that the Mlr accepts, so
     * declaration order decides which type wins when several match. DEMO is returned when none
     * match.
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

    private synchronized AppConfigurationStoreCreatorService getAppConfigurationStoreCreatorService() {
        return _appConfigurationStoreCreatorService;
    }

    private synchronized BrandingService getBrandingService() {
        return _brandingService;
    }

    /**
     * Adds two display strings. The first is the OS name and version separated by a space. The
     * second is the Java version followed by the architecture in parentheses: version "V" and arch
     * "A" give "V (A)".
     */
    private void populateOsAndJdkInfo(Map<String, Object> productInfo) {
        productInfo.put(OPERATING_SYSTEM,
                SystemUtils.getOS() + " " + SystemUtils.getOsVersion());
        productInfo.put(JVM_INFO,
                SystemUtils.getJavaVersion() + " (" + SystemUtils.getPropertyOsArch() + ")");
    }

    /**
     * Reads the branding service four separate times, so it must stay bound for the whole call.
     */
    private Map<String, Object> prepareAboutData() {
        Map<String, Object> productInfo = new HashMap<String, Object>();
        productInfo.put(BUILD_ID, getBrandingService().getBuildId());
        productInfo.put(PRODUCT_NAME, getBrandingService().getAboutDialogProductName());
        productInfo.put(PRODUCT_VERSION, getBrandingService().getProductVersion());
        populateOsAndJdkInfo(productInfo);
        productInfo.put(PRIVACY_POLICY_URL, getBrandingService().getPrivacyPolicyUrl());
        return productInfo;
    }

    /**
     * The choices array always lists lightweight first and heavyweight second. The default comes
     * from the stored preference, with heavyweight as the fallback.
     */
    private Map<String, Object> prepareBrowserModeData() {
        Map<String, Object> browserModeInfo = new HashMap<String, Object>();
        browserModeInfo.put(BROWSER_MODES,
                new String[] { BROWSER_LIGHTWEIGHT_MODE, BROWSER_HEAVYWEIGHT_MODE });
        browserModeInfo.put(DEFAULT_BROWSER_MODE, provideEnabledBrowserMode());
        return browserModeInfo;
    }

    /**
     * The opened project id is an empty string when no project is open, and the project list holds
     * only projects the manager reports as VALID.
     */
    private Map<String, Object> prepareFeedbackData() {
        Map<String, Object> feedbackInfo = new HashMap<String, Object>();
        feedbackInfo.put(OPENED_PROJECT_ID, provideOpenedProjectId());
        feedbackInfo.put(ML_PROJECTS, provideMlProjectsData());
        feedbackInfo.put(FEEDBACK_USER_INFO, prepareFeedbackUserInfo());
        return feedbackInfo;
    }

    /**
     * Reads the feedback name and email stored in the application-level
     * GeneralPreferencesConfigurationItem; whatever values the item returns, null included, are
     * put into the map unchanged.
     */
    private Map<String, Object> prepareFeedbackUserInfo() {
        UpdatableConfigurationItemHolder updatableConfigurationItemHolder = ContextHolder
                .getContext().getProjectManager().getCurrentApplicationConfigurationItemHolder();
        GeneralPreferencesConfigurationItem generalPreferencesConfigurationItem = updatableConfigurationItemHolder
                .getProjectConfigurationItem(GeneralPreferencesConfigurationItem.class);
        String feedbackName = generalPreferencesConfigurationItem.getFeedbackName();
        String feedbackEmail = generalPreferencesConfigurationItem.getFeedbackEmail();
        Map<String, Object> lastUserInfo = new HashMap<String, Object>();
        lastUserInfo.put(FEEDBACK_NAME, feedbackName);
        lastUserInfo.put(FEEDBACK_EMAIL, feedbackEmail);
        return lastUserInfo;
    }

    private Map<String, Object> prepareLicenseData() {
        Mlr mlr = MlrFactory.getInstance().getMlr();
        LicenseType licenseType = extractLicnseType(mlr);
        String licenseDescription = createLicenseDescription(licenseType);
        String manualLicenceEmail = getBrandingService().getManualLicenceEmail();
        int expiration = mlr.getDaysToLicenseExpiration();
        Map<String, Object> dialogContent = new HashMap<String, Object>();
        dialogContent.put(LICENSE_TYPES, licenseDescription);
        dialogContent.put(DAYS_TO_EXPIRATION, expiration);
        // The localized pattern receives the manual-licence email taken from branding.
        dialogContent.put(MANUAL_USER_GUIDE_TEXT,
                String.format(MANUAL_USER_GUIDE_VIEWABLE, manualLicenceEmail));
        // The Mlr is fetched again from the factory, and the client group is added only when
        // non-empty, so the clientType key can be absent from the license map.
        String clientGroup = MlrFactory.getInstance().getMlr().getClientGroup();
        if (StringUtils.isNotEmpty(clientGroup)) {
            dialogContent.put(PRODUCT_CLIENT_TYPE, clientGroup);
        }
        return dialogContent;
    }

    /**
     * Reads the "browserMode" property of the "browserConfiguration" element in the "appPrefStore"
     * application store. Any exception on the way, including a NullPointerException from an
     * unbound creator service, is logged and swallowed. That case and a missing property both
     * yield BROWSER_HEAVYWEIGHT_MODE, so the method never returns null.
     */
    private String provideEnabledBrowserMode() {
        String browserMode = null;
        try {
            ConfigurationStoreService configurationStoreService = getAppConfigurationStoreCreatorService()
                    .getAppConfigurationStore("appPrefStore");
            ElementReference browserPropertiesElement = configurationStoreService
                    .getElement(null, "browserConfiguration");
            browserMode = configurationStoreService.getProperty(browserPropertiesElement,
                    "browserMode");
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }

        if (browserMode == null) {
            browserMode = BROWSER_HEAVYWEIGHT_MODE;
        }

        return browserMode;
    }

    /**
     * Each valid project becomes its own map with name and id keys, in the order the project
     * manager returns them. With no valid projects the list is empty rather than null.
     */
    private List<Object> provideMlProjectsData() {
        List<Object> mlProjectsData = new ArrayList<Object>();
        for (MlProject mlProject : provideProjectManager()
                .getMlProjects(MlProjectsValidity.VALID)) {
            Map<String, String> singleProjectData = new HashMap<String, String>();
            singleProjectData.put(ML_PROJECT_NAME, mlProject.getProjectName());
            singleProjectData.put(ML_PROJECT_ID, mlProject.getProjectId());
            mlProjectsData.add(singleProjectData);
        }
        return mlProjectsData;
    }

    private String provideOpenedProjectId() {
        MlProject openedMlProject = provideProjectManager().getOpenedMlProject();
        // An empty string, not null, stands for no opened project.
        return openedMlProject != null ? openedMlProject.getProjectId() : "";
    }

    /**
     * Looked up through ContextHolder on every call rather than set through an add method.
     */
    private ProjectManagerService provideProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private synchronized void setAppConfigurationStoreCreatorService(
            AppConfigurationStoreCreatorService appConfigurationStoreCreatorService) {
        _appConfigurationStoreCreatorService = appConfigurationStoreCreatorService;
    }

    private synchronized void setBrandingService(BrandingService brandingService) {
        _brandingService = brandingService;
    }

    protected void addAppConfigurationStoreCreatorService(
            AppConfigurationStoreCreatorService appConfigurationStoreCreatorService) {
        setAppConfigurationStoreCreatorService(appConfigurationStoreCreatorService);
    }

    protected void addBrandingService(BrandingService brandingService) {
        setBrandingService(brandingService);
    }

    /**
     * Checks the parameter, builds one map per tab and wraps them under the "result" key. The
     * browser mode tab is added only on macOS, so other platforms get three tabs. The dialog is
     * then opened with the InitDialogData, updated with the result, and has its state recorded, in
     * that order. The returned model is empty: the tab data reaches the dialog through
     * updateDialog, not through the ModelAndView.
     */
    @Override
    protected ModelAndView internalHandle(Object parameter) {
        OpenGeneralActivitiesControllerParameter param = (OpenGeneralActivitiesControllerParameter) parameter;
        checkParam(param);
        Map<String, Object> tabs = new HashMap<String, Object>();
        tabs.put(ABOUT_ID, prepareAboutData());
        tabs.put(LICENSE_ID, prepareLicenseData());
        tabs.put(FEEDBACK_ID, prepareFeedbackData());
        if (SystemUtils.isMac()) {
            tabs.put(BROWSER_MODE_ID, prepareBrowserModeData());
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put(RESULT, tabs);
        WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        InitDialogData initDialogData = param.getInitDialogData();
        openDialog(dialog, initDialogData);
        updateDialog(dialog, result, initDialogData);
        createState(dialog);
        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView");
    }

    /**
     * Clears the field only when the given service equals the bound one, so removing a service
     * that was never bound or was already replaced leaves the current binding intact.
     */
    protected void removeAppConfigurationStoreCreatorService(
            AppConfigurationStoreCreatorService appConfigurationStoreCreatorService) {
        if (appConfigurationStoreCreatorService.equals(getAppConfigurationStoreCreatorService())) {
            setAppConfigurationStoreCreatorService(null);
        }
    }

    protected void removeBrandingService(BrandingService brandingService) {
        if (brandingService.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }
}
