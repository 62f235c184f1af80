/*
 * Four kinds of executor call, carrying no data or behaviour.
 */
package org.brarimex.editor.wui.elements;

public enum ExecutorCallType {

    ACTION, CONTROLLER, FILE_DOWNLOADER, LOAD_HTML
}
