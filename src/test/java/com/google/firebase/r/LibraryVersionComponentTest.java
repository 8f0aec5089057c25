/*
 * Checks both ways LibraryVersionComponent builds a LibraryVersion. One uses a fixed name and
 * version; the other reads the version from the Context that the container supplies when create()
 * runs.
 */
package com.google.firebase.r;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.components.ComponentContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryVersionComponentTest {

   private final Context context = RuntimeEnvironment.getApplication();
   /**
    * Answers only requests for Context, with the test application; any other type yields null.
    */
   private final ComponentContainer container = new ComponentContainer() {
      public <T> T a(Class<T> type) {
         return type == Context.class ? type.cast(LibraryVersionComponentTest.this.context) : null;
      }
   };

   @Test
   public void componentsYieldNameAndVersion() {
      LibraryVersion fixed = (LibraryVersion)LibraryVersionComponent.create("fire-core", "1.2").create(this.container);
      // Context::getPackageName is applied to the container's Context, so the version must equal
      // the application's package name.
      LibraryVersion read = (LibraryVersion)LibraryVersionComponent.b("android-app", Context::getPackageName)
         .create(this.container);

      assertEquals("fire-core", fixed.getName());
      assertEquals("1.2", fixed.getVersion());
      assertEquals("android-app", read.getName());
      assertEquals(this.context.getPackageName(), read.getVersion());
   }
}
