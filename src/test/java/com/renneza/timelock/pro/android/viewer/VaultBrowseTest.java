package com.renneza.timelock.pro.android.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renneza.timelock.pro.android.SafeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VaultBrowseTest extends VaultHarness {

    @Test
    public void rootShowsTheFixedFolders() throws Exception {
        SafeActivity vault = open(0);
        assertNotNull(tile(vault, -SECURED));
        assertNotNull(tile(vault, -NOTES));
        assertNotNull(tile(vault, -SPY));
        assertNotNull(tile(vault, -VOICE));
    }
}
