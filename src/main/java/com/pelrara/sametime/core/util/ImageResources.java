package com.pelrara.sametime.core.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Images from the class path, for code that has no session; cached by path.
 */
public class ImageResources
{
    private static ImageResources instance;
    private Hashtable images = new Hashtable();

    public static synchronized ImageResources getInstance()
    {
        if(instance == null)
            instance = new ImageResources();
        return instance;
    }

    /**
     * Returns null when the image can't be read.
     */
    public synchronized Image getImage(String path)
    {
        Image image = (Image)images.get(path);
        if(image == null)
        {
            try
            {
                InputStream is = LoaderHelpers.getResourceAsStream(null, null, path);
                image = Toolkit.getDefaultToolkit().createImage(is.readAllBytes());
                is.close();
                images.put(path, image);
            }
            catch(IOException e)
            {
                Debug.println("Can't load image: " + path);
            }
        }
        return image;
    }
}
