package org.brarimex.editor.osgi;

public class OSGiUtils {

    /**
     * Configuration area property; it holds the path to the plugins' configuration path.
     */
    public static final String OSGI_CONFIGURATION_AREA = "osgi.configuration.area";

    /**
     * Key to obtain the default plugins installation location.
     */
    public static final String OSGI_SYSPATH_PROPERTY = "osgi.syspath";

    /**
     * 
     * Exclusively used in order to prevent utility class from instantiating 
     */
    private OSGiUtils() {
        throw new IllegalStateException("Utility class");
    }
    
    /**
     * Gets the location where plugin configuration files are supposed to be present.<br/>
     * <br/>
     * <br/>
     * The configuration properties are located using this value.
     *
     * @return String
     */
    public static String getConfigurationLocation() {
        // Returns null when the launcher did not set the property.
        return System.getProperty(OSGI_CONFIGURATION_AREA);
    }
    
    
    
    /**
     * Gets the location from where plugins are supposed to be installed.<br/>
     *
     * @return String
     */
    public static String getSyspath() {
        // Returns null when the launcher did not set the property.
        return System.getProperty(OSGI_SYSPATH_PROPERTY);
    }
    
}
