/*
 * Builds the initial model for a dialog that connects a remote TM. internalHandle validates the
 * parameter, then fills default form properties. Each property is a map with a value and a
 * readOnly flag set to false. The request's locales, already added TM ids and dialog data are
 * passed through to the view unchanged. The encryption default depends on the client group
 * reported by the MlrFactory instance.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.foundation.locale.Locale;

public class PcLoadConnectToRemoteTmDialogController extends AbstractWuiController {

    protected static final String ALREADY_ADDED_TM_IDS_MUST_BE_SPECIFIED    = "AlreadyAddedTmIds must be specified";
    protected static final String INIT_DIALOG_DATA_MUST_BE_SPECIFIED         = "initDialogData must be specified";
	protected static final String INVALID_LOCALE_CODE_MESSAGE                = "Invalid locale code.";
	protected static final String PROJECT_TARGET_LOCALE_S_MUST_BE_SPECIFIED  = "ProjectTargetLocales must be specified!";

    @Override
    public Class<?> getParameterClass() {
        return PcLoadConnectToRemoteTmDialogParameter.class;
    }

    /**
     * Throws ControllerServiceException at the first failing check. Both locale checks share one
     * message that does not name the bad code, and there is no separate null check for the source
     * code.
     */
    private void checkParameter(PcLoadConnectToRemoteTmDialogParameter param) {
        if (param.getInitDialogData() == null) {
			throw new ControllerServiceException(INIT_DIALOG_DATA_MUST_BE_SPECIFIED);
        }

        if (param.getAlreadyAddedTmIds() == null) {
			throw new ControllerServiceException(ALREADY_ADDED_TM_IDS_MUST_BE_SPECIFIED);
        }

        String projectSourceLocale = param.getProjectSourceLocale();

		if (!Locale.checkLocale(projectSourceLocale)) {
			throw new ControllerServiceException(INVALID_LOCALE_CODE_MESSAGE);
        }

        List<String> projectTargetLocales = param.getProjectTargetLocales();

        if (CollectionUtils.isEmpty(projectTargetLocales)) {
			throw new ControllerServiceException(PROJECT_TARGET_LOCALE_S_MUST_BE_SPECIFIED);
        }

        for (String projectTargetLocale : projectTargetLocales) {
			if (!Locale.checkLocale(projectTargetLocale)) {
				throw new ControllerServiceException(INVALID_LOCALE_CODE_MESSAGE);
            }
        }
    }

    /**
     * Wraps a value as an editable form property, e.g. Boolean.FALSE gives a map with value FALSE
     * and readOnly FALSE.
     */
    private Map<String, Object> createProperty(Object propertyValue) {
        Map<String, Object> propertyMap = new HashMap<String, Object>();

        propertyMap.put("value", propertyValue);
        propertyMap.put("readOnly", Boolean.FALSE);

        return propertyMap;
    }

    /**
     * Encryption is on by default for every client group except one equal to "tpt"; a null group
     * also counts as encrypted.
     */
    private boolean isConnectionEncryptedByDefault() {
		return !"tpt".equals(MlrFactory.getInstance().getMlr().getClientGroup());
    }

    @Override
    protected ModelAndView internalHandle(Object parameter) {
        PcLoadConnectToRemoteTmDialogParameter param = (PcLoadConnectToRemoteTmDialogParameter) parameter;

        checkParameter(param);

        Map<String, Object> modelMap = new HashMap<String, Object>();

        // This readOnly entry is itself a form property, separate from the readOnly flag inside
        // each property map.
        modelMap.put("readOnly"            , createProperty(Boolean.FALSE));
        modelMap.put("priority"            , createProperty(TmPriority.PRIMARY));
        modelMap.put("encryptConnection"   , createProperty(isConnectionEncryptedByDefault()));

        modelMap.put("projectTargetLocales", param.getProjectTargetLocales());
        modelMap.put("projectSourceLocale" , param.getProjectSourceLocale());
        modelMap.put("alreadyAddedTmIds"   , param.getAlreadyAddedTmIds());

        // Fixed address handed to the view as is.
        modelMap.put("wfaUrl", "https://anywherebeta.wordfast.com/");

        modelMap.put("simpleWuiOpenDialogData", param.getInitDialogData());

        return new ModelAndView(modelMap, "simpleWuiView");
    }
}
