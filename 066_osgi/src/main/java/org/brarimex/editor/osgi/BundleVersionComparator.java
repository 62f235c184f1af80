package org.brarimex.editor.osgi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares two versions of the same bundle (AKA plugin)
 * <p>
 * Comparison is done as follows:
 * <p>
 * take version as string<br/>
 * split it by dot character (.)<br/>
 * compare all sub-versions, starting from first and checking if each sub-version is higher<br/>
 * x.y.z, where x - will be first, y - second, z - third, and it goes on
 */
public class BundleVersionComparator {

    /**
     * Dot character
     */
    public static final String DOT = "\\.";

    private final Logger LOG = LoggerFactory.getLogger(BundleVersionComparator.class);

    public boolean isNewVersionHigher(String oldBundleVersion, String newBundleVersion) {
        if (oldBundleVersion == null || oldBundleVersion.isEmpty() || newBundleVersion == null
                || newBundleVersion.isEmpty()) {
            throw new IllegalArgumentException("empty parameters version1 or version2");
        }

        String[] split1 = oldBundleVersion.split(DOT);

        String[] split2 = newBundleVersion.split(DOT);

        boolean newVersionAvailable = false;

        for (int i = 0; i <= split2.length; i++) {
            int our = getIntegerValueFromString(split1, i);

            int available = getIntegerValueFromString(split2, i);

            if (our != available) {
                // This is true when the new part is larger, for example old "1.2.9" against new
                // "1.3" stops at index 1 with 2 < 3.
                boolean ourBiggerThenAvailable = our < available;

                newVersionAvailable = ourBiggerThenAvailable;

                break;
            }
        }

        return newVersionAvailable;
    }

    private int getIntegerValueFromString(String[] split, int i) {
        int intValue = 0;

        String stringValue = null;

        if (split.length > i) {

            try {
                stringValue = split[i];

                // A part that is not a number, such as "qualifier", is logged and counted as 0.
                intValue = Integer.parseInt(stringValue);

            } catch (Exception e) {
                if (LOG.isWarnEnabled()) {
                    LOG.warn("Unpropriate version of plugin:" + stringValue, e);
                }
            }
        }

        return intValue;
    }
}
