/*
 * Tests a connection to a remote translation memory from a dialog and reports the outcome back
 * into that dialog. checkParameter rejects a request that has no dialog id, or whose connection
 * type is empty or not a remote type. longProcess then checks the one field that type needs,
 * builds a descriptor for http, gltm or wfa, and opens it against the project's TM options. Any
 * failure other than cancellation is only logged, so unless the process is cancelled the dialog
 * always receives a success or failure flag.
 */
package org.brarimex.editor.tm.actions;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.WfaTmUrlHelper;
import org.brarimex.editor.tm.validation.TmValidator;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiDialog;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible form testing connection with remote TM
 */
public class TestConnectionToRemoteTmAction extends AbstractTmOpenAction
{
    private static final Logger LOG = LoggerFactory.getLogger( TestConnectionToRemoteTmAction.class );

    protected static final String CONNECTION_TYPE_EMPTY = "Connection type is empty.";

    protected static final String CONNECTION_TYPE_INVALID = "Connection type is invalid remote type.";

    protected static final String DIALOG_ID_NOT_SPECIFIED = "Dialog id must be specified";

    /**
     * This message is logged, not thrown. A wfa request without an API key therefore shows a
     * failed test in the dialog rather than raising an action error.
     */
    protected static final String TM_API_KEY_SHOULD_BE_SET = "ApiKey should be specified.";

    protected static final String URL_IS_EMPTY = "Url is empty or null.";

    @Override
    public Class<?> getParameterClass()
    {
        return TestConnectionToRemoteTmActionParameter.class;
    }

    /**
     * Returns false when the one field the connection type needs is empty: the API key for wfa,
     * the URL for every other type. For wfa the URL is not checked here, so it may still be empty
     * when it is later combined with the key.
     */
    private boolean areFieldsValid( final TestConnectionToRemoteTmActionParameter parameter )
    {
        boolean validFields = true;

        if ( "wfa".equals( parameter.getConnectionType() ) )
        {
            if ( StringUtils.isEmpty( parameter.getApiKey() ) )
            {
                LOG.error( TM_API_KEY_SHOULD_BE_SET );
                validFields = false;
            }
        }
        else
        {
            if ( StringUtils.isEmpty( parameter.getUrl() ) )
            {
                LOG.error( URL_IS_EMPTY );
                validFields = false;
            }
        }

        return validFields;
    }

    /**
     * Marks the dialog with the given id as being in test mode and passes it the success flag. It
     * then records the dialog state and flushes it to actionData, in that order: update, record,
     * flush.
     */
    private void updateConnectToRemoteTmDialog( final ProgressActionData actionData, final String dialogId,
                                                final boolean success )
    {
        final Map<String, Object> updateDialogMap = new HashMap<>();
        updateDialogMap.put( "testMode", Boolean.TRUE );
        updateDialogMap.put( "testSuccess", success );
        final WuiDialog dialog = getWuiElementHolder().getElement( WuiDialog.class );
        dialog.updateDialog( dialogId, updateDialogMap );
        createState( dialog );
        flush( actionData );
    }

    @Override
    protected void checkParameter( final Object param ) throws ActionServiceException
    {
        // An empty dialog id fails first and an empty connection type second. Only a non-empty
        // type reaches the validator, and each failure throws with its matching message.
        final TestConnectionToRemoteTmActionParameter actionParam = (TestConnectionToRemoteTmActionParameter) param;

        final String dialogId = actionParam.getDialogId();
        if ( StringUtils.isEmpty( dialogId ) )
        {
            throw new ActionServiceException( DIALOG_ID_NOT_SPECIFIED );
        }

        final String connectionType = actionParam.getConnectionType();
        if ( StringUtils.isEmpty( connectionType ) )
        {
            throw new ActionServiceException( CONNECTION_TYPE_EMPTY );
        }

        final TmValidator tmValidator = new TmValidator();
        if ( !tmValidator.isValidRemote( connectionType ) )
        {
            throw new ActionServiceException( CONNECTION_TYPE_INVALID );
        }
    }

    @Override
    protected void longProcess( final ProgressActionData actionData ) throws ActionServiceException
    {
        // Stays false unless openDescriptor returns normally, so invalid fields or any logged
        // exception report a failed test.
        boolean success = false;

        final TestConnectionToRemoteTmActionParameter parameter =
                        (TestConnectionToRemoteTmActionParameter) actionData.getActionParam();

        final ProcessMonitor monitor = createDefaultProcessMonitor( actionData );
        notifyStart( actionData );

        final boolean validFields = areFieldsValid( parameter );
        if ( validFields )
        {
            try
            {
                TmConnectionDescriptor connectionDescriptor;

                final ProjectManagerService projectManagerService = getProjectManagerService();
                checkMlProject( parameter, projectManagerService );

                String url = parameter.getUrl();

                // The test descriptor carries no name, locales or cleanup password. It is built as
                // selected, not read-only and not primary, with the last URL flag off.
                final String symbolicName = null, cleanupPassword = null;
                final Locale sourceLocale = null;
                final Locale targetLocale = null;
                final boolean readOnly = false, selected = true, primary = false, useObfuscatedUrl = false;

                final String connectionType = parameter.getConnectionType();
                if ( "http".equals( connectionType ) )
                {
                    connectionDescriptor =
                                    getTmService().createHttpTmDescriptor( url, symbolicName, sourceLocale,
                                                                           targetLocale, readOnly, selected, primary,
                                                                           cleanupPassword, useObfuscatedUrl );
                }
                else if ( "gltm".equals( connectionType ) )
                {
                    // Only the gltm branch reads the encryption flag.
                    final boolean encryptConnection = parameter.isEncryptConnection();
                    connectionDescriptor =
                                    getTmService().createGlTmDescriptor( url, symbolicName, sourceLocale, targetLocale,
                                                                         readOnly, selected, primary,
                                                                         encryptConnection, cleanupPassword,
                                                                         useObfuscatedUrl );
                }
                else if ( "wfa".equals( connectionType ) )
                {
                    // For wfa, the URL and API key are merged into one connection string, which
                    // replaces the plain URL for the descriptor.
                    url = WfaTmUrlHelper.createConnectionString( parameter.getUrl(), parameter.getApiKey() );

                    connectionDescriptor =
                                    getTmService().createWfaTmDescriptor( url, symbolicName, sourceLocale, targetLocale,
                                                                          readOnly, selected, primary );
                }
                else
                {
                    // This is thrown inside the try, so the generic catch below logs it and the
                    // test reports failure instead of the action failing.
                    throw new ActionServiceException( "Unknown remote tm type" );
                }

                final MlProject mlProject = projectManagerService.getMlProject( parameter.getMlProjectId() );
                final TmOptionsConfigurationItem configurationItem =
                                mlProject.getProjectConfigurationItem( TmOptionsConfigurationItem.class );

                // Opens the descriptor with the monitor and the project's TM options item. Getting
                // past this call is what counts as a successful connection.
                getTmService().openDescriptor( connectionDescriptor, true, monitor, configurationItem );

                success = true;
            }
            catch ( ProcessCancelledException e )
            {
                // Cancellation is rethrown, which skips monitor.finished and the dialog update.
                // This catch sits before the generic one so that a cancel is not logged as a
                // failed test.
                throw e;
            }
            catch ( Exception e )
            {
                // Any other error ends the test as failed, and its message goes only to the log,
                // not to the dialog.
                LOG.error( e.getMessage(), e );
            }
        }

        // Reached on success, on invalid fields or after a logged error, so the monitor is
        // finished in every case except cancellation.
        monitor.finished();

        updateConnectToRemoteTmDialog( actionData, parameter.getDialogId(), success );
    }
}
