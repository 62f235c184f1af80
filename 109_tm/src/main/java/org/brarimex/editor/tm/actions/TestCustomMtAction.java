/*
 * Tests a custom machine translation endpoint and shows an info dialog when it answers.
 * checkParameter requires a non-empty URL. longProcess copies the URL, JSON key and split headers
 * into a fresh MtConfigurationItem and turns it into a ConnectionInfo for a fixed English to
 * German pair. It then opens and closes that connection through a one-off TmRepositoriesProvider.
 * A TmException, encoding error or locale error becomes an ActionServiceException with the failure
 * message, and in that case the monitor is not finished and the success dialog is not shown.
 */
package org.brarimex.editor.tm.actions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.tm.services.impl.TmServiceDescriptionConverter;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.brarimex.tm3.mt.MtTmConnectorProvider;

public class TestCustomMtAction extends AbstractWuiAction
{

    protected static final String EMPTY_URL = Messages.getString( "TestCustomMtAction.0" );

    protected static final String TESTING_CONNECTION_VIEWABLE = Messages.getString( "TestCustomMtAction.1" );

    protected static final String CONNECTION_FAILED_VIEWABLE = Messages.getString( "TestCustomMtAction.2" );

    protected static final String MESSAGE_TITLE_VIEWABLE = Messages.getString( "TestCustomMtAction.3" );

    protected static final String CONNECTION_WAS_SUCCESSFULL_VIEWABLE = Messages.getString( "TestCustomMtAction.4" );

    @Override
    public Class<?> getParameterClass()
    {
        return TestCustomMtActionParameter.class;
    }

    private void openSimpleMessageDialog( final ProgressActionData progressActionData )
    {
        displaySimpleMessage( progressActionData, WuiMessageDialogParam.DialogType.INFO, MESSAGE_TITLE_VIEWABLE,
                              CONNECTION_WAS_SUCCESSFULL_VIEWABLE );
    }

    /**
     * Turns a comma-separated header string into a list, dropping blank pieces before trimming the
     * rest; for example " A: 1 , ,B: 2" yields ["A: 1", "B: 2"]. A null input gives an empty list,
     * and a non-null one gives an unmodifiable list from Stream.toList.
     */
    private List<String> splitHeaders( final String customMtHeaderString )
    {
        List<String> customMtHeaderList = new ArrayList<>();

        if ( customMtHeaderString != null )
        {
            String[] splitedCustomMtHeaders = customMtHeaderString.split( "," );
            customMtHeaderList =
                            Arrays.stream( splitedCustomMtHeaders ).filter( StringUtils::isNotBlank ).map( String::trim )
                                            .toList();
        }
        return customMtHeaderList;
    }

    @Override
    protected void checkParameter( final Object parameter ) throws ActionServiceException
    {
        final TestCustomMtActionParameter testCustomMtActionParameter = (TestCustomMtActionParameter) parameter;

        // Only the URL is required here; the JSON key and headers may be empty or null.
        if ( StringUtils.isEmpty( testCustomMtActionParameter.getUrl() ) )
        {
            throw new ActionServiceException( EMPTY_URL, true );
        }
    }

    @Override
    protected void longProcess( final ProgressActionData progressActionData ) throws ActionServiceException
    {

        final TestCustomMtActionParameter parameter =
                        (TestCustomMtActionParameter) progressActionData.getActionParam();

        // A fixed English to German pair is used, and no project languages are read in this
        // action.
        final Locale sourceLanguage = Locale.ENGLISH;

        final Locale targetLanguage = Locale.GERMAN;

        notifyStart( progressActionData );
        final ProcessMonitor monitor = createDefaultProcessMonitor( progressActionData );
        // Put message
        monitor.started( TESTING_CONNECTION_VIEWABLE );

        // A new item holds only the custom MT fields set below, so no stored project configuration
        // takes part in the test.
        final MtConfigurationItem item = new MtConfigurationItem();
        item.setCustomMtUrl( parameter.getUrl() );
        item.setCustomMtJsonKey( parameter.getJsonKey() );
        item.setCustomMtHeaders( splitHeaders( parameter.getHeaders() ) );

        try
        {
            final ConnectionInfo connectionInfo =
                            new TmServiceDescriptionConverter()
                                            .createMtCustomConnectionInfo( sourceLanguage, targetLanguage, item );
            // The connector provider is built for each test with only the MT connector registered.
            // The single ConnectionInfo goes into a list sized for one entry.
            final ConnectorProvider connectorProvider = new ConnectorProvider( null );
            connectorProvider.addConnectorProvider( new MtTmConnectorProvider() );
            final List<ConnectionInfo> connectionInfoList = new ArrayList<>( 1 );
            connectionInfoList.add( connectionInfo );
            final TmRepositoriesProvider tmRepositoriesProvider =
                            new TmRepositoriesProvider( connectorProvider, connectionInfoList );
            // Connecting and then disconnecting at once is the whole test, and a TmException from
            // either call reports failure.
            tmRepositoriesProvider.connect();
            tmRepositoriesProvider.disconnect();
        }
        catch ( TmException | UnsupportedEncodingException | LocaleException e )
        {
            // Wraps the cause so it stays available next to the failure message that is shown.
            throw new ActionServiceException( CONNECTION_FAILED_VIEWABLE, e, true );
        }

        monitor.finished();

        openSimpleMessageDialog( progressActionData );
    }
}
