/*
 * Declares no fields or methods, so instances carry no data of their own.
 */
package org.brarimex.editor.project.edit;

public class ProjectViewParameter {
}
