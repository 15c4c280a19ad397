package com.pelrara.sametime.resourceloader;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STEventListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.LoaderHelpers;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads bundles and images, caching them by scope plus name; archive lookups that failed are
 * remembered so they are not retried.
 */
public class ResourceLoaderComp implements STCompApi, ResourceLoaderService {
  
/**
 * Get a localized STBundle.
 * 
 * @param basename The base name string for the bundle.
 * @param search Whether or not to search the last-used resource search
 * path set using setSearchPath, if the bundle is not found in the current
 * directory.
 * @return a STBundle object, or null if no resource was found.
 * 
 */    
  public STBundle getBundle(String basename, boolean search) {
    if (search)
      return getBundle(basename, searchPath);
    return getBundle(basename, null);
  }

/**
 * Get a localized STBundle.  Search for the resource in the search path
 * and if it is not found there try the current directory.
 * 
 * @param basename The base name string for the bundle.
 * @return a STBundle object, or null if no resource was found.
 * 
 */     
  public STBundle getBundle(String basename) {
    STBundle result = getBundle(basename, searchPath);
    // Falls back to the current directory only when a search path was actually tried; with no path
    // set the first call already did that.
    if (result == null && searchPath != null)
      result = getBundle(basename, null);
    return result;
  }

  public void componentLoaded(STEventListener listener) {
  }
  
  public void processSTEvent(STEvent event) {
  }

  // Get an resource archive loader.  If one doesn't already
  // exist in the cache, try to load it.
  protected synchronized ResourceArchive getArchive(String scope, 
                                                    String name) {
    // Null scope and name both count as empty, so getArchive(null, null) and getArchive("", "")
    // share one cache slot.
    String key = (scope == null ? "" : scope) + 
                 (name == null ?  "" : name);
    ResourceArchive archive = (ResourceArchive) archiveCache.get(key);
    // A failed load is recorded in missingEntries and not attempted again until setNamespace
    // clears it.
    if (archive == null && !missingEntries.contains(key)) {
      try {
        archive = ResourceArchive.load(scope, namespace, name);
        archiveCache.put(key, archive);
      } catch (IOException ioe) {
        missingEntries.addElement(key);
      }
    }
    return archive;
  }

  /**
   * Loads the specified image
   * @param name the name of the image to load
   * @param baseURL base url. This must point to a directory e.g. file:/c:/my
   * 
   * @return null if the image doesn't exist or if there was an error loading it
   */
  public Image getImage(String name, String baseURL) {
    Image image = null;

    // The key is scope text plus name with no separator, matching the keys built by
    // addResourceToTable and loadBundle.
    String key = (baseURL == null ? "" : baseURL) + name;
    Object cached = resourceCache.get(key);

    if (cached != null) {
      // The cache holds bundles and images under the same keys, so a name loaded as a bundle
      // asserts here.
      Debug.stAssert(cached instanceof Image);
      image = (Image) cached;
    } else if (resourceExists(name, baseURL)) {
      try {
        InputStream is = LoaderHelpers.getResourceAsStream(baseURL, namespace, name);
        Debug.stAssert(is != null);

        // read in the bytes

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int i;
        while ((i = is.read()) != -1)
          bos.write(i);
        is.close();

        // create the image

        image = Toolkit.getDefaultToolkit().createImage(bos.toByteArray());
      } catch (IOException e) {
        Debug.println("Can't load image: " + name);
        e.printStackTrace();
        // Failures are not cached, so the next call tries the load again.
        return null;
      }

      resourceCache.put(key, image);
    }

    return image;
  }

  /** 
   * Load an image
   * @param name the name of the image to load
   * @param url the url of the image to load
   * @return null if the image doesn't exist or if there was an error loading it
   */
  public Image getImage(String name, URL url) { 
    return this.getImage(name, url == null ? null : url.toExternalForm());
  }


/**
 * Get an image.  First search the last-used resource search
 * path set using setSearchPath.  If the image is not found search the
 * current directory also.
 * 
 * @param name name of the image
 * @return an Image.
 * 
 */    
  public Image getImage(String name) {
    Image result = null;
    if (searchPath != null) 
      result = this.getImage(name, searchPath.toExternalForm());
    if (result == null)
      result = this.getImage(name, (String) null);
    return result;
  }

/** 
 * Get an image.  Optionally search in the last-used resource search 
 * path, and the current directory.
 * @param name name of the image.
 * @param search Whether or not to search the last-used resource search
 * path set using setSearchPath.
 * 
 * @return an image.
 * 
 */     
  public Image getImage(String name, boolean search) {
    if (search)
      return this.getImage(name, searchPath);
    return this.getImage(name, (String) null); 
  }

  public void setNamespace(String namespace) {
    this.namespace = namespace;
    // Cached entries depend on the namespace, so every cache is dropped when it changes.
    resourceCache.clear();
    archiveCache.clear();
    missingEntries.removeAllElements();
  }

  public void setSearchPath(URL url) {
    this.searchPath = url;
  }

  /**
   * Adds the specified resource and data into the resource table
   * ".properties" resources are stored as STBundle's, everything else
   * is stored as an image.
   *
   * @param fullscope Directory scope for the resx. The scope is the sames as it is for resourceExists()
   * @param resourceName     name of the resource
   * @param data       resource bytes
   */

  public void addResourceToTable(String fullscope, String resourceName, byte[] data) throws IOException {
    Object          resource = null;
    // Only the ".properties" suffix selects bundles; every other entry, of any type, is turned
    // into an image.
    if (resourceName.endsWith(".properties")) {
      ByteArrayInputStream bis = new ByteArrayInputStream(data);
      resource = new STBundle(bis);
    }

    // otherwise load it as an image
    else
      resource = Toolkit.getDefaultToolkit().createImage(data);

    String key = (fullscope == null ? "" : fullscope) + resourceName;
    resourceCache.put(key, resource);
  }

  // try to load an archive file

  protected boolean loadArchiveFile(String scope, String archiveName) {

    // load archive

    if (resourceExists(archiveName, scope)) {
      ZipEntry ze = null;

      try {
        InputStream is =
          LoaderHelpers.getResourceAsStream(scope, namespace, archiveName);

        ZipInputStream zis = new ZipInputStream(is);

        while ((ze = zis.getNextEntry()) != null) {
          // Read to the entry's end: the header gives no size (-1) when a data descriptor follows.
          byte[] bytes = zis.readAllBytes();

          // Entries are keyed under the archive's own scope, so later getImage or loadBundle calls
          // with that scope hit the cache.
          addResourceToTable(scope, ze.getName(), bytes);
        }

        is.close();
        return true;
      } catch (IOException e) {
      }
    }

    return false;
  }

  /**
   * Returns the locale being used by the loader
   *
   * @return locale
   */
  public Locale getLocale() {
    if (locale != null) {
      return locale;
    }
    return Locale.getDefault();
  }

  /**
   * Set the locale for the loader
   *
   * @param loc The locale being used for the loader
   */
  public void setLocale(Locale loc) {
    locale = loc;
  }
  /** 
   * Loads a archive file
   * @param baseName       basename of the resource
   * @param locale         locale
   * @param scope        URL string of the jar file. - null if from the default path
   * @return false if the jar file is not found or the jar file found but
   *               no resources read from it.
   */
  public boolean getResourceArchive(String baseName, Locale locale, String scope) {
    boolean success = false;

    Enumeration e = localeVariants(baseName, locale).elements();
    while (e.hasMoreElements()) {
      String variant = (String) e.nextElement();
      // Every locale variant archive is tried; one success is enough for the result to be true.
      success |= loadArchiveFile(scope, variant + ".zip");
    }

    if (!success)
      Debug.println("Couldn't load archive file: " + baseName+" from "+ scope);
    return success;
  }
  
  /**
   * Load resources from an archive at a URL.
   */
  public boolean getResourceArchive(String baseName, URL url) {
    if (url == null) 
      return getResourceArchive(baseName, this.getLocale(), null);
    else
      return getResourceArchive(baseName, this.getLocale(),
                                    url.toExternalForm());
  }

  /**
   * Load resources from an archive at a URL, or optionally from the
   * current directory.
   * 
   * @param baseName Base name of the archive.
   * @param search Whether or not to search load the resources from
   * the last-used resource search path using setSearchPath.
   * 
   */
  public boolean getResourceArchive(String baseName, boolean search) {
    if (search)
      return getResourceArchive(baseName, searchPath);
    return getResourceArchive(baseName, (URL) null);
  }

  /**************************************************************************
   * getResourceArchive.
   * 
   * Load resources from the archive, first looking in the last-used resource
   * search path set using setSearchPath and then, if not found there, in the
   * current directory.
   * 
   * @param baseName Base name of the archive.
   * 
   **************************************************************************/
  public boolean getResourceArchive(String baseName) {
    boolean result = getResourceArchive(baseName, searchPath);
    if (!result && searchPath != null)
      result = getResourceArchive(baseName, (URL) null);
    return result;
  }

  /**************************************************************************
   * getBundle
   * 
   * Get a STBundle from the archive, trying all the supported locales for
   * the bundle.
   *
   * @param baseName Base name of the STBundle.
   * @param locale The primary locale for the bundle.
   * @param scope Where to look for the STBundle.  If this is null
   * look in the current directory.
   * 
   **************************************************************************/
  public STBundle getBundle(String baseName, Locale locale, String scope) {
    STBundle resultBundle = null;
    STBundle bundle = null;
    STBundle previousBundle = null;

    Enumeration e = localeVariants(baseName, locale).elements();
    while (e.hasMoreElements()) {
      String variant = (String) e.nextElement();
      bundle = loadBundle(scope, variant+".properties");

      if (bundle != null) {
        // The most specific bundle found is returned; each later, less specific one becomes the
        // parent of the previous, forming a fallback chain.
        if (resultBundle == null) {
          // first bundle found
          resultBundle = bundle;
        }

        if (previousBundle != null)  {
          previousBundle.setParent(bundle);
        }

        previousBundle = bundle;
      }
    }

    if (resultBundle == null) {
      Debug.println("Warning: bundle " + baseName + " not found");
      System.out.println("Failed to load the required resources, Check that the resource are available in your classpath");
    }

    return resultBundle;
  }

  /**************************************************************************
   * getBundle
   * Get a bundle from the archive.
   * 
   **************************************************************************/
  public STBundle getBundle(String baseName, URL url) {
    if (url == null) 
      return getBundle(baseName, this.getLocale(), null);
    else
      return getBundle(baseName, this.getLocale(),
                                    url.toExternalForm());
  }

  // check for resource existence
  protected boolean resourceExists(String resourceName, String scope) {
    ResourceArchive archive = getArchive(scope, null);
    // With no archive index for the scope, every resource is assumed to exist and the real load
    // decides.
    return archive == null || archive.contains(resourceName);
  }

  /**************************************************************************
   * loadBundle
   * 
   * Load the specified bundle name from the specified URL.
   * 
   * @param baseURL URL of package containing bundle.
   * @param name Name of bundle.
   * 
   **************************************************************************/
  protected STBundle loadBundle(String baseURL, String name) {
    STBundle bundle = null;

    String key = (baseURL == null ? "" : baseURL) + name;
    Object cached = resourceCache.get(key);
    if (cached != null) {
      Debug.stAssert(cached instanceof STBundle);
      bundle = (STBundle) cached;
    } else if (resourceExists(name, baseURL)) {
      try {
        bundle = STBundle.getBundle(baseURL, namespace, name);
        // The bundle is given this loader before being cached.
        bundle.setLoader(this);
        resourceCache.put(key, bundle);
      } catch (IOException e) {
      }
    }

    return bundle;
  }

  // return a list of file names for all the possible
  // base names.

  protected Vector localeVariants(String baseName, Locale locale) {
    Vector variants = new Vector();
    if (locale != null) {
      String language = locale.getLanguage();
      String country = locale.getCountry();
      String variant = locale.getVariant();
      if (!"".equals(language) &&
          !"".equals(country) &&
          !"".equals(variant)) {
        variants.addElement(baseName + "_" + language + "_" + country + "_" + variant);
      }

      if (!"".equals(language) &&
          !"".equals(country)) {
        variants.addElement(baseName + "_" + language + "_" + country);
      }

      if (!"".equals(language)) {
        variants.addElement(baseName + "_" + language);
      }
    }

    // The bare base name is always last, and is the only entry when locale is null.
    variants.addElement(baseName);
    return variants;
  }

  // Constructor/destructor
  public ResourceLoaderComp(STSession session)
    throws DuplicateObjectException {
    super();
    resourceCache = new Hashtable();
    archiveCache = new Hashtable();
    missingEntries = new Vector();

    session.registerComponent(COMP_NAME, this);
  }

  // Member data
  private Vector missingEntries;   // for resources we couldn't load
  private Hashtable archiveCache;  // for ResourceArchive's
  private Hashtable resourceCache; // for STBundles and Images
  private String namespace;
  private URL searchPath = null;
  private Locale locale = null;
}
