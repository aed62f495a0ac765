package com.garnonia.lib.commutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The MD5 that login sends in place of the password, and the file MD5 of forwarded files. */
public class CommMD5UtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void passwordAndFileDigests() throws Exception {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", CommMD5Util.getMD5String("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CommMD5Util.getMD5String(""));
        assertNull(CommMD5Util.getMD5String(null));

        File file = tmp.newFile("a.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("123456".getBytes("UTF-8"));
        out.close();
        assertEquals(CommMD5Util.getMD5String("123456"), CommMD5Util.getMD5(file));
        try {
            CommMD5Util.getMD5(new File(tmp.getRoot(), "missing"));
            fail("a missing file has no digest");
        } catch (IOException expected) {
            // the forward menu leaves that file's MD5 out
        }
    }
}
