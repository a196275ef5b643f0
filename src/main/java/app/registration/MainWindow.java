/*
 * Builds and owns the registration window, a JFrame whose content pane is a CardLayout of five
 * pages, each looked up by its page id. Pages and listeners get the shared state through the
 * window: the current and previous licence states, the product name, the last message and the
 * continuation callback. Escape and closing the window are both routed to handlers built in the
 * constructor rather than to the default close. Static helpers lay out GridBag rows of label, text
 * field and button, and attach the validation listeners to each field. Further helpers open a page
 * on the vendor site with a URL-encoded query.
 */
package app.registration;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import uk.co.wingpath.util.Browser;

class MainWindow
{
    JFrame frame;
    JRootPane rootPane;
    String productName;
    int product;
    /**
     * The live state that the pages edit and that KeyActionListener activates and saves.
     */
    LicenceState registration;
    /**
     * Holds the result of Registration.findFullRegistrationBefore, so it is null when no earlier
     * version has a full registration.
     */
    LicenceState previousRegistration;
    String lastMessage;
    ContinuationHandler callback;
    private Container contentPane;
    private CardLayout cardLayout;
    /**
     * Maps each page id to its page, so showCard can refresh the page it switches to.
     */
    private Map<String, LicencePage> cards;
    /**
     * Bound to Escape in the constructor and built from the same registration and callback as the
     * window.
     */
    Action cancelAction;
    
    MainWindow(int product, String productName, LicenceState registration,
		LicenceState previousRegistration, ContinuationHandler callback)
    {
        this.product = product;
        this.productName = productName;
        this.registration = registration;
        this.previousRegistration = previousRegistration;
        this.callback = callback;
        lastMessage = "";
        frame = new JFrame();
        URL url = MainWindow.class.getClassLoader().getResource("image/wings.png");
        frame.setIconImage((new ImageIcon(url)).getImage());
        frame.setTitle(productName + " Registration - Examplesoft");
        contentPane = frame.getContentPane();
        cardLayout = new CardLayout();
        contentPane.setLayout(cardLayout);
        cancelAction = new StartAppAction(this, registration, callback);
        // Closing does nothing by itself; the WindowCloseAdapter added next decides what a close
        // does.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowCloseAdapter(this));
        rootPane = frame.getRootPane();
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work from whichever field or button
        // inside the frame has focus.
        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        rootPane.getActionMap().put("cancel", cancelAction);
        // The map must exist before the addCard calls below, since each call stores its page here.
        cards = new HashMap<>();
        addCard(new EvalPage(this));
        addCard(new KeyRegistrationPage(this));
        addCard(new LicenceEntryPage(this));
        addCard(new ExpiredCard(this));
        addCard(new RemindPage(this));
        // Packing after all cards are added sizes the frame to the largest card, because
        // CardLayout's preferred size is the maximum over its children.
        frame.pack();
        frame.setLocationRelativeTo(null);
    }
    
    private void addCard(LicencePage page)
    {
        // The page id is used both as the CardLayout constraint and as the map key, so ids must be
        // unique; a duplicate would leave the map pointing at the later page only.
        contentPane.add(page.getPanel(), page.getPageId());
        cards.put(page.getPageId(), page);
    }
    
    /**
     * An unknown id throws IllegalArgumentException. Otherwise the card is brought to the front
     * and refreshed before the frame is made visible, so the first paint shows current data.
     */
    final void showCard(String pageId)
    {
        LicencePage page = cards.get(pageId);
        if(page == null)
        {
            throw new IllegalArgumentException("Bad tag: " + pageId);
        }
        cardLayout.show(contentPane, page.getPageId());
        page.refresh();
        frame.setVisible(true);
    }
    
    static void openWebPage(String file, String query)
    {
        try
        {
            // The query is appended after "?" as given, so callers must pass values already run
            // through urlEncode. A URISyntaxException is only printed and no page opens.
            Browser.open(new URI("https://examplesoft.example/" + file + "?" + query));
            return;
        }
        catch(URISyntaxException e)
        {
            e.printStackTrace();
        }
        return;
    }
    
    static String urlEncode(String text)
    {
        // The text is trimmed and then form-encoded, so " A B " becomes "A+B". UTF-8 is always
        // supported by Java, so the catch does not run in practice.
        String encoded = text.trim();
        try
        {
            encoded = URLEncoder.encode(encoded, "UTF-8");
        }
        catch(UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return encoded;
    }
    
    /**
     * Each helper starts from one cell with no extra weight, 2-pixel vertical and 5-pixel
     * horizontal insets, top-left anchoring and no stretching.
     */
    private static GridBagConstraints makeConstraints(int x, int y)
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(2, 5, 2, 5);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.NONE;
        return constraints;
    }
    
    // Adds a text line spanning both columns of the given row
    static void addLabel(MainWindow window, JPanel panel, int row, String text)
    {
        // The "<html>" prefix makes the label render as HTML, and the leading <br> puts a blank
        // line above the text.
        JLabel label = new JLabel("<html><br>" + text);
        GridBagConstraints constraints = makeConstraints(0, row);
        constraints.gridwidth = 2;
        panel.add(label, constraints);
    }
    
    /**
     * The label goes in column 0 and the field in column 1 of the same row. Reusing the
     * constraints object after the first add does not move the label, because GridBagLayout stores
     * a copy of the constraints for each component. All three listeners share the same handler, so
     * it is validated on each edit, on Enter and on focus change.
     */
    static JTextField addTextField(MainWindow window, String labelText, JPanel panel, int row, boolean editable, Validatable handler)
    {
        JLabel label = new JLabel(labelText);
        JTextField field = new JTextField(24);
        field.setEditable(editable);
        label.setLabelFor(field);
        GridBagConstraints constraints = makeConstraints(0, row);
        panel.add(label, constraints);
        constraints.gridx = 1;
        panel.add(field, constraints);
        field.getDocument().addDocumentListener(new ValidatingDocumentListener(window, handler));
        field.addActionListener(new FieldActionListener(window, handler));
        field.addFocusListener(new FocusValidator(window, handler));
        return field;
    }
    
    static JButton addButton(MainWindow window, JPanel panel, int row, String text, ActionListener listener)
    {
        JButton button = new JButton(text);
        // Clicking the button does not request focus, so focus stays in the text field that was
        // being edited.
        button.setRequestFocusEnabled(false);
        button.addActionListener(listener);
        GridBagConstraints constraints = makeConstraints(1, row);
        // Buttons sit in column 1, aligned to the right edge of the field column.
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(button, constraints);
        return button;
    }
}
