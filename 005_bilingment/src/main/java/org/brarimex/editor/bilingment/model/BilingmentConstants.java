/*
 * Holds a shared sentinel value; the private constructor blocks instantiation.
 */
package org.brarimex.editor.bilingment.model;

public class BilingmentConstants
{
   public static final int IRRELEVANT_SEGMENT = -1;

   private BilingmentConstants()
   {
   }
}
