/*
 * Issues one-time download ids: registerFileHolder stores a FileHolder and returns its id, and
 * provideFileHolder removes and returns it, so each id can be redeemed only once. The
 * FileReferencesHolder is kept in the temporary context obtained from ContextHolder, keyed by this
 * class, and created on first use. Each registration and redemption therefore goes through
 * whatever holder that context currently has.
 */
package org.brarimex.editor.download;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperService;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafeFileReferencesKeeperServiceImpl
    implements SafeFileReferencesKeeperService
{
    // ========================================================================
    // Constants
    // ========================================================================

    private static final Logger LOG = LoggerFactory.getLogger( SafeFileReferencesKeeperServiceImpl.class );

    protected static final String BAD_FILE_HOLDER_FOR_ID = "Bad fileHolder for id %s";

    // ========================================================================
    // Methods
    // ========================================================================
    @Override
    public FileHolder provideFileHolder( final String fileId )
        throws SafeFileReferencesKeeperServiceException
    {
        // Removing rather than reading enforces single use: if registration returned id X, the
        // first call with X returns the holder and a second fails with "Bad fileHolder for id X".
        FileHolder fileHolder = getFileReferencesHolder().removeFileHolderById( fileId );
        if ( fileHolder == null )
        {
            String message = String.format( BAD_FILE_HOLDER_FOR_ID, fileId );
            LOG.error( message );
            throw new SafeFileReferencesKeeperServiceException( message );
        }
        return fileHolder;
    }

    @Override
    public String registerFileHolder( final FileHolder fileHolder )
    {
        // Rejecting null keeps a stored null from being confused with an unknown id, which
        // provideFileHolder reports as an error.
        if ( fileHolder == null )
        {
            throw new IllegalArgumentException( "Null fileHolder" );
        }

        return getFileReferencesHolder().addFileHolder( fileHolder );
    }

    private FileReferencesHolder getFileReferencesHolder()
    {
        TemporaryContext context = ContextHolder.getContext().getTemporaryContext();

        // The key is the runtime class, so a subclass would store its references under a separate
        // entry.
        Object item = context.getItem( getClass() );

        // The instanceof test is also false when nothing is stored yet, so a missing item leads to
        // a new holder.
        if ( !( item instanceof FileReferencesHolder ) )
        {
            item = new FileReferencesHolder();
            // Storing the new holder in the context lets later calls that see the same context
            // reuse it, so ids registered earlier remain redeemable.
            context.setItem( getClass(), item );
        }

        return (FileReferencesHolder) item;
    }
}
