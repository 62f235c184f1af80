/*
 * The two kinds of application: desktop and web.
 */
package org.brarimex.editor.layout.services;

public enum ApplicationType {
    DESKTOP, WEB
}
