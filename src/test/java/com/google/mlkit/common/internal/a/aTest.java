/*
 * Checks that constructing an a with a new i logs exactly one MLKit entry saying the common
 * library is in use.
 */
package com.google.mlkit.common.internal.a;

import static org.junit.Assert.assertEquals;

import c.b.d.a.c.i;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class aTest {

   @Test
   public void constructionMarksCommonInUseOnce() {
      // Clears earlier log entries so the count covers only this construction.
      ShadowLog.clear();
      new a(new i());

      assertEquals(1, ShadowLog.getLogsForTag("MLKit").size());
      assertEquals("library in use: common", ShadowLog.getLogsForTag("MLKit").get(0).msg);
   }
}
