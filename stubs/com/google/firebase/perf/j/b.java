// Stand-in for Firebase Performance's clock (obfuscated name com.google.firebase.perf.j.b), which no served
// package provides: a() starts a timer now.
package com.google.firebase.perf.j;

public class b {

   public l a() {
      return new l(l.nowMicros());
   }
}
