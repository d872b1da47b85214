package com.mivorio.dev315366.app301216;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest
{
    @Test
    public void resolvesAPathBesideItsContextAndKeepsFileUrls()
    {
        assertEquals("/a/c.png", FileUtils.resolvePath("c.png", "/a/b.xml"));
        assertEquals("file:///x.png", FileUtils.resolvePath("file:///x.png", "/a/b.xml"));
        assertEquals("", FileUtils.resolvePath("c.png", "b.xml"));
    }
}
