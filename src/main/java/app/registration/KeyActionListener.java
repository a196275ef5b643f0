/*
 * Handles the submit action on the key-entry card. It trims and parses the typed key and verifies
 * it against the user and company entered earlier. On success it copies those into the window's
 * live LicenceState, activates and saves it, then either hands control back through the window's
 * callback or returns to the full-licence card, depending on the resulting status.
 */
package app.registration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class KeyActionListener
implements ActionListener
{
	
	/**
	 * The listener reaches the window, its frame and the shared licence state through card.window.
	 */
	KeyActionListener(KeyRegistrationPage card, MainWindow window)
	{
		this.card = card;
	}

    public final void actionPerformed(ActionEvent e)
    {
        String s = card.keyField.getText().trim();
        // A blank or all-whitespace entry is rejected here, before any parsing.
        if(s.equals(""))
        {
            JOptionPane.showMessageDialog(card.window.frame, "You must enter a registration key", "Error", 0);
            return;
        }
        LicenceKey licencekey = LicenceKey.parse(s);
        // A null from parse and a failed verify give the same "Invalid key" message, and the state
        // is left untouched in both cases.
        if(licencekey == null || !licencekey.verify(card.window.registration, card.window.registration.enteredUser, card.window.registration.enteredCompany))
        {
            JOptionPane.showMessageDialog(card.window.frame, "Invalid key", "Error", 0);
            return;
        }
        // The entered names are only made the registered ones once the key has verified against
        // exactly those names.
        card.window.registration.user = card.window.registration.enteredUser;
        card.window.registration.company = card.window.registration.enteredCompany;
        card.window.registration.key = licencekey;
        card.window.registration.activate();
        // The stamp is set to the key's day after activate(), so the value that saveRegistration
        // hides in the files' modification times matches key.day when the files are read back.
        card.window.registration.stamp = licencekey.day;
        Registration.saveRegistration(card.window.registration);
        // The status after activate() decides the outcome: 2 (reported as "Evaluation" by
        // getRegistrationDetails) continues with false, and 4 ("Full") continues with true.
        switch(card.window.registration.status)
        {
        case 2: // '\002'
            card.window.frame.setVisible(false);
            // unlock() runs before the callback, so the application already sees
            // Registration.unlocked as true when it resumes.
            Registration.unlock();
            card.window.callback.handle(false);
            break;

        case 4: // '\004'
            card.window.frame.setVisible(false);
            Registration.unlock();
            card.window.callback.handle(true);
            break;

        // Any other status means the new key did not give a usable licence, so the user is sent
        // back to the full-licence card.
        default:
            JOptionPane.showMessageDialog(card.window.frame, "Your evaluation period for\n" + card.window.productName + " has expired.", "Error", 0);
            card.window.showCard("full1");
            break;
        }
    }
    
    // Fields
    private KeyRegistrationPage card;
}
