/*
 * Reads a resource file from the bundle of the filters activator and publishes its whole text as a
 * JVM system property, so other code can read it by the property key instead of opening the file.
 */
package org.brarimex.editor.filters.bcl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.brarimex.editor.filters.activator.Activator;
import org.brarimex.editor.osgi.ResourceUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BclLicenceActivator
{
    public static final String BCL_FILE = "transtudio.bcl";
    public static final String PROPERTY_NAME = "bcl.license";
    public static final String RESOURCES = "resources";

    private static final Logger LOG = LoggerFactory.getLogger(BclLicenceActivator.class);
    
    protected void activate()
    {
        String content = null;

        try
        {
            InputStream inputStream = ResourceUtils.getInstance()
                                                   .getInputStream(Activator.getContext().getBundle(),
                                                                   RESOURCES,
                                                                   BCL_FILE);

            content = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            // A read failure is only logged: content stays null, setProperty is skipped, and the
            // property keeps whatever value it had before.
            LOG.error(e.getMessage(), e);
        }

        if (content != null)
        {
            System.setProperty(PROPERTY_NAME, content);
        }
    }
}
