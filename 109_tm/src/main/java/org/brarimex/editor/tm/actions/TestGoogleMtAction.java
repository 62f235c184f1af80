/*
 * Tests a Google machine translation key, for either the basic Google Translate connector or the
 * premium translation service, and shows an info dialog on success. checkParameter requires a
 * non-empty key. longProcess takes the language pair from the given project, or falls back to
 * English and Locale.GERMANY, and builds the ConnectionInfo that matches the edition flag. It
 * connects and disconnects through a one-off TmRepositoriesProvider with the MT connector
 * registered. A TmException becomes an ActionServiceException with the failure message, which
 * skips monitor.finished and the dialog.
 */
package org.brarimex.editor.tm.actions;

import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.WuiMessageDialogParam;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.brarimex.tm3.mt.MtTmConnectorProvider;
import org.brarimex.tm3.mt.googletranslate2.GoogleTranslateTmConnectionInfo;
import org.brarimex.tm3.mt.model.GooglePremiumEditionModel;
import org.brarimex.tm3.mt.translationservice.TranslationServiceTmConnectionInfo;
import org.brarimex.tm3.mt.translationservice.TranslationServiceType;

public class TestGoogleMtAction extends AbstractWuiAction
{

    protected static final String CONNECTION_FAILED_VIEWABLE = Messages.getString( "TestGoogleMtAction.4" );

    protected static final String CONNECTION_WAS_SUCCESSFULL_VIEWABLE = Messages.getString( "TestGoogleMtAction.1" );

    protected static final String EMPTY_KEY_VIEWABLE = Messages.getString( "TestGoogleMtAction.2" );

    protected static final String MESSAGE_TITLE_VIEWABLE = Messages.getString( "TestGoogleMtAction.0" );

    protected static final String TESTING_CONNECTION_VIEWABLE = Messages.getString( "TestGoogleMtAction.3" );

    @Override
    public Class<?> getParameterClass()
    {
        return TestGoogleMtParameter.class;
    }

    /**
     * Basic edition: the key goes into a GoogleTranslateTmConnectionInfo together with the source
     * and target locales.
     */
    private ConnectionInfo createMtGoogleConnectionInfo( final Locale sourceLocale, final Locale targetLocale,
                                                         final String apiKey )
    {

        final GoogleTranslateTmConnectionInfo info = new GoogleTranslateTmConnectionInfo();

        info.setApiKey( apiKey );
        info.setSource( sourceLocale );
        info.setTarget( targetLocale );

        return info;
    }

    /**
     * Premium edition: the same key becomes the premium key of a GOOGLE translation service info.
     * The NMT model is fixed, so no other model can be chosen from this action.
     */
    private ConnectionInfo createMtGooglePremiumConnectionInfo( final Locale sourceLocale, final Locale targetLocale,
                                                                final String apiKey )
    {
        final TranslationServiceTmConnectionInfo info =
                        new TranslationServiceTmConnectionInfo( TranslationServiceType.GOOGLE );

        info.setPremiumKey( apiKey );
        info.setGooglePremiumEditionModel( GooglePremiumEditionModel.NMT );
        info.setSource( sourceLocale );
        info.setTarget( targetLocale );

        return info;
    }

    private ProjectManagerService getProjectManager()
    {
        return ContextHolder.getContext().getProjectManager();
    }

    @Override
    protected void checkParameter( final Object parameter ) throws ActionServiceException
    {

        final TestGoogleMtParameter googleParam = (TestGoogleMtParameter) parameter;

        // Only the key is required; the premium flag and project id are optional.
        if ( StringUtils.isEmpty( googleParam.getApiKey() ) )
        {
            throw new ActionServiceException( EMPTY_KEY_VIEWABLE, true );
        }
    }

    @Override
    protected void longProcess( final ProgressActionData progressActionData ) throws ActionServiceException
    {

        final TestGoogleMtParameter parameter = (TestGoogleMtParameter) progressActionData.getActionParam();

        final ProjectManagerService pm = getProjectManager();
        final String mlProjectId = parameter.getMlProjectId();
        Locale sourceLanguage, targetLanguage;
        // A named project must exist, otherwise the action fails before notifyStart. Its first
        // BlProject, which must exist, supplies the language pair.
        if ( StringUtils.isNotEmpty( mlProjectId ) )
        {
            final MlProject mlProject = pm.getMlProject( mlProjectId );
            if ( mlProject == null )
            {
                throw new ActionServiceException( "MlProject " + mlProjectId + " does not exist" );
            }
            final BlProject blProject = mlProject.getBlProjects().get( 0 );
            sourceLanguage = blProject.getSourceLanguage();
            targetLanguage = blProject.getTargetLanguage();
        }
        else
        {
            // Without a project, the test uses a fixed default pair.
            sourceLanguage = Locale.ENGLISH;
            targetLanguage = Locale.GERMANY;
        }

        // Notify process started
        notifyStart( progressActionData );

        // Init the process monitor
        final ProcessMonitor monitor = createDefaultProcessMonitor( progressActionData );
        // Put message
        monitor.started( TESTING_CONNECTION_VIEWABLE );

        ConnectionInfo info;
        // Creating connectionInfo
        if ( parameter.isGooglePremiumEdition() )
        {
            info = createMtGooglePremiumConnectionInfo( sourceLanguage, targetLanguage, parameter.getApiKey() );
        }
        else
        {
            info = createMtGoogleConnectionInfo( sourceLanguage, targetLanguage, parameter.getApiKey() );
        }

        // Creating connectorProvider
        final ConnectorProvider cp = new ConnectorProvider( null );
        cp.addConnectorProvider( new MtTmConnectorProvider() );
        // List.of gives an immutable one-element list and rejects null. info is always non-null
        // here because both builders return a new object.
        final List<ConnectionInfo> infoList = List.of( info );

        try
        {
            final TmRepositoriesProvider provider = new TmRepositoriesProvider( cp, infoList );
            // Connecting and immediately disconnecting is the whole test. An exception other than
            // TmException is not wrapped here and leaves the action unchanged.
            provider.connect();
            provider.disconnect();
        }
        catch ( final TmException e )
        {
            // If you can't connect then you need to provide bad result
            throw new ActionServiceException( CONNECTION_FAILED_VIEWABLE, e, true );
        }
        monitor.finished();

        // Shown only after the monitor is finished, so a failed connection never reaches this
        // success message.
        displaySimpleMessage( progressActionData, WuiMessageDialogParam.DialogType.INFO, MESSAGE_TITLE_VIEWABLE,
                              CONNECTION_WAS_SUCCESSFULL_VIEWABLE );

    }

}
