// Stand-in for Firebase Performance's configuration (obfuscated name com.google.firebase.perf.config.d), which
// no served package provides. There is no remote configuration here, so its settings keep these values.
package com.google.firebase.perf.config;

public class d {

   private static final d INSTANCE = new d();
   private final boolean performanceEnabled = true;
   private final double sessionsSamplingRate = 1.0;
   private final long maxSessionMinutes = 240L;

   public static d g() {
      return INSTANCE;
   }

   /** Whether performance monitoring is on. */
   public boolean K() {
      return this.performanceEnabled;
   }

   /** The share of sessions that are sampled, from 0 to 1. */
   public double D() {
      return this.sessionsSamplingRate;
   }

   /** The longest a session may last, in minutes. */
   public long A() {
      return this.maxSessionMinutes;
   }
}
