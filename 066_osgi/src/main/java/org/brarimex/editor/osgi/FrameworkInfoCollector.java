/*
 * Builds a plain-text report of the framework's bundles and their services.
 * bundlesInfo(BundleContext) walks each bundle once and writes to two buffers: a one-line summary
 * goes into the first, and the bundle's registered and in-use service properties go into the
 * second. The two buffers are then joined, so all summary lines come before all service sections.
 * convertBundleState and serviceInfo each format a single state or service reference during that
 * walk. The no-argument bundlesInfo prints the report for the context returned by
 * Activator.getContext() at call time.
 */
package org.brarimex.editor.osgi;

import java.util.Arrays;

import org.brarimex.editor.osgi.activator.Activator;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class FrameworkInfoCollector {

    /**
     * Writes the whole report to standard output instead of returning it.
     */
    public void bundlesInfo() {
        System.out.println(bundlesInfo(Activator.getContext()));
    }

    public String bundlesInfo(BundleContext context) {
        StringBuilder bundlesOutput = new StringBuilder();
        StringBuilder servicesOutput = new StringBuilder();

        // Retrieve all Bundles in this Framework.
        Bundle[] bundles = context.getBundles();
        bundlesOutput.append("\r\n-----Bundles basic info-----\r\n");
        servicesOutput.append("\r\n----Services info per bundle----\r\n");
        // Each bundle adds one row: id right-aligned in 10 columns, symbolic name right-aligned in
        // 80, then version, state name and location left-aligned in 30, 10 and 50.
        for (Bundle b : bundles) {
            // Display bundle information.
            bundlesOutput.append(String.format("%10s %80s %-30s %-10s %-50s\r%n", b.getBundleId(),
                    b.getSymbolicName(), b.getVersion(), convertBundleState(b.getState()), b.getLocation()));
            // The OSGi Bundle API returns null for either array when the bundle has no such
            // services, so the per-bundle header below is written only if at least one of them
            // exists.
            ServiceReference<?>[] registeredServices = b.getRegisteredServices();
            ServiceReference<?>[] usedServices = b.getServicesInUse();
            if (registeredServices != null || usedServices != null) {
                servicesOutput.append(String.format("\r%n%10s %s\r%n", b.getBundleId(), b.getSymbolicName()));
            }
            if (registeredServices != null) {
                servicesOutput.append(String.format("\t registered services:\r%n"));
                for (ServiceReference<?> s : registeredServices) {
                    StringBuilder singleServiceOutput = serviceInfo(s);
                    servicesOutput.append(singleServiceOutput.toString());
                }
            }
            if (usedServices != null) {
                servicesOutput.append(String.format("\t services in use:\r%n"));
                for (ServiceReference<?> s : usedServices) {
                    StringBuilder singleServiceOutput = serviceInfo(s);
                    servicesOutput.append(singleServiceOutput.toString());
                }
            }
        }

        return bundlesOutput.toString() + servicesOutput.toString();
    }

    /**
     * Maps the Bundle state constants to their names. Any other value is kept visible instead of
     * being dropped; for example, 3 gives "UNKNOWN [3]".
     */
    private String convertBundleState(int numericState) {
        String descriptiveState = null;
        switch (numericState) {
            case org.osgi.framework.Bundle.UNINSTALLED:
                descriptiveState = "UNINSTALLED";
                break;
            case org.osgi.framework.Bundle.INSTALLED:
                descriptiveState = "INSTALLED";
                break;
            case org.osgi.framework.Bundle.RESOLVED:
                descriptiveState = "RESOLVED";
                break;
            case org.osgi.framework.Bundle.STARTING:
                descriptiveState = "STARTING";
                break;
            case org.osgi.framework.Bundle.STOPPING:
                descriptiveState = "STOPPING";
                break;
            case org.osgi.framework.Bundle.ACTIVE:
                descriptiveState = "ACTIVE";
                break;
            default:
                descriptiveState = "UNKNOWN [" + numericState + "]";
        }
        return descriptiveState;
    }

    private StringBuilder serviceInfo(ServiceReference<?> serviceRef) {
        StringBuilder singleServiceOutput = new StringBuilder();
        singleServiceOutput.append("\t\t{");
        String[] propertyKeys = serviceRef.getPropertyKeys();
        // Keys are sorted so every service line lists its properties in the same order from run to
        // run.
        Arrays.sort(propertyKeys);
        for (String key : propertyKeys) {
            Object propertyValue = serviceRef.getProperty(key);
            // Array values, such as the objectClass names, would otherwise print as an identity
            // string. They are expanded with Arrays.toString instead, so {"a","b"} becomes "[a,
            // b]".
            if (propertyValue instanceof Object[ ]) {
                Object[ ] propertyValueArray = (Object[ ])propertyValue;
                propertyValue = Arrays.toString(propertyValueArray);
            }
            singleServiceOutput.append(String.format("%s=%s, ", key, propertyValue.toString()));
        }
        singleServiceOutput.delete(singleServiceOutput.length() - 2, singleServiceOutput.length() - 1);
        singleServiceOutput.append("}\r\n");
        return singleServiceOutput;
    }

}
