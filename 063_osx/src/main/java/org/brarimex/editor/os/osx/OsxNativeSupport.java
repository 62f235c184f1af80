/*
 * Opens local documents and URLs through the macOS desktop and reports failures as
 * NativeSupportException. For documents, java.awt.Desktop is tried first, and the open command is
 * run only when that route did not succeed; a BrandingService is bound and unbound through add and
 * remove callbacks.
 */
package org.brarimex.editor.os.osx;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.os.services.NativeSupportException;
import org.brarimex.editor.os.services.NativeSupportService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsxNativeSupport implements NativeSupportService
{
    private static final String COMMAND_OPEN = "open ";

    private static final Logger LOG = LoggerFactory.getLogger(OsxNativeSupport.class);

    private BrandingService _brandingService;

    /**
     * Every call throws NativeSupportException, whatever installerUrl holds.
     */
    public void execute(String installerUrl) throws NativeSupportException
    {
        throw new NativeSupportException("Not supported yet");
    }

    public void openDocument(String documentPath) throws NativeSupportException
    {
        // The existence check runs first, so a missing path fails before either opening route is
        // tried.
        File file = new File(documentPath);
        if (!file.exists())
        {
            throw new NativeSupportException(file.getAbsolutePath() + " does not exist");
        }

        // Stays false when Desktop is unsupported or open threw, which sends control to the
        // open-command fallback.
        boolean opened = false;
        try
        {
            if (Desktop.isDesktopSupported())
            {
                Desktop desk = Desktop.getDesktop();
                desk.open(file);

                opened = true;
            }
        }
        catch (Exception e)
        {
            LOG.error(e.getMessage(), e);
        }

        if (!opened)
        {
            // toURI escapes the path, so "/tmp/a b.txt" becomes "open file:/tmp/a%20b.txt" and the
            // space cannot split the argument when exec tokenizes the string.
            String command = COMMAND_OPEN + file.toURI();

            try
            {
                Runtime.getRuntime().exec(command);
            }
            catch (IOException e)
            {
                LOG.error(e.getMessage(), e);
                // Only a failure of the fallback reaches the caller; a Desktop failure is just
                // logged.
                throw new NativeSupportException(String.format("Document %s can not be opened", documentPath));
            }
        }
    }

    public void openURL(String url) throws NativeSupportException
    {
        // String.valueOf turns a null url into the text "null" instead of failing here.
        try
        {
            // Pass the URL as a single argument so whitespace in it cannot add extra options
            Runtime.getRuntime().exec(new String[] { COMMAND_OPEN.trim(), String.valueOf(url) });
        }
        catch (IOException e)
        {
            LOG.error(e.getMessage(), e);
            throw new NativeSupportException(String.format("URL (%s) can't be opened", url));
        }
    }

    private BrandingService getBrandingService()
    {
        return _brandingService;
    }

    private void setBrandingService(BrandingService brandingService)
    {
        _brandingService = brandingService;
    }

    protected void addBrandingService(BrandingService service)
    {
        setBrandingService(service);
    }

    protected void removeBrandingService(BrandingService service)
    {
        // service must not be null, or equals throws; clearing happens only for the currently
        // bound service, so removing an older one keeps the current binding.
        if (service.equals(getBrandingService()))
        {
            setBrandingService(null);
        }
    }

}
