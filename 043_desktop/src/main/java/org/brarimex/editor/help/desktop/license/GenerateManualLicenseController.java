/*
 * Builds the text of a manual license request for an activation key and puts it into a dialog.
 * internalHandle first validates the key and the dialog data. It then asks the Mlr from MlrFactory
 * for the request string and frames it between BEGIN and END marker lines. The dialog is updated
 * with that text plus a flag, and its state is recorded.
 */
package org.brarimex.editor.help.desktop.license;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.workbench.mlr.Mlr;
import org.brarimex.editor.workbench.mlr.MlrFactory;
import org.brarimex.editor.wui.elements.WuiDialog;

public class GenerateManualLicenseController extends AbstractWuiController
{
    private static final String BEGIN = "---BEGIN---"; //$NON-NLS-1$

    private static final String END = "---END---"; //$NON-NLS-1$

    private static final char NEWLINE = '\n';

    private static final String REQUEST_DATA = "requestData"; //$NON-NLS-1$

    private static final String UPDATE_MANUAL_LICENSE_DIALOG = "updateManualLicenseDialog"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.actions.commons.AbstractWuiController#getParameterClass()
     */
    @Override
    public Class<?> getParameterClass()
    {
        return GenerateManualLicenseParameter.class;
    }

    /**
     * The key is checked before the dialog data, so a request missing both reports the key.
     */
    private void checkParameter(GenerateManualLicenseParameter param)
            throws ControllerServiceException
    {
        String activationKey = param.getActivationKey();
        if (StringUtils.isEmpty(activationKey))
        {
            throw new ControllerServiceException(
                    "Activation key must be specified", true); //$NON-NLS-1$
        }

        if (param.getInitDialogData() == null)
        {
            throw new ControllerServiceException("Null init dialog data"); //$NON-NLS-1$
        }
    }

    /**
     * Returns the request framed by a BEGIN line and an END line, each ending in a newline. The
     * request characters are collected in tmp and written to sb when the last index is reached. An
     * empty request skips the loop, giving only the two marker lines.
     */
    private String prepareRequest(String request)
    {
        StringBuilder sb = new StringBuilder();
        StringBuilder tmp = new StringBuilder();
        int i = 0;
        int k = 1;

        int len = request.length();
        sb.append(BEGIN).append(NEWLINE);

        for (i = 0; i < len; i++)
        {

            if (k == 40)
            {
                sb.append(tmp).append(NEWLINE);
                k = 1;
                tmp = new StringBuilder();
            }
            else
            {
                tmp.append(request.charAt(i));
            }

            // Flushes whatever tmp still holds once the final character has been handled, so the
            // tail of the request is not lost.
            if (i == (len - 1))
            {
                sb.append(tmp.toString()).append(NEWLINE);
            }
        }

        sb.append(END).append(NEWLINE);

        return sb.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.actions.commons.AbstractWuiController#internalHandle(java.lang.Object)
     */
    @Override
    protected ModelAndView internalHandle(Object parameter)
    {
        GenerateManualLicenseParameter param = (GenerateManualLicenseParameter) parameter;
        checkParameter(param);

        String activationKey = param.getActivationKey();
        Mlr mlr = MlrFactory.getInstance().getMlr();
        String request = mlr.getRequestString(activationKey);
        String prepared = prepareRequest(request);

        Map<String, Object> dialogMap = new HashMap<String, Object>();
        dialogMap.put(REQUEST_DATA, prepared);
        dialogMap.put(UPDATE_MANUAL_LICENSE_DIALOG, true);

        WuiDialog dialog = getWuiElementHolder()
                .getElement(WuiDialog.class);

        // No openDialog call is made here; the dialog found for this handler is updated in place
        // with the init data from the parameter.
        updateDialog(dialog, dialogMap, param.getInitDialogData());

        createState(dialog);

        return new ModelAndView(new HashMap<String, Object>(), "simpleWuiView"); //$NON-NLS-1$
    }
}
