/*
 * Keeps the transcheck tests in insertion order, keyed by test id, and answers lookups on them:
 * whether a test is enabled, its display name, and which validation checks the enabled tests
 * imply. clear empties every test except the one stored under the CHECKMISTRANSLATED id, which it
 * keeps in a reduced form that holds only its mistranslation config property. clone copies each
 * test through its own clone, and equals and hashCode depend only on the map of tests.
 */
package org.brarimex.editor.transcheck.services.config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.transcheck.services.TranscheckTestType;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;

public class TranscheckTestsConfiguration {

    private static final Log LOG = LogFactory.getLog(TranscheckTestsConfiguration.class);

    /**
     * The key is the test id taken from each test itself; LinkedHashMap keeps the order of first
     * insertion.
     */
    private final Map<String, SingleTranscheckTestConfiguration> _transcheckTestsConfiguration = new LinkedHashMap<>();

    /**
     * A test whose id is already stored replaces the earlier one.
     */
    public void addTranscheckTest(SingleTranscheckTestConfiguration transcheckTestConfiguration) {
        getTranscheckTestsConfiguration().put(transcheckTestConfiguration.getTestId(), transcheckTestConfiguration);
    }

    public void clear() {
        // This is read before clearing, because afterwards the map no longer holds it.
        SingleTranscheckTestConfiguration currentMistranslationTestConfiguration = getCurrentMistranslationTestConfiguration();

        getTranscheckTestsConfiguration().clear();

        // If no test is stored under the CHECKMISTRANSLATED id, clear leaves the map empty.
        if (currentMistranslationTestConfiguration != null) {
            SingleTranscheckTestConfiguration singleTranscheckTestConfiguration = getClearedMistranslationTestConfiguration(
                    currentMistranslationTestConfiguration);
            getTranscheckTestsConfiguration().put(singleTranscheckTestConfiguration.getTestId(),
                    singleTranscheckTestConfiguration);
        }
    }

    @Override
    public TranscheckTestsConfiguration clone() {
        TranscheckTestsConfiguration transcheckTestsConfiguration = new TranscheckTestsConfiguration();

        // getTranscheckTestNames returns a HashSet, so tests are added to the copy in hash order
        // rather than this map's insertion order.
        for (String transcheckTestName : getTranscheckTestNames()) {
            SingleTranscheckTestConfiguration transcheckTestConfiguration = getTranscheckTest(transcheckTestName);
            SingleTranscheckTestConfiguration copiedTranscheckTestConfiguration = transcheckTestConfiguration.clone();

            transcheckTestsConfiguration.addTranscheckTest(copiedTranscheckTestConfiguration);
        }

        return transcheckTestsConfiguration;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        TranscheckTestsConfiguration other = (TranscheckTestsConfiguration) obj;
        if (_transcheckTestsConfiguration == null) {
            if (other._transcheckTestsConfiguration != null) {
                return false;
            }
        } else if (!_transcheckTestsConfiguration.equals(other._transcheckTestsConfiguration)) {
            return false;
        }
        return true;
    }

    /**
     * An unknown name gives an empty string rather than null.
     */
    public String getDisplayTestName(String transcheckTestName) {
        return getTranscheckTestsConfiguration().containsKey(transcheckTestName)
                ? getTranscheckTestsConfiguration().get(transcheckTestName).getDisplayName()
                : "";
    }

    public List<ValidationCheckType> getEnabledValidationChecks() {
        List<ValidationCheckType> result = new ArrayList<>();

        // Iterates the TranscheckTestType constants, so the result follows that enum's order, and
        // stored tests whose id matches no constant's test name are ignored.
        for (TranscheckTestType factoryType : TranscheckTestType.values()) {
            String transcheckTestName = factoryType.getTranscheckTestName();
            if (isTestEnabled(transcheckTestName)) {
                SingleTranscheckTestConfiguration transcheckTest = getTranscheckTest(transcheckTestName);
                try {
                    // Parses the stored test id back to a type. If parse throws
                    // IllegalArgumentException, the error is logged, that test contributes
                    // nothing, and the loop goes on with the next type.
                    TranscheckTestType checkType = TranscheckTestType.parse(transcheckTest.getTestId());
                    for (ValidationCheckType validatioCheckType : checkType.getValidationCheckTypes()) {
                        result.add(validatioCheckType);
                    }
                } catch (IllegalArgumentException e) {
                    LOG.error(e, e);
                }
            }
        }

        return result;
    }

    public SingleTranscheckTestConfiguration getTranscheckTest(String transcheckTestName) {
        return getTranscheckTestsConfiguration().get(transcheckTestName);
    }

    /**
     * Returns a new HashSet, so callers may modify it, and its iteration order is not the
     * insertion order.
     */
    public Set<String> getTranscheckTestNames() {
        return new HashSet<>(getTranscheckTestsConfiguration().keySet());
    }

    @Override
    public int hashCode() {
        // Depends only on the tests map, the same state equals compares, so equal objects get
        // equal hashes.
        final int prime = 31;
        int result = 1;
        result = prime * result + (_transcheckTestsConfiguration == null ? 0 : _transcheckTestsConfiguration.hashCode());
        return result;
    }

    /**
     * False both for unknown names and for stored tests that are disabled.
     */
    public boolean isTestEnabled(String transcheckTestName) {
        return getTranscheckTestsConfiguration().containsKey(transcheckTestName)
                && getTranscheckTestsConfiguration().get(transcheckTestName).isEnabled();
    }

    public void removeTranscheckTest(String transcheckTestName) {
        getTranscheckTestsConfiguration().remove(transcheckTestName);
    }

    /**
     * Builds a new test with the same id, display name and enabled flag but only the first
     * property of type MISTRANSLATED_CONFIG, or no properties if none exists.
     */
    private SingleTranscheckTestConfiguration getClearedMistranslationTestConfiguration(
            SingleTranscheckTestConfiguration currentMistranslationTestConfiguration) {
        TranscheckProperties transcheckProperties = new TranscheckProperties();

        // getTranscheckProperties returns an insertion-ordered copy, so the first match is the
        // earliest-added property of that type.
        TranscheckProperty currentMistranslationConfigProperty = currentMistranslationTestConfiguration.getProperties()
                .getTranscheckProperties().values().stream()
                .filter(entry -> TranscheckPropertyType.MISTRANSLATED_CONFIG.equals(entry.getPropertyType())).findFirst()
                .orElse(null);

        if (currentMistranslationConfigProperty != null) {
            transcheckProperties.addTranscheckProperty(currentMistranslationConfigProperty);
        }

        String mistranslationTestId = currentMistranslationTestConfiguration.getTestId();
        String displayName = currentMistranslationTestConfiguration.getDisplayName();
        boolean enabled = currentMistranslationTestConfiguration.isEnabled();

        return new SingleTranscheckTestConfiguration(mistranslationTestId, displayName, transcheckProperties, enabled);
    }

    private SingleTranscheckTestConfiguration getCurrentMistranslationTestConfiguration() {
        // The mistranslation test is found only if it was added under exactly the id string of
        // CHECKMISTRANSLATED.
        String mistranslationTestId = ValidationCheckType.CHECKMISTRANSLATED.type();
        return getTranscheckTestsConfiguration().get(mistranslationTestId);
    }

    private Map<String, SingleTranscheckTestConfiguration> getTranscheckTestsConfiguration() {
        return _transcheckTestsConfiguration;
    }
}
