/*
 * Single-method supplier through which callers obtain a TranscheckService.
 */
package org.brarimex.editor.transcheck.services;

public interface TranscheckServiceProvider {

    TranscheckService provideTranscheckService();
}
