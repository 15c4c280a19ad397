package com.pelrara.sametime.core.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Opens resources by scope (a directory URL, or null for the class path), optional namespace
 * (a path prefix) and name.
 */
public class LoaderHelpers
{
    private LoaderHelpers()
    {
    }

    /**
     * Throws IOException, never returns null, when the resource is missing.
     */
    public static InputStream getResourceAsStream(String scope, String namespace, String name)
        throws IOException
    {
        String path = namespace == null ? name : namespace + "/" + name;
        if(scope != null)
            return new URL(new URL(scope.endsWith("/") ? scope : scope + "/"), path).openStream();
        InputStream is = LoaderHelpers.class.getClassLoader().getResourceAsStream(path);
        if(is == null)
            throw new FileNotFoundException(path);
        return is;
    }
}
