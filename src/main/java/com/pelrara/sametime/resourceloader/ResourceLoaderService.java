/*
 * Declares the resource loader's operations: localized bundles, images and resource archives,
 * looked up by explicit scope or URL, by the stored search path, or by the current directory, with
 * a settable namespace and locale.
 */
package com.pelrara.sametime.resourceloader;

import java.awt.Image;
import java.net.URL;
import java.util.Locale;

public interface ResourceLoaderService {
  String COMP_VERSION = "2.0.0";
  /**
   * ResourceLoaderComp registers itself with the session under this name.
   */
  String COMP_NAME = "com.pelrara.sametime.resourceloader.ResourceLoaderComp";
  
  STBundle getBundle(String basename, boolean search);

  STBundle getBundle(String basename);

  Image getImage(String name, String baseURL);

  Image getImage(String name, URL url);

  Image getImage(String name);

  Image getImage(String name, boolean search);

  void setNamespace(String namespace);

  void setSearchPath(URL url);

  Locale getLocale();

  void setLocale(Locale loc);

  boolean getResourceArchive(String baseName, Locale locale, String scope);

  boolean getResourceArchive(String baseName, URL url);

  boolean getResourceArchive(String baseName, boolean search);

  boolean getResourceArchive(String baseName);

  STBundle getBundle(String baseName, Locale locale, String scope);

  STBundle getBundle(String baseName, URL url);
}
