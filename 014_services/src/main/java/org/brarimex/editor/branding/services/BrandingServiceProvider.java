package org.brarimex.editor.branding.services;

/**
 * Provides access to Branding object which is used to retrieve branding 
 * dependent values at runtime.
 */
public interface BrandingServiceProvider {
  /**
   * Returns the branding values used at runtime.
   */
  BrandingService getBrandingService();
}
