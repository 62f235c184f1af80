/*
 * Sets up a native dialog for opening a single license file and remembers the folder the user
 * chose. Each override fills one hook of AbstractSingleFileDialogAction. additionalConfiguration
 * sets the title, the open style and a filter for the lic extension. getSavedPath reads the
 * license folder from the project paths configuration item, and setSelectedPath writes a path back
 * to it.
 */
package org.brarimex.editor.help.desktop.license;

import org.brarimex.editor.nativedialog.services.NativeFileDialogConfig;
import org.brarimex.editor.nativedialog.services.NativeFileDialogStyle;
import org.brarimex.editor.nativedialog.utils.ConfigUtils;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction;
import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;
import org.brarimex.editor.webserver.services.ActionServiceException;

public class LicenseBrowseFileAction
        extends AbstractSingleFileDialogAction
{
    @Override
    public Class<?> getParameterClass()
    {
        return LicenseBrowseFileActionParameter.class;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction#additionalConfiguration(org.brarimex.editor.nativedialog.services.NativeFileDialogConfig,
     *      org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam)
     */
    @Override
    protected void additionalConfiguration(NativeFileDialogConfig config,
            AbstractSingleFileDialogActionParam param)
    {
        config.setTitle(Messages.getString("LicenseBrowseFileAction.0")); //$NON-NLS-1$
        config.setStyle(NativeFileDialogStyle.FILE_OPEN);

        // Extensions and filter names are parallel arrays: the single localized filter name labels
        // the lic extension.
        String[] supportedExtensions = { "lic" }; //$NON-NLS-1$

        String[] filterNames = { Messages
                .getString("LicenseBrowseFileAction.1") }; //$NON-NLS-1$

        ConfigUtils.setSupportedExtensions(config, supportedExtensions,
                filterNames, false, true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction#checkParameter(java.lang.Object)
     */
    @Override
    protected void checkParameter(Object parameter)
            throws ActionServiceException
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction#getSavedPath()
     */
    @Override
    protected String getSavedPath()
    {
        // Reads the same licenseDirPath setting that setSelectedPath writes, so a folder chosen
        // once becomes the starting folder of the next browse.
        return getProjectPathsConfigurationItem().getLicenseDirPath();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogAction#setSelectedPath(java.lang.String)
     */
    @Override
    protected void setSelectedPath(String path)
    {
        getProjectPathsConfigurationItem().setLicenseDirPath(path);
    }
}
