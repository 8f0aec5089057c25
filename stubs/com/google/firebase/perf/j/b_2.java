// Stand-in for Firebase Performance's clock (obfuscated name com.google.firebase.perf.j.b_2), which no served
// package provides: a() starts a timer now.
package com.google.firebase.perf.j;

public class b_2 {

   public l a() {
      return new l(l.nowMicros());
   }
}
