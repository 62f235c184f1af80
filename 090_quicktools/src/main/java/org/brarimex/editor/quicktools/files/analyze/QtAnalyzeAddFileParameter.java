/*
 * Parameter type for the Analyze add-file action, adding nothing to its base.
 */
package org.brarimex.editor.quicktools.files.analyze;

public class QtAnalyzeAddFileParameter extends AbstractAnalyzeAddFilesParameter {
}
