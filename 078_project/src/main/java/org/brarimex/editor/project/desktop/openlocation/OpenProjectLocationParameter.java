/*
 * Request carrying only the inherited project id for OpenProjectLocationController.
 */
package org.brarimex.editor.project.desktop.openlocation;

public class OpenProjectLocationParameter extends AbstractOpenLocationParameter {

}
