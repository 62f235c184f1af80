/*
 * Declares the branding values the editor reads at runtime: titles, web addresses, directory
 * names, version strings, icons, images and a UI branding map. BrandingServiceProvider hands out
 * an implementation.
 */
package org.brarimex.editor.branding.services;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface BrandingService {
  
  /**
   * As an interface constant, it can be read without any implementation instance.
   */
  public static final String LICENSE_PRODUCT_VERSION = "5.20.0";
  
  String getTitle();

  String getUserAgentInfo();
  
  String getPrivacyPolicyUrl();

  String getFeedbackReportUrl();
    
  String getPurchaseLicenseUrl();
  
  String getRenewLicenseUrl();
  
  String getActivationUrl();
  
  String getManualLicenceEmail();
  
  String getApplicationDirectoryName();
  
  List<String> getDeprecatedApplicationDirectoryNames();
  
  String getTempDirectoryName();
  
  String getUpdateSite();
  
  String getSignatureToolName();
  
  String getProjectNamePrefix();
  
  String getAboutDialogProductName();
  
  String getHelpUrlQMGR();
  
  String getHelpUrl();

  /**
   * Overload of getHelpUrl that takes a theme; each ApplicationTheme carries a help key suffix
   * next to its UI theme name.
   */
  String getHelpUrl(ApplicationTheme theme);
  
  String getLicenseProductName();
  
  String getLicenseProductVersion();
  
  String getProductVersion();
  
  List<InputStream> getIcons();
  
  File getSplashImageFile();

  List<File> getReportImages();
  
  Map<String, String> getUiBranding();

  String getBuildId();
}
