package app.registration;

import javax.swing.JPanel;

/*** Scheme that describes a page. */
interface LicencePage {

   /*** Gets the panel containing the controls of the page. */
   public JPanel getPanel();

   /*** Prepares the page for display. */
   public void refresh();

   /*** Gets the page id. */
   public String getPageId();
}
