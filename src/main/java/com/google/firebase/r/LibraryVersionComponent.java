/*
 * Builds Component registrations for LibraryVersion. create() registers a fixed name and version,
 * while b() declares a Context dependency and computes the version at resolution time by passing
 * the container's Context to the given extractor.
 */
package com.google.firebase.r;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

public class LibraryVersionComponent {

   public static Component<?> create(String name, String version) {
      return Component.h(LibraryVersion.a(name, version), LibraryVersion.class);
   }

   public static Component<?> b(String name, LibraryVersionComponent.a<Context> extractor) {
      Component.b builder = Component.i(LibraryVersion.class);
      builder.b(Dependency.j(Context.class));
      builder.f(container -> LibraryVersion.a(name, extractor.extract(container.a(Context.class))));
      return builder.d();
   }

   public interface a<T> {

      String extract(T value);
   }
}
