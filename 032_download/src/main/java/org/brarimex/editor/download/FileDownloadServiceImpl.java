/*
 * Serves a file download by casting the request parameter to FileDownloadParameter and asking the
 * bound SafeFileReferencesKeeperService for the FileHolder stored under that parameter's safe
 * download id. Keeper failures are logged and rethrown as FileDownloadServiceException. The keeper
 * reference is set and cleared only through the add and remove callbacks, and its synchronized
 * accessors make a newly bound service visible to threads calling download. Activation fails
 * unless the configured commandId is exactly "safeFileDownload".
 */
package org.brarimex.editor.download;

import java.util.Map;

import org.brarimex.editor.download.services.SafeFileReferencesKeeperService;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperServiceException;
import org.brarimex.editor.webserver.services.FileDownloadParameter;
import org.brarimex.editor.webserver.services.FileDownloadService;
import org.brarimex.editor.webserver.services.FileDownloadServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDownloadServiceImpl
    implements FileDownloadService
{
    // ========================================================================
    // Constants
    // ========================================================================

    private static final Logger LOG = LoggerFactory
        .getLogger( FileDownloadServiceImpl.class );

    private static final String WRONG_COMMAND_ID = "Wrong command id";

    // ========================================================================
    // Variables
    // ========================================================================

    private SafeFileReferencesKeeperService _safeFileRefKeeperService;

    // ========================================================================
    // Methods
    // ========================================================================
    @Override
    public FileHolder download( Object parameter )
        throws FileDownloadServiceException
    {
        // Any other argument type fails here with ClassCastException; getParameterClass reports
        // the type this cast expects.
        FileDownloadParameter param = (FileDownloadParameter) parameter;
        try
        {
            // The keeper removes the entry as it returns it, so a given download id yields its
            // file once.
            return getSafeFileReferencesKeeperService().provideFileHolder( param.getSafeFileDownloadId() );
        }
        catch ( SafeFileReferencesKeeperServiceException e )
        {
            LOG.error( e.getMessage(), e );
            // The keeper exception is kept as the cause, so its message and stack trace survive
            // the rethrow.
            throw new FileDownloadServiceException( e );
        }
    }

    @Override
    public Class<?> getParameterClass()
    {
        return FileDownloadParameter.class;
    }

    // ========================================================================
    // Getters and Setters
    // ========================================================================
    private synchronized SafeFileReferencesKeeperService getSafeFileReferencesKeeperService()
    {
        // Reads and writes share this object's lock, so a value set by a bind callback on one
        // thread is seen by download on another.
        return _safeFileRefKeeperService;
    }

    private synchronized void setSafeFileReferencesKeeperService(
            SafeFileReferencesKeeperService safeFileRefKeeperService )
    {
        _safeFileRefKeeperService = safeFileRefKeeperService;
    }

    // ========================================================================
    // OSGi
    // ========================================================================

    protected void activate( Map<String, Object> map )
    {
        String commandId = (String) map.get( "commandId" );

        // Comparing from the literal also rejects a missing or null commandId without a
        // NullPointerException.
        if ( !"safeFileDownload".equals( commandId ) )
        {
            throw new FileDownloadServiceException( WRONG_COMMAND_ID );
        }
    }

    protected void addSafeFileReferencesKeeperService(
            SafeFileReferencesKeeperService service )
    {
        setSafeFileReferencesKeeperService( service );
    }

    protected void removeSafeFileReferencesKeeperService(
            SafeFileReferencesKeeperService service )
    {
        // The field is cleared only when the departing service is the one currently held: after
        // binding A and then B, removing A leaves B in place.
        if ( service.equals( getSafeFileReferencesKeeperService() ) )
        {
            setSafeFileReferencesKeeperService( null );
        }
    }
}
