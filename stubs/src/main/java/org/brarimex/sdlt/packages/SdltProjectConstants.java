// Stand-in for the maker's library for SDL project packages (sdlt): the package file extensions it
// imports.
package org.brarimex.sdlt.packages;

import java.util.List;

public final class SdltProjectConstants {

	/** Lower-case extensions of project packages. */
	public static final List<String> SUPPORTED_SDLT_PROJECT_EXTENSIONS = List.of("sdlppx");

	private SdltProjectConstants() {
	}
}
