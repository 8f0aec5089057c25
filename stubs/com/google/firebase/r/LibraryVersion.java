// Stand-in for Firebase's library version (obfuscated name com.google.firebase.r.LibraryVersion), which no
// served package provides: a library's name and version.
package com.google.firebase.r;

public final class LibraryVersion {

   private final String name;
   private final String version;

   private LibraryVersion(String name, String version) {
      this.name = name;
      this.version = version;
   }

   public static LibraryVersion a(String name, String version) {
      return new LibraryVersion(name, version);
   }

   public String getName() {
      return this.name;
   }

   public String getVersion() {
      return this.version;
   }
}
