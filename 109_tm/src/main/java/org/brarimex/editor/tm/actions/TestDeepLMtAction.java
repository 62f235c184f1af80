/*
 * Tests a DeepL machine translation key and shows an info dialog when the connection succeeds.
 * checkParameter rejects an empty key. longProcess takes the language pair from the given project,
 * or falls back to English and Locale.GERMANY, then converts the key into a DeepL ConnectionInfo.
 * It opens and closes that connection through a one-off TmRepositoriesProvider. A TmException
 * becomes an ActionServiceException carrying the failure message, in which case the monitor is not
 * finished and no dialog is shown.
 */
package org.brarimex.editor.tm.actions;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.impl.TmServiceDescriptionConverter;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.brarimex.tm3.mt.MtTmConnectorProvider;

public class TestDeepLMtAction extends AbstractWuiAction
{

    protected static final String EMPTY_KEY_VIEWABLE = Messages.getString( "TestDeepLMtAction.0" );

    protected static final String MESSAGE_TITLE_VIEWABLE = Messages.getString( "TestDeepLMtAction.1" );

    protected static final String CONNECTION_WAS_SUCCESSFULL_VIEWABLE = Messages.getString( "TestDeepLMtAction.2" );

    protected static final String TESTING_CONNECTION_VIEWABLE = Messages.getString( "TestDeepLMtAction.3" );

    protected static final String CONNECTION_FAILED_VIEWABLE = Messages.getString( "TestDeepLMtAction.4" );

    @Override
    public Class<?> getParameterClass()
    {
        return TestDeepLMtParameter.class;
    }

    private ProjectManagerService getProjectManager()
    {
        return ContextHolder.getContext().getProjectManager();
    }

    private void openSimpleMessageDialog( final ProgressActionData progressActionData )
    {
        displaySimpleMessage( progressActionData, WuiMessageDialogParam.DialogType.INFO, MESSAGE_TITLE_VIEWABLE,
                              CONNECTION_WAS_SUCCESSFULL_VIEWABLE );
    }

    @Override
    protected void checkParameter( final Object parameter ) throws ActionServiceException
    {

        final TestDeepLMtParameter deepLParam = (TestDeepLMtParameter) parameter;

        // Uses commons-lang StringUtils, so both null and "" count as empty, while a key of only
        // spaces passes.
        if ( StringUtils.isEmpty( deepLParam.getApiKey() ) )
        {
            throw new ActionServiceException( EMPTY_KEY_VIEWABLE, true );
        }
    }

    @Override
    protected void longProcess( final ProgressActionData progressActionData ) throws ActionServiceException
    {

        final TestDeepLMtParameter parameter = (TestDeepLMtParameter) progressActionData.getActionParam();

        final String mlProjectId = parameter.getMlProjectId();
        Locale sourceLanguage, targetLanguage;

        // With a project id, the languages come from that project. An id that names no project
        // fails the action before the process is announced.
        if ( StringUtils.isNotEmpty( mlProjectId ) )
        {
            final MlProject mlProject = getProjectManager().getMlProject( mlProjectId );
            if ( mlProject == null )
            {
                throw new ActionServiceException( String.format( "MlProject %s does not exist", mlProjectId ) );
            }

            // Takes the pair from the first BlProject only, so the project must hold at least one.
            // Any further sub-projects are not looked at.
            final BlProject blProject = mlProject.getBlProjects().get( 0 );
            sourceLanguage = blProject.getSourceLanguage();
            targetLanguage = blProject.getTargetLanguage();
        }
        else
        {
            // Without a project id, the test runs with a fixed default pair.
            sourceLanguage = Locale.ENGLISH;
            targetLanguage = Locale.GERMANY;
        }

        // Notify process started
        notifyStart( progressActionData );

        // Init the process monitor
        final ProcessMonitor monitor = createDefaultProcessMonitor( progressActionData );
        // Put message
        monitor.started( TESTING_CONNECTION_VIEWABLE );
        // A fresh item carrying only the DeepL key feeds the converter, so no stored configuration
        // is read.
        final MtConfigurationItem item = new MtConfigurationItem();
        item.setApiKeyDeepL( parameter.getApiKey() );
        // Built outside the try below, so only a TmException from creating the provider,
        // connecting or disconnecting is turned into the failure message.
        final ConnectionInfo info =
                        new TmServiceDescriptionConverter()
                                        .createMtDeepLConnectionInfo( sourceLanguage, targetLanguage, item );

        // Creating connectorProvider
        final ConnectorProvider cp = new ConnectorProvider( null );
        cp.addConnectorProvider( new MtTmConnectorProvider() );
        final List<ConnectionInfo> infoList = new ArrayList<>( 1 );
        infoList.add( info );

        try
        {
            final TmRepositoriesProvider provider = new TmRepositoriesProvider( cp, infoList );
            // Connecting and immediately disconnecting is the whole test; reaching
            // monitor.finished means the connection succeeded.
            provider.connect();
            provider.disconnect();
        }
        catch ( final TmException e )
        {
            throw new ActionServiceException( CONNECTION_FAILED_VIEWABLE, e, true );
        }
        monitor.finished();

        openSimpleMessageDialog( progressActionData );

    }

}
