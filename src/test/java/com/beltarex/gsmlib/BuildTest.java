package com.beltarex.gsmlib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
  @Test public void resourcesLoad() {
    assertEquals("GSM Signal Monitoring", RuntimeEnvironment.getApplication().getString(com.beltarex.gsmsignalmonitoring.R.string.app_name));
  }
}
