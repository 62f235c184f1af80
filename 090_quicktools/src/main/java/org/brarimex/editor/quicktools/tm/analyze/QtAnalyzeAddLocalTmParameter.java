/*
 * Analyze-card add-local-TM parameter; declares nothing beyond its base.
 */
package org.brarimex.editor.quicktools.tm.analyze;

import org.brarimex.editor.quicktools.tm.AbstractAddLocalTmParameter;

public class QtAnalyzeAddLocalTmParameter extends AbstractAddLocalTmParameter {
    
}
