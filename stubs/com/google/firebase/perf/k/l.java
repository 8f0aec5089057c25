// Stand-in for Firebase Performance's session verbosity (obfuscated name com.google.firebase.perf.k.l), which no
// served package provides: only the constant that PerfSession sets.
package com.google.firebase.perf.k;

public enum l {
   GAUGES_AND_SYSTEM_EVENTS
}
