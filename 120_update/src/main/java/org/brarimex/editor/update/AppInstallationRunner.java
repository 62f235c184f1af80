/*
 * Starts a downloaded application file through the native support service. On Windows the path is
 * executed directly, and on any other OS it is opened as a document by its absolute path.
 */
package org.brarimex.editor.update;

import java.io.File;

import org.brarimex.editor.commons.utils.OS_TYPE;
import org.brarimex.editor.commons.utils.SystemUtils;
import org.brarimex.editor.os.services.NativeSupportException;
import org.brarimex.editor.os.services.NativeSupportServiceProvider;

public class AppInstallationRunner {

    public <T extends NativeSupportServiceProvider> void runNewApplication(T serviceProvider, String newApplicationPath) throws NativeSupportException {

        if (OS_TYPE.WIN.equals(SystemUtils.getOS())) {
            serviceProvider.getNativeSupportService().execute(newApplicationPath);
        }
        else {
            serviceProvider.getNativeSupportService().openDocument(new File(newApplicationPath).getAbsolutePath());
        }
    }
}
