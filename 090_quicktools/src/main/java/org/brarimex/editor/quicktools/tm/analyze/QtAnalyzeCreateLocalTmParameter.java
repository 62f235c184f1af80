/*
 * Analyze-card create-local-TM parameter; declares nothing beyond its base.
 */
package org.brarimex.editor.quicktools.tm.analyze;

import org.brarimex.editor.quicktools.tm.AbstractCreateLocalTmParameter;

public class QtAnalyzeCreateLocalTmParameter extends AbstractCreateLocalTmParameter {
    
}
