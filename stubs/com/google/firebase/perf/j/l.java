// Stand-in for Firebase Performance's timer (obfuscated name com.google.firebase.perf.j.l), which no served
// package provides: it keeps the moment it was started on the elapsed-realtime clock, which goes on through
// sleep and is the same for every process, so a copy read from a Parcel measures from the same start.
package com.google.firebase.perf.j;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

public class l implements Parcelable {

   public static final Parcelable.Creator<l> CREATOR = new Parcelable.Creator<l>() {
      public l createFromParcel(Parcel parcel) {
         return new l(parcel.readLong());
      }

      public l[] newArray(int size) {
         return new l[size];
      }
   };
   private final long startMicros;

   l(long startMicros) {
      this.startMicros = startMicros;
   }

   static long nowMicros() {
      return SystemClock.elapsedRealtimeNanos() / 1000L;
   }

   /** The time since the start, in microseconds. */
   public long c() {
      return nowMicros() - this.startMicros;
   }

   public int describeContents() {
      return 0;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeLong(this.startMicros);
   }
}
