/*
 * Parameter type for the confirming find/replace actions; it adds no members.
 */
package org.brarimex.editor.xliff.actions.findreplace;

public class AbstractFullFRActionParameter extends AbstractFRActionParameter {}
