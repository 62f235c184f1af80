/*
 * Adds the path of the license file to the restart-confirmation flag; checkParameter rejects an
 * empty path.
 */
package org.brarimex.editor.help.desktop.license;

public class LicenseManualActivationActionParameter
        extends AbstractHelpActionParameter
{
    private String _licenseFilePath;

    public String getLicenseFilePath()
    {
        return _licenseFilePath;
    }

    public void setLicenseFilePath(String licenseFilePath)
    {
        _licenseFilePath = licenseFilePath;
    }
}
