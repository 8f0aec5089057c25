// Stand-in for Firebase Performance's session message (obfuscated name com.google.firebase.perf.k.k, with its
// builder c_2), which no served package provides: the builder keeps the session id and the verbosities set.
package com.google.firebase.perf.k;

import java.util.ArrayList;
import java.util.List;

public class k {

   private final String sessionId;
   private final List<l> verbosities;

   private k(String sessionId, List<l> verbosities) {
      this.sessionId = sessionId;
      this.verbosities = new ArrayList<>(verbosities);
   }

   public static c_2 Y() {
      return new c_2();
   }

   public String getSessionId() {
      return this.sessionId;
   }

   public static class c_2 {

      private String sessionId = "";
      private final List<l> verbosities = new ArrayList<>();

      public c_2 N(String sessionId) {
         this.sessionId = sessionId;
         return this;
      }

      public c_2 L(l verbosity) {
         this.verbosities.add(verbosity);
         return this;
      }

      public k o() {
         return new k(this.sessionId, this.verbosities);
      }
   }
}
