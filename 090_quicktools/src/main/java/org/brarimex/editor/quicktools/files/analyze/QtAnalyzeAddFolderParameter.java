/*
 * Parameter for adding a folder; it declares no fields of its own.
 */
package org.brarimex.editor.quicktools.files.analyze;

public class QtAnalyzeAddFolderParameter extends AbstractAnalyzeAddFilesParameter {
}
