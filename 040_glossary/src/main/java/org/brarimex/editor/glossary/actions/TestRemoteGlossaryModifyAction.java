/*
 * Tests an edited remote glossary connection and reports the result to a dialog. checkParameter
 * rejects requests without a dialog id or glossary id. longProcess checks the ML project and the
 * locales, then finds the stored descriptor by glossary id in the chosen BL project's glossary
 * configuration, and checks the required fields for that descriptor's kind. It then builds a new
 * descriptor of the same kind from the edited values and tries to open it. The outcome goes back
 * to the dialog as testMode and testSuccess.
 */
package org.brarimex.editor.glossary.actions;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.RemoteGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.WfaGlossaryUrlHelper;
import org.brarimex.editor.glossary.validation.GlossaryValidator;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.TmURIParseException;
import org.brarimex.tm3.commonlayer.util.ConnectionStringHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestRemoteGlossaryModifyAction extends AbstractGlossaryAction {

    private static final String GLOSSARY_API_KEY_SHOULD_BE_SET = "Api key should be specified.";

    private static final String GLOSSARY_TYPE_UNKNOWN = "Unknown remote glossary type";

    private static final String INVALID_CODE_LOCALE_LOG = "{} is invalid code locale";

    private static final String INVALID_URL = "Invalid URL";

    private static final Logger LOG = LoggerFactory.getLogger(TestRemoteGlossaryModifyAction.class);

    /**
     * Used with USR as the "pwd=" prefix that replaceUsernamePassword matches in connection string
     * segments.
     */
    private static final String PWD = "pwd";

    private static final String SOURCE_LOCALE_EMPTY = "Source locale is empty";

    private static final String TARGET_LOCALE_EMPTY = "Target locale is empty";

    private static final String URL_IS_EMPTY = "URL should be specified.";

    private static final String USR = "usr";

    protected static final String DIALOG_ID_NOT_SPECIFIED = "Dialog id must be specified";

    protected static final String GLOSSARY_ID_NOT_SPECIFIED = "glossaryId is must be specified";

    @Override
    public Class<?> getParameterClass() {
        return TestRemoteGlossaryModifyActionParameter.class;
    }

    /**
     * Delegates to Locale.checkLocale and logs the rejected code, so callers only need the
     * boolean.
     */
    private boolean checkLocale(final String codeLocale) {
        boolean validLocale = Locale.checkLocale(codeLocale);

        if (!validLocale) {
            LOG.error(INVALID_CODE_LOCALE_LOG, codeLocale);
        }
        return validLocale;
    }

    /**
     * For connection type "gl" the locales are not checked at all and true is returned. Otherwise
     * the target is only checked once the source has passed, so only the first failure is logged:
     * an empty source logs SOURCE_LOCALE_EMPTY and leaves the target unchecked.
     */
    private boolean checkSourceAndTargetLocales(final TestRemoteGlossaryModifyActionParameter param) {
        boolean validLocales = true;
        if ("gl".equals(param.getConnectionType())) {
            return validLocales;
        }

        final String sourceLocale = param.getSourceLocale();
        if (StringUtils.isEmpty(sourceLocale)) {
            LOG.error(SOURCE_LOCALE_EMPTY);
            validLocales = false;
        }
        if (validLocales) {
            validLocales = checkLocale(sourceLocale);
        }

        final String targetLocale = param.getTargetLocale();
        if (validLocales) {
            if (StringUtils.isEmpty(targetLocale)) {
                LOG.error(TARGET_LOCALE_EMPTY);
                validLocales = false;
            } else {
                validLocales = checkLocale(targetLocale);
            }
        }
        return validLocales;
    }

    /**
     * Builds a descriptor of the same class as the stored one, always writable, selected and with
     * an empty symbolic name. A "Gl" descriptor keeps null locales, while HTTP and Wfa descriptors
     * take both locales from the parameter. Any other type throws ActionServiceException.
     */
    private RemoteGlossaryConnectionDescriptor createRemoteConnectionDescriptor(
            final TestRemoteGlossaryModifyActionParameter param,
            final GlossaryConnectionDescriptor oldConnectionDescriptor) {
        final boolean readOnly = false;
        final boolean selected = true;
        final String symbolicName = "";
        boolean isObfuscatedConnection = false;
        Locale targetLocale = null;
        Locale sourceLocale = null;
        String url;

        // An HTTP descriptor takes its URL from prepareUrl so stored credentials can be reused;
        // other kinds start from the parameter URL, which the Wfa branch later replaces.
        if (oldConnectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
            final HttpGlossaryConnectionDescriptor httpGlossaryConnectionDescriptor = (HttpGlossaryConnectionDescriptor) oldConnectionDescriptor;
            isObfuscatedConnection = httpGlossaryConnectionDescriptor.isUseObfuscatedUrl();
            url = prepareUrl(param, oldConnectionDescriptor, isObfuscatedConnection);
        } else {
            url = param.getUrl();
        }

        final GlossaryConnectionDescriptor descriptor;
        if (oldConnectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
            sourceLocale = Locale.makeLocale(param.getSourceLocale());
            targetLocale = Locale.makeLocale(param.getTargetLocale());
            descriptor = getGlossaryService().createHttpGlossaryDescriptor(url, symbolicName, sourceLocale,
                    targetLocale, readOnly, selected, isObfuscatedConnection);
        } else if (oldConnectionDescriptor instanceof GlGlossaryConnectionDescriptor) {
            descriptor = getGlossaryService().createGlGlossaryDescriptor(url, symbolicName, sourceLocale, targetLocale,
                    readOnly, selected);
        } else if (oldConnectionDescriptor instanceof WfaGlossaryConnectionDescriptor) {
            sourceLocale = Locale.makeLocale(param.getSourceLocale());
            targetLocale = Locale.makeLocale(param.getTargetLocale());
            // For Wfa the URL is rebuilt from the parameter URL and API key, discarding the value
            // chosen above.
            url = WfaGlossaryUrlHelper.createConnectionString(param.getUrl(), param.getApiKey());
            descriptor = getGlossaryService().createWfaGlossaryDescriptor(url, symbolicName, sourceLocale, targetLocale,
                    readOnly, selected);
        } else {
            throw new ActionServiceException(GLOSSARY_TYPE_UNKNOWN);
        }
        // The cast throws ClassCastException if the service returns a descriptor that is not a
        // RemoteGlossaryConnectionDescriptor.
        return (RemoteGlossaryConnectionDescriptor) descriptor;
    }

    /**
     * Maps the requested locale onto one of the ML project's target locales before fetching the BL
     * project, then runs it through checkBlProject before use.
     */
    private BlProject getBlProject(final Locale blprojectId, final MlProject mlProject) {
        final ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();
        final Locale suggestedProjectLocale = projectLocalesChecker.findMatchingLocaleInSupportedLocales(
                mlProject.getTargetLocales(), blprojectId);

        final BlProject currentBlProject = mlProject.getBlProject(suggestedProjectLocale);
        checkBlProject(currentBlProject);
        return currentBlProject;
    }

    private GlossaryProjectConfigurationItem getGlossaryProjectConfigurationItem(final BlProject currentBlProject) {
        final GlossaryProjectConfigurationItem glossaryConfigurationItem = currentBlProject
                .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

        // Fails with a message here rather than with a NullPointerException at the descriptor
        // lookup.
        if (glossaryConfigurationItem == null) {
            throw new ActionServiceException("GlossaryConfiguration item is null");
        }

        return glossaryConfigurationItem;
    }

    private GlossaryConnectionDescriptor getOldConnectionDescriptor(final TestRemoteGlossaryModifyActionParameter param) {
        final MlProject mlProject = provideProjectManager().getMlProject(param.getMlProjectId());

        Locale blProjectId;

        // For type "gl" the BL project comes from the explicit blProjectId parameter; for other
        // types the target locale selects it.
        if ("gl".equals(param.getConnectionType())) {
            blProjectId = Locale.makeLocale(param.getBlProjectId());
        } else {
            blProjectId = Locale.makeLocale(param.getTargetLocale());
        }

        final BlProject currentBlProject = getBlProject(blProjectId, mlProject);

        final GlossaryProjectConfigurationItem glossaryConfigurationItem = getGlossaryProjectConfigurationItem(
                currentBlProject);

        return glossaryConfigurationItem.getGlossaryConnectionDescriptorById(param.getGlossaryId());

    }

    /**
     * A non-remote descriptor throws. A missing field only yields false, so longProcess can still
     * report a failed test to the dialog. Wfa descriptors need an API key, and all other remote
     * kinds need a URL.
     */
    private boolean isConnectionDescriptorValid(final TestRemoteGlossaryModifyActionParameter param,
            final GlossaryConnectionDescriptor oldConnectionDescriptor) {
        boolean validFields = true;

        final GlossaryValidator glossaryValidator = new GlossaryValidator();
        if (!glossaryValidator.isRemote(oldConnectionDescriptor)) {
            throw new ActionServiceException(GLOSSARY_TYPE_UNKNOWN);
        }

        if (oldConnectionDescriptor instanceof WfaGlossaryConnectionDescriptor) {
            if (StringUtils.isEmpty(param.getApiKey())) {
                LOG.error(GLOSSARY_API_KEY_SHOULD_BE_SET);
                validFields = false;
            }
        } else if (StringUtils.isEmpty(param.getUrl())) {
            LOG.error(URL_IS_EMPTY);
            validFields = false;
        }

        return validFields;
    }

    /**
     * When the flag is set and at least one credential is non-null, the stored URL is rewritten
     * with them. When both are null, the stored URL is used unchanged. When the flag is unset, the
     * parameter URL is used.
     */
    private String prepareUrl(final TestRemoteGlossaryModifyActionParameter param,
            final GlossaryConnectionDescriptor oldConnectionDescriptor, final boolean obfuscatedConnection) {
        String url;
        if (obfuscatedConnection) {
            final String username = param.getRemoteUsername();
            final String password = param.getRemotePassword();

            if (null != username || null != password) {
                final String oldUrl = oldConnectionDescriptor.getUrl();
                url = replaceUsernamePassword(oldUrl, username, password);
            } else {
                url = oldConnectionDescriptor.getUrl();
            }
        } else {
            url = param.getUrl();
        }
        return url;
    }

    // Rewrites the usr= and pwd= parts of the connection string, keeping the old value where the new one is null.
    private String replaceUsernamePassword(final String oldUrl, final String username, final String password) {
        final StringBuilder newUrl = new StringBuilder();

        // If the legacy fix fails, the parse error is logged and the stored URL is split as it
        // was.
        String oldUrlNotNull = oldUrl;
        try {
            oldUrlNotNull = new ConnectionStringHelper().fixLegacyGlossaryConnectionString(oldUrl);
        } catch (final TmURIParseException e) {
            LOG.error(INVALID_URL, e);
        }

        // Only segments that begin exactly with "usr=" or "pwd=" are rewritten. For example,
        // "usr=a&pwd=b&db=g" with username "c" and a null password gives "usr=c&pwd=b&db=g".
        final String[] urlParts = oldUrlNotNull.split("&");
        for (int i = 0; i < urlParts.length; i++) {
            final String urlPart = urlParts[i];
            if (urlPart.startsWith(USR + "=")) {
                if (username == null) {
                    newUrl.append(urlPart);
                } else {
                    newUrl.append(urlPart.substring(0, (USR + "=").length()));
                    newUrl.append(username);
                }
            } else if (urlPart.startsWith(PWD + "=")) {
                if (password == null) {
                    newUrl.append(urlPart);
                } else {
                    newUrl.append(urlPart.substring(0, (PWD + "=").length()));
                    newUrl.append(password);
                }
            } else {
                newUrl.append(urlPart);
            }

            // The separator goes only between segments, so the segment count is kept and no
            // trailing "&" is added.
            if (i < (urlParts.length - 1)) {
                newUrl.append("&");
            }
        }
        return newUrl.toString();
    }

    /**
     * Sends testMode=true and the test result to the dialog named by dialogId, then records the
     * dialog through createState.
     */
    private void wuiProcessing(final String dialogId, final boolean success) {
        final Map<String, Object> updateDialogMap = new HashMap<String, Object>();
        updateDialogMap.put("testMode", Boolean.TRUE);
        updateDialogMap.put("testSuccess", Boolean.valueOf(success));

        final WuiDialog dialog = getWuiElementHolder().getElement(WuiDialog.class);
        dialog.updateDialog(dialogId, updateDialogMap);
        createState(dialog);
    }

    /**
     * Both ids are required because the glossary id locates the stored descriptor and the dialog
     * id receives the result.
     */
    @Override
    protected void checkParameter(final Object parameter) {
        final TestRemoteGlossaryModifyActionParameter param = (TestRemoteGlossaryModifyActionParameter) parameter;

        final String dialogId = param.getDialogId();
        if (StringUtils.isEmpty(dialogId)) {
            throw new ActionServiceException(DIALOG_ID_NOT_SPECIFIED);
        }

        if (StringUtils.isEmpty(param.getGlossaryId())) {
            throw new ActionServiceException(GLOSSARY_ID_NOT_SPECIFIED);
        }
    }

    @Override
    protected void longProcess(final ProgressActionData data) {
        final TestRemoteGlossaryModifyActionParameter param = (TestRemoteGlossaryModifyActionParameter) data
                .getActionParam();

        final ProcessMonitor monitor = createDefaultProcessMonitor(data);
        notifyStart(data);

        checkMlProject(param);

        boolean success = false;

        final boolean validLocales = checkSourceAndTargetLocales(param);

        if (validLocales) {

            final GlossaryConnectionDescriptor oldConnectionDescriptor = getOldConnectionDescriptor(param);
            final boolean validFields = isConnectionDescriptorValid(param, oldConnectionDescriptor);

            if (validFields) {
                try {
                    final RemoteGlossaryConnectionDescriptor remoteDescriptor = createRemoteConnectionDescriptor(param,
                            oldConnectionDescriptor);
                    // success is set only if openDescriptor returns without throwing.
                    getGlossaryService().openDescriptor(remoteDescriptor, true, monitor);
                    success = true;
                } catch (Exception e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }

        // This runs for every outcome reached here, including failed locale or field checks, so
        // the dialog always receives testSuccess=false for those.
        monitor.finished();
        wuiProcessing(param.getDialogId(), success);
    }
}
