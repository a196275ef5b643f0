/*
 * Checks the start check, the registration files and key parsing against a fresh temporary home,
 * and that each stopping path exits with status 9 without calling the continuation handler.
 */
package app.registration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class RegistrationTest extends TestSupport {

   @Test
   void startCheckShowsEval1WhenNothingIsRegistered() throws Throwable {
      // With no files the start shows eval1 with empty user, company and licence fields.
      JFrame frame = start();
      assertEquals("Example Registration - Examplesoft",frame.getTitle());
      assertEquals(List.of("","",""),texts(frame));
      assertTrue(handled.isEmpty());
   }

   @Test
   void startCheckRefusesProductsAndVersionsOutOfRange() {
      // Products outside 1..49 and versions outside 1..9 are refused before anything is shown.
      assertTrue(assertThrows(IllegalArgumentException.class,() -> Registration.verifyAndShow(0,1,"Example",handler)).getMessage().contains("1..49"));
      assertTrue(assertThrows(IllegalArgumentException.class,() -> Registration.verifyAndShow(1,10,"Example",handler)).getMessage().contains("1..9"));
   }

   @Test
   void statusComesFromTheTwoFiles() throws Throwable {
      // a registration line without a key: nothing registered yet, with the names kept
      Files.writeString(home.resolve(".wingpath1.reg"),"# comment\n\tAnn\tAcme\n");
      assertEquals(List.of("Ann","Acme",""),texts(start()));
      // a key that is no key counts as none
      Files.writeString(home.resolve(".wingpath1.reg"),"0123456789abcdef\tAnn\tAcme\n");
      assertEquals(0,Registration.loadRegistration(1,1,true).status);
      // a damaged nfa file: status 1, and the product is stopped
      Files.write(home.resolve(".nfa22282"),new byte[0]);
      assertEquals(1,Registration.loadRegistration(1,1,true).status);
      assertEquals(9,exitStatus(this::start));
   }

   @Test
   void keysThatAreNotForThisRegistrationAreRefused() {
      LicenceState state = new LicenceState(1,1);
      assertNull(LicenceKey.parse(""));
      assertNull(LicenceKey.parse("not a key"));
      // Empty text, plain words and sixteen hex digits all parse to null.
      assertNull(LicenceKey.parse("0123456789abcdef"));
      // passes the check digit but names another product
      LicenceKey key = LicenceKey.parse("1360");
      // The key parses but does not match product 1 version 1 with these names.
      assertFalse(key.verify(state,"Ann","Acme"));
      // toBytes and parse(byte[]) give back an equal key.
      assertEquals(key,LicenceKey.parse(key.toBytes()));
   }

   @Test
   void fullLicenceCheckStopsWhenNothingIsRegistered() throws Throwable {
      assertEquals(9,exitStatus(() -> Registration.enforceRegistration(1,1,"Example",handler)));
      assertTrue(handled.isEmpty());
   }

   @Test
   void detailsStopWhenNothingIsRegistered() throws Throwable {
      assertEquals(9,exitStatus(() -> Registration.getRegistrationDetails(1,1)));
   }

   @Test
   void periodicCheckStopsAnUnregisteredProductOnceStarted() throws Throwable {
      PeriodicCheckTask task = new PeriodicCheckTask(1,1);
      // Before Registration.unlocked is set a run returns without exiting, giving null.
      assertNull(exitStatus(task::run));
      Registration.unlocked = true;
      try {
         assertEquals(9,exitStatus(task::run));
      }
      finally {
         // Reset in finally, since unlocked is static and shared with every other test.
         Registration.unlocked = false;
      }
   }
}
