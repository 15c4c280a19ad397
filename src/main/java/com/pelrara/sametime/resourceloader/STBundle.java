package com.pelrara.sametime.resourceloader;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.LoaderHelpers;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * A table of texts read from a .properties file, with a parent bundle for the keys it lacks.
 * getString hands back the stored String itself, so callers may compare labels with ==.
 * Formatted texts use MessageFormat ({0}, {1}, ...; write '' for an apostrophe); formatStringArray
 * splits the result into lines on '~'.
 */
public class STBundle {

  public STBundle(InputStream is) throws IOException {
    table.load(is);
  }

  public static STBundle getBundle(String scope, String namespace, String name)
      throws IOException {
    InputStream is = LoaderHelpers.getResourceAsStream(scope, namespace, name);
    try {
      return new STBundle(is);
    } finally {
      is.close();
    }
  }

  public void setParent(STBundle parent) {
    this.parent = parent;
  }

  // The loader gives the locale used to format.
  public void setLoader(ResourceLoaderService loader) {
    this.loader = loader;
  }

  /**
   * A key found nowhere in the chain gives the key itself.
   */
  public String getString(String key) {
    String value = table.getProperty(key);
    if (value != null)
      return value;
    if (parent != null)
      return parent.getString(key);
    Debug.println("STBundle: no value for " + key);
    return key;
  }

  public int getInt(String key) {
    return Integer.parseInt(getString(key).trim());
  }

  // The style is an int: 0 plain, 1 bold, 2 italic.
  public Font getFont(String nameKey, String styleKey, String sizeKey) {
    return new Font(getString(nameKey), getInt(styleKey), getInt(sizeKey));
  }

  public String formatString(String key, String arg) {
    return formatString(key, new String[] {arg});
  }

  public String formatString(String key, String[] args) {
    Locale locale = loader == null ? Locale.getDefault() : loader.getLocale();
    return new MessageFormat(getString(key), locale).format(args);
  }

  public String[] formatStringArray(String key) {
    return formatStringArray(key, new String[0]);
  }

  public String[] formatStringArray(String key, String[] args) {
    StringTokenizer st = new StringTokenizer(formatString(key, args), "~");
    String[] lines = new String[st.countTokens()];
    for (int i = 0; i < lines.length; i++)
      lines[i] = st.nextToken();
    return lines;
  }

  private Properties table = new Properties();
  private STBundle parent;
  private ResourceLoaderService loader;
}
