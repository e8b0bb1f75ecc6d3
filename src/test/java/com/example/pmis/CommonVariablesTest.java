/*
 * A Robolectric test checks that CommonVariables.getPath returns the external storage folder
 * followed by PMIS and a trailing separator, and that this folder exists as a directory after the
 * call.
 */
package com.example.pmis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CommonVariablesTest {

    @Test
    public void getPathMakesTheAppFolderAndEndsWithASeparator() {
        String path = CommonVariables.getPath(RuntimeEnvironment.getApplication());
        assertEquals(Environment.getExternalStorageDirectory() + File.separator + "PMIS" + File.separator, path);
        assertTrue(new File(path).isDirectory());
    }
}
