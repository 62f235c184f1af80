/*
 * Builds a File for a delivery unit's jar inside a destination directory. The name comes from the
 * unit's name and version and is passed through UniqueNameGenerator, together with this instance's
 * shared name matcher and name creator.
 */
package org.brarimex.editor.update;

import java.io.File;

import org.brarimex.editor.name.UniqueNameGenerator;
import org.brarimex.editor.name.creator.SimpleNameCreator;
import org.brarimex.editor.name.matcher.SimpleNameMatcher;
import org.brarimex.editor.update.services.DeliveryUnit;

public class BundleFileCreator {

    private static final String BUNDLE_FILE_NAME_FORMAT = "%s-%s.jar";

    private final SimpleNameCreator _simpleNameCreator;
    private final SimpleNameMatcher _simpleNameMatcher = new SimpleNameMatcher();

    public BundleFileCreator() {
        _simpleNameCreator = new SimpleNameCreator();
    }

    public File createBundleFile(File destination, DeliveryUnit deliveryUnit) {
        // For name "core" and version "1.2", this gives "core-1.2.jar" before the generator is
        // applied.
        String bundleName = String.format(BUNDLE_FILE_NAME_FORMAT, deliveryUnit.getName(), deliveryUnit.getVersion());
        String uniqueName = new UniqueNameGenerator().generateName(destination, bundleName, getSimpleNameMatcher(),
                getSimpleNameCreator());

        // Only a File object is returned; nothing is written to disk here.
        return new File(destination, uniqueName);
    }

    private SimpleNameCreator getSimpleNameCreator() {
        return _simpleNameCreator;
    }

    private SimpleNameMatcher getSimpleNameMatcher() {
        return _simpleNameMatcher;
    }
}
