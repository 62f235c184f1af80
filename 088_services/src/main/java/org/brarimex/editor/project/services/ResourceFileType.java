/*
 * Two resource kinds, source and reference, passed to resource lookups to select files.
 */
package org.brarimex.editor.project.services;

public enum ResourceFileType
{
    SOURCE,
    REFERENCE
}
