/*
 * Has no state and no other methods; the constructor's argument is not kept after construction.
 */
package com.google.mlkit.common.internal.a;

import c.b.a.b.f.i.a0;
import c.b.d.a.c.i;

public final class a {

   /**
    * Each construction runs a0.b once with "common". Nothing is stored in the instance.
    */
   public a(i config) {
      a0.b("common");
   }
}
