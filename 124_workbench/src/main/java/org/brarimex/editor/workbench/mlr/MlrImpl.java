package org.brarimex.editor.workbench.mlr;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The licence reader. No licence can be had for this build, so it holds none: only the demo
 * licence type applies (with the restrictions the program attaches to it), no licence file or key
 * is ever valid, and nothing stored changes that.
 */
public class MlrImpl extends Mlr {

    private static final Logger LOG = LoggerFactory.getLogger(MlrImpl.class);

    public MlrImpl(String productName, String productVersion) {
        super(productName, productVersion);
    }

    @Override
    public boolean checkAnyLicense(LicenseType[] licenseTypes) {
        // A null or empty array gives false. Every type is checked; none ends the loop early.
        boolean any = false;
        if (licenseTypes != null) {
            for (LicenseType licenseType : licenseTypes) {
                any |= checkLicense(licenseType);
            }
        }
        return any;
    }

    /**
     * True for DEMO only.
     */
    @Override
    public boolean checkLicense(LicenseType licenseType) {
        return licenseType == LicenseType.DEMO;
    }

    @Override
    public void deinitialize() {
        LOG.debug("Licence reader released");
    }

    /**
     * No licence, so no client group.
     */
    @Override
    public String getClientGroup() {
        return null;
    }

    /**
     * The demo does not expire.
     */
    @Override
    public int getDaysToLicenseExpiration() {
        // Returns the base class's PERMANENT_EXPIRATION_DATE rather than a count of days.
        return PERMANENT_EXPIRATION_DATE;
    }

    /**
     * The text a user sends to ask for a licence by hand.
     */
    @Override
    public String getRequestString(String fsId) {
        // For example, product "Editor", version "1.0" and fsId "ABC" give
        // "product=Editor;version=1.0;key=ABC".
        return String.format("product=%s;version=%s;key=%s", getProductName(), getProductVersion(), fsId);
    }

    @Override
    public boolean isLicenseValid(File licenseFile, String licenseKey) {
        // False for every file and key, whatever was stored before.
        return false;
    }

    /**
     * Refused: no licence file is valid.
     */
    @Override
    public void storeLicense(File licenseFile, boolean overwrite) {
        // Only logs; the file is neither read nor kept.
        LOG.warn("Licence file {} refused", licenseFile);
    }

    /**
     * Refused: no licence is valid.
     */
    @Override
    public void storeLicense(String licenseKey, boolean overwrite) {
        LOG.warn("Licence refused");
    }
}
