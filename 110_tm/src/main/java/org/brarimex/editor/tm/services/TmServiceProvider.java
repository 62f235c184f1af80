/*
 * Single-method lookup through which callers obtain the TmService implementation.
 */
package org.brarimex.editor.tm.services;

public interface TmServiceProvider {

    TmService getTmService();

}
