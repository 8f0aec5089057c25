// Stand-in for an ML Kit internal (obfuscated name c.b.a.b.f.i.a0), which no served package provides:
// b(library) notes in the log that the named ML Kit library is in use.
package c.b.a.b.f.i;

import android.util.Log;

public final class a0 {

   public static void b(String library) {
      Log.i("MLKit", "library in use: " + library);
   }
}
