/*
 * Maps the commons OS and architecture enums to the short codes WIN, LINUX, OSX, 32 and 64. Any
 * constant without a case throws IllegalArgumentException.
 */
package org.brarimex.editor.update.services;

import org.brarimex.editor.commons.utils.OS_ARCH_TYPE;
import org.brarimex.editor.commons.utils.OS_TYPE;

public class HostOsArchConverter {

    private static final String ARCH_32 = "32";
    private static final String ARCH_64 = "64";
    private static final String OS_LINUX = "LINUX";
    private static final String OS_OSX = "OSX";
    private static final String OS_WIN = "WIN";

    public String provideArchType(OS_ARCH_TYPE type) throws IllegalArgumentException {

        // A null type throws NullPointerException at the switch, before the default branch is
        // reached.
        switch (type) {

        case BITS64:
            return ARCH_64;

        case BITS32:
            return ARCH_32;

        default:
            throw new IllegalArgumentException(String.format("%s is currently unsupported OS Arch", type.name()));
        }
    }

    public String provideOsType(OS_TYPE type) throws IllegalArgumentException {

        switch (type) {

        case MAC:
            return OS_OSX;

        case LINUX:
            return OS_LINUX;

        case WIN:
            return OS_WIN;

        // For example, MAC becomes OSX. Any other OS_TYPE constant lands here, and its name goes
        // into the message.
        default:
            throw new IllegalArgumentException(String.format("%s is currently unsupported OS", type.name()));
        }
    }
}
