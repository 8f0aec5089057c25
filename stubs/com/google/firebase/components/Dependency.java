// Stand-in for Firebase's component dependency (obfuscated members; firebase-components, not served): a type
// that a component needs from its container.
package com.google.firebase.components;

public final class Dependency {

   final Class<?> type;

   private Dependency(Class<?> type) {
      this.type = type;
   }

   /** A dependency that the container must supply. */
   public static Dependency j(Class<?> type) {
      return new Dependency(type);
   }
}
