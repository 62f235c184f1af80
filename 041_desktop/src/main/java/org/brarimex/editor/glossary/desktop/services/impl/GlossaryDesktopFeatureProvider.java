/*
 * Registers a single DesktopNoWritableGlossaryStrategy instance, keyed by the
 * NoWritableGlossaryStrategy interface, as soon as the provider is constructed.
 */
package org.brarimex.editor.glossary.desktop.services.impl;

import org.brarimex.editor.glossary.desktop.app.strategies.DesktopNoWritableGlossaryStrategy;
import org.brarimex.editor.glossary.services.NoWritableGlossaryStrategy;
import org.brarimex.editor.strategies.services.AppFeatureProvider;

/**
 * Provides required strategies for desktop glossary feature
 */
public class GlossaryDesktopFeatureProvider extends AppFeatureProvider {

    public GlossaryDesktopFeatureProvider() {
        super();

        addStrategy(NoWritableGlossaryStrategy.class, new DesktopNoWritableGlossaryStrategy());
    }
}
