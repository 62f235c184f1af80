/*
 * Eagerly created singleton holding the one Mlr instance; initializeFactory must be called once
 * before getMlr returns anything but null, and the instance is built reflectively from the given
 * subclass.
 */
package org.brarimex.editor.workbench.mlr;

import java.lang.reflect.Constructor;

import org.brarimex.editor.commons.utils.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MlrFactory {

    private static MlrFactory instance = new MlrFactory();

    private static final Logger LOG = LoggerFactory.getLogger(MlrFactory.class);

    private Mlr _mlr;

    public static MlrFactory getInstance() {
        return instance;
    }

    public Mlr getMlr() {
        return getMlrInternal();
    }

    public synchronized void initializeFactory(String productName, String productVersion,
            Class<? extends Mlr> clazz) {
        if (getMlr() != null) {
            throw new IllegalStateException("Factory already initialized");
        }

        // Only the product name is validated; productVersion is passed through as given, including
        // null.
        if (StringUtils.isEmpty(productName) || clazz == null) {
            throw new IllegalArgumentException("Invalid arguments");
        }

        Mlr mlr = createMlr(productName, productVersion, clazz);
        setMlr(mlr);
    }

    private Mlr createMlr(String productName, String productVersion, Class<? extends Mlr> clazz) {
        Mlr mlr = null;
        try {
            Constructor<? extends Mlr> construtor = clazz.getConstructor(String.class,
                    String.class);
            mlr = construtor.newInstance(productName, productVersion);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new IllegalArgumentException("Unable to create Mlr instance " + e.getMessage());
        }
        return mlr;
    }

    private Mlr getMlrInternal() {
        return _mlr;
    }

    private void setMlr(Mlr mlr) {
        _mlr = mlr;
    }
}
