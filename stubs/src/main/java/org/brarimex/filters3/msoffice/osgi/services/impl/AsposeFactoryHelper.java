// Stand-in for the maker's MS Office filter library (filters3): the holder of the factory that sets
// up the Aspose libraries and their licence. The stand-ins for those (com.aspose.imaging) work
// through the JDK and need no set-up, so there is one shared factory and nothing to load.
package org.brarimex.filters3.msoffice.osgi.services.impl;

public final class AsposeFactoryHelper {

	private static final AsposeFactoryHelper FACTORY = new AsposeFactoryHelper();

	private AsposeFactoryHelper() {
	}

	public static AsposeFactoryHelper getAsposeFactory() {
		return FACTORY;
	}
}
