package org.brarimex.editor.bilingment.services;

/**
 * Provides bilingment operator.
 */
public interface BilingmentOperatorProvider
{
    /**
     * Provides bilingment operator.
     * 
     * @return bilingment operator.
     */
    public BilingmentOperator provideBilingmentOperator();
}
