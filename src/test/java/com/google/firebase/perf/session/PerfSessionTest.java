/*
 * Robolectric tests of PerfSession. A parcel round trip must carry the session id, the flag set by
 * i() and the timer's start. b() must turn a session list into protos with the first flagged
 * session at the front, and return null for an empty list.
 */
package com.google.firebase.perf.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.firebase.perf.j.b;
import com.google.firebase.perf.k.k;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PerfSessionTest {

   @Test
   public void parcelKeepsIdFlagAndTimer() {
      PerfSession session = new PerfSession("abc", new b());
      session.i(true);
      Parcel parcel = Parcel.obtain();
      session.writeToParcel(parcel, 0);
      // Rewinds the parcel so createFromParcel reads from the start of what writeToParcel wrote.
      parcel.setDataPosition(0);
      PerfSession copy = PerfSession.CREATOR.createFromParcel(parcel);
      parcel.recycle();
      // The shadow clock is advanced only after the copy exists, so equal readings show both
      // timers measure from the same start: 3 minutes is 180,000,000 microseconds.
      ShadowSystemClock.advanceBy(Duration.ofMinutes(3));

      assertEquals("abc", copy.h());
      assertTrue(copy.g());
      assertEquals(180_000_000L, session.d().c());
      assertEquals(180_000_000L, copy.d().c());
   }

   @Test
   public void firstFlaggedSessionMovesToTheFront() {
      List<PerfSession> sessions = new ArrayList<>();
      boolean[] flags = {false, false, true, true};
      for(int index = 0; index < flags.length; ++index) {
         PerfSession session = new PerfSession("s" + index, new b());
         session.i(flags[index]);
         sessions.add(session);
      }
      List<String> ids = new ArrayList<>();
      for(k proto : PerfSession.b(sessions)) {
         ids.add(proto.getSessionId());
      }

      // Only s2 and s0 trade places. s2, the first session flagged true, moves to index 0 and s0
      // takes its old index 2. The later flagged s3 stays last.
      assertEquals(Arrays.asList("s2", "s1", "s0", "s3"), ids);
      assertNull(PerfSession.b(new ArrayList<>()));
   }
}
