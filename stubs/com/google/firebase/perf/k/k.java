// Stand-in for Firebase Performance's session message (obfuscated name com.google.firebase.perf.k.k, with its
// builder c), which no served package provides: the builder keeps the session id; the verbosity it is
// given goes nowhere here, as no message is sent.
package com.google.firebase.perf.k;

public class k {

   private final String sessionId;

   private k(String sessionId) {
      this.sessionId = sessionId;
   }

   public static c Y() {
      return new c();
   }

   public String getSessionId() {
      return this.sessionId;
   }

   public static class c {

      private String sessionId = "";

      public c N(String sessionId) {
         this.sessionId = sessionId;
         return this;
      }

      public c L(l verbosity) {
         return this;
      }

      public k o() {
         return new k(this.sessionId);
      }
   }
}
