/*
 * Perspective request parameter; it adds nothing to the perspective-id parameter it extends.
 */
package org.brarimex.editor.layout.mvc;

public class GetApplicationTypePerspectiveParameter
        extends GetApplicationTypeParameter {

}
