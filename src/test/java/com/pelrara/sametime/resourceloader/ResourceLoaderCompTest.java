/*
 * Checks ResourceLoaderComp, first loading bundles and images from the class path, then loading
 * them from a directory URL. In that directory, locale variants fall back to the base file, and a
 * zip archive supplies entries once it has been fetched. Each test builds its own loader on a
 * fresh STSession, so nothing cached carries over between tests.
 */
package com.pelrara.sametime.resourceloader;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.core.comparch.STSession;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceLoaderCompTest
{
    @Test
    void bundlesAndImagesComeFromTheClassPath() throws Exception
    {
        ResourceLoaderComp loader = new ResourceLoaderComp(new STSession());
        STBundle bundle = loader.getBundle("properties/chatui");
        // labels are compared with ==
        assertSame(bundle.getString("BTN_LBL_SEND"), bundle.getString("BTN_LBL_SEND"));
        assertEquals(400, bundle.getInt("FRM_SEND_WIDTH"));
        assertEquals(12, bundle.getFont("FONT_PLAIN_NAME", "FONT_PLAIN_STYLE", "FONT_PLAIN_SIZE").getSize());
        // formatString puts the argument into the USER_LEFT pattern, and the expected text is the
        // filled-in result.
        assertEquals("Bob has left the chat.", bundle.formatString("USER_LEFT", "Bob"));
        // A single USER_DND_CONF value comes back as two strings, each with the argument filled
        // in.
        assertArrayEquals(new String[] {"Bob does not want to be disturbed", "and was not invited to the chat."},
            bundle.formatStringArray("USER_DND_CONF", new String[] {"Bob"}));
        // With no arguments, a value with no placeholder comes back as a one-element array.
        assertArrayEquals(new String[] {"OK"}, bundle.formatStringArray("BTN_LBL_OK"));
        // A key that begins with a quote is looked up exactly as written.
        assertEquals("Bob's chat", loader.getBundle("properties/awarenessui").formatString("'S_CONFERENCE", "Bob"));
        // A missing key gives back the key itself, not null or an exception.
        assertEquals("NO_SUCH_KEY", bundle.getString("NO_SUCH_KEY"));

        Image image = loader.getImage("images/alert.gif");
        assertNotNull(image);
        // cached; searching with no search path set falls back to the class path
        assertSame(image, loader.getImage("images/alert.gif", true));
    }

    @Test
    void localeVariantsChainAndArchivesFillTheCache(@TempDir File dir) throws Exception
    {
        // The fr_CA file holds only A, so B can only come from b.properties, which shows that
        // lookup falls back from the specific file to the base one.
        Files.writeString(new File(dir, "b_fr_CA.properties").toPath(), "A=specific\n");
        Files.writeString(new File(dir, "b.properties").toPath(), "A=base\nB=base only\n");
        // entries written by ZipOutputStream give no size in their header
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "pack.zip")));
        zip.putNextEntry(new ZipEntry("z.properties"));
        zip.write("Z=zipped".getBytes());
        zip.putNextEntry(new ZipEntry("images/z.gif"));
        // The zipped image bytes are copied from a class path gif, so the entry decodes as a real
        // image.
        zip.write(getClass().getResourceAsStream("/images/user.gif").readAllBytes());
        zip.close();

        ResourceLoaderComp loader = new ResourceLoaderComp(new STSession());
        // The locale is set before getBundle, so "b" resolves to b_fr_CA first.
        loader.setLocale(Locale.CANADA_FRENCH);
        URL url = dir.toURI().toURL();
        STBundle bundle = loader.getBundle("b", url);
        assertEquals("specific", bundle.getString("A"));
        assertEquals("base only", bundle.getString("B"));

        // Before the archive is read, the directory has no z file, so the lookup gives null.
        assertNull(loader.getBundle("z", url));
        // Once pack.zip has been read, its entries answer both the bundle and the image lookups
        // for the same URL.
        assertTrue(loader.getResourceArchive("pack", url));
        assertEquals("zipped", loader.getBundle("z", url).getString("Z"));
        assertNotNull(loader.getImage("images/z.gif", url));
        assertFalse(loader.getResourceArchive("missing", url));
    }
}
