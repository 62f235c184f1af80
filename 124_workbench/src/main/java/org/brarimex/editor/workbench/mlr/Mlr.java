/*
 * Abstract base for license handling: it stores the product name and version given at
 * construction, and subclasses implement checking, storing and request generation.
 */
package org.brarimex.editor.workbench.mlr;

import java.io.File;

public abstract class Mlr {

    public static final String LICENSE_EXT = "lic";
    /**
     * Same extension as LICENSE_EXT with a leading dot, for appending to file names.
     */
    public static final String LICENSE_EXT_DOT = ".lic";
    protected static final int PERMANENT_EXPIRATION_DATE = 0;

    private String _productName;
    private String _productVersion;

    /**
     * MlrFactory builds subclasses through getConstructor(String, String), which finds only public
     * constructors, so each subclass needs a public one with this parameter list.
     */
    protected Mlr(String productName, String productVersion) {
        setProductName(productName);
        setProductVersion(productVersion);
    }

    public abstract boolean checkAnyLicense(LicenseType[] licenseTypes);

    public abstract boolean checkLicense(LicenseType licenseType);

    public abstract void deinitialize();

    public abstract String getClientGroup();

    public abstract int getDaysToLicenseExpiration();

    public abstract String getRequestString(String fsId);

    public abstract boolean isLicenseValid(File licenseFile, String licenseKey);

    public abstract void storeLicense(File licenseFile, boolean overwrite);

    public abstract void storeLicense(String licenseKey, boolean overwrite);

    private void setProductName(String productName) {
        _productName = productName;
    }

    private void setProductVersion(String productVersion) {
        _productVersion = productVersion;
    }

    protected String getProductName() {
        return _productName;
    }

    protected String getProductVersion() {
        return _productVersion;
    }

}
