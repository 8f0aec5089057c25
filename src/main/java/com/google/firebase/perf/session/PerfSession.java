/*
 * Models one performance session as an id, a verbose flag d and the object c taken from the b
 * given at construction, and turns sessions into k protos. create() draws a random id and sets the
 * flag through the sampling check j(); a() converts one session and the static b() converts a
 * list. The class is Parcelable, so writeToParcel and the parcel constructor must keep the same
 * field order.
 */
package com.google.firebase.perf.session;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.perf.j.b;
import com.google.firebase.perf.j.l;
import com.google.firebase.perf.k.k;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PerfSession implements Parcelable {

   public static final Parcelable.Creator<PerfSession> CREATOR = new Parcelable.Creator<PerfSession>()
   {
      public PerfSession createFromParcel(Parcel parcel) {
         return new PerfSession(parcel);
      }

      public PerfSession[] newArray(int size) {
         return new PerfSession[size];
      }
   };
   private final l c;
   private final String sessionId;
   private boolean d;


   /**
    * Reads in the order writeToParcel writes: the id, then the flag byte (nonzero means true),
    * then c.
    */
   private PerfSession(Parcel parcel) {
      this.d = false;
      this.sessionId = parcel.readString();
      this.d = parcel.readByte() != 0;
      this.c = parcel.readParcelable(l.class.getClassLoader());
   }


   public PerfSession(String sessionId, b source) {
      this.d = false;
      this.sessionId = sessionId;
      this.c = source.a();
   }


   // Builds the protos, moving the first verbose session after the head to the front.
   public static k[] b(List<PerfSession> sessions) {
      // An empty list gives null, not an empty array.
      if(sessions.isEmpty()) {
         return null;
      } else {
         k[] protos = new k[sessions.size()];
         k first = sessions.get(0).a();
         boolean swapped = false;

         // Example: for [A, B, C] with B and C verbose, the result is [B, A, C]. Only the first
         // verbose entry after the head moves, and the head's own flag is not checked.
         for(int index = 1; index < sessions.size(); ++index) {
            k proto = sessions.get(index).a();
            if(!swapped && sessions.get(index).g()) {
               protos[0] = proto;
               protos[index] = first;
               swapped = true;
            } else {
               protos[index] = proto;
            }
         }

         // With no verbose entry after the head, slot 0 is still empty, so the head fills it and
         // the order is unchanged.
         if(!swapped) {
            protos[0] = first;
         }

         return protos;
      }
   }


   public static PerfSession create() {
      String id = UUID.randomUUID().toString().replace("-", "");
      PerfSession session = new PerfSession(id, new b());
      session.i(j());
      return session;
   }


   public static boolean j() {
      com.google.firebase.perf.config.d config = com.google.firebase.perf.config.d.g();
      boolean sampled = false;
      // Returns false whenever config.K() is false. Otherwise it returns true with chance
      // config.D(), since Math.random() lies in [0, 1); for example, 0.25 marks about one session
      // in four.
      if(!config.K()) {
         return false;
      } else {
         double random = Math.random();
         if(random < config.D()) {
            sampled = true;
         }

         return sampled;
      }
   }


   public k a() {
      k.c builder = k.Y();
      builder.N(this.sessionId);
      if(this.d) {
         builder.L(com.google.firebase.perf.k.l.GAUGES_AND_SYSTEM_EVENTS);
      }
      return builder.o();
   }

   public l d() {
      return this.c;
   }


   public int describeContents() {
      return 0;
   }

   /**
    * Reads c.c() as microseconds and truncates it to whole minutes. For example, 125,000,000 µs is
    * 2 minutes, so with A() = 2 the result is false; only strictly more minutes than the limit
    * count.
    */
   public boolean e() {
      long duration = this.c.c();
      long minutes = TimeUnit.MICROSECONDS.toMinutes(duration);
      long maxMinutes = com.google.firebase.perf.config.d.g().A();
      boolean tooLong = false;
      if(minutes > maxMinutes) {
         tooLong = true;
      }

      return tooLong;
   }


   public boolean f() {
      return this.d;
   }

   public boolean g() {
      return this.d;
   }

   public String h() {
      return this.sessionId;
   }

   public void i(boolean enabled) {
      this.d = enabled;
   }

   public void writeToParcel(Parcel parcel, int flags) {
      parcel.writeString(this.sessionId);
      byte flag;
      if(this.d) {
         flag = 1;
      } else {
         flag = 0;
      }

      parcel.writeByte(flag);
      parcel.writeParcelable(this.c, 0);
   }
}
