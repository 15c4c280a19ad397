package com.pelrara.sametime.resourceloader;

import com.pelrara.sametime.core.util.LoaderHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * The index of the resources that exist in a scope: a text file of resource names, one a line.
 * The loader asks it before a load, so that loads which must fail are not tried.
 */
public class ResourceArchive {

  /**
   * @param name the index file; null for the scope's default, resources.idx
   */
  public static ResourceArchive load(String scope, String namespace, String name)
      throws IOException {
    BufferedReader in = new BufferedReader(new InputStreamReader(
        LoaderHelpers.getResourceAsStream(scope, namespace, name == null ? "resources.idx" : name)));
    ResourceArchive archive = new ResourceArchive();
    String line;
    while ((line = in.readLine()) != null)
      archive.names.put(line.trim(), line.trim());
    in.close();
    return archive;
  }

  public boolean contains(String resourceName) {
    return names.containsKey(resourceName);
  }

  private Hashtable names = new Hashtable();
}
