import app.registration.Registration;

/*** A product's start: checks the registration, then prints its details. */
public class Example {

   public static void main(String[] args) {
      // The lambda runs only after the check, and full tells whether a full licence is registered.
      Registration.verifyAndShow(1,1,"Example",full -> {
         for (String line : Registration.getRegistrationDetails(1,1))
            System.out.println(line);
      });
   }
}
