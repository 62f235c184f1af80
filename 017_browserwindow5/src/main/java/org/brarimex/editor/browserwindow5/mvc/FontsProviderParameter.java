/*
 * Carries no fields; FontsProviderController never reads its parameter.
 */
package org.brarimex.editor.browserwindow5.mvc;

public class FontsProviderParameter {

}
