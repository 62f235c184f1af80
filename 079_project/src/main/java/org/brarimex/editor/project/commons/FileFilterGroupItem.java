/*
 * Subtype of FileParameterItem with no members of its own; SourceFilesViewUtil.convert reads only
 * its children.
 */
package org.brarimex.editor.project.commons;

public class FileFilterGroupItem extends FileParameterItem {

}
