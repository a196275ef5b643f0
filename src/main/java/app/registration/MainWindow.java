package app.registration;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JComponent;
import javax.swing.JButton;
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
    LicenceState registration;
    LicenceState previousRegistration;
    String lastMessage;
    ContinuationHandler callback;
    private Container contentPane;
    private CardLayout cardLayout;
    private Map cards;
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
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowCloseAdapter(this));
        rootPane = frame.getRootPane();
        InputMap inputmap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputmap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        rootPane.getActionMap().put("cancel", cancelAction);
        cards = new HashMap();
        addCard(new EvalPage(this));
        addCard(new KeyRegistrationPage(this));
        addCard(new LicenceEntryPage(this));
        addCard(new ExpiredCard(this));
        addCard(new RemindPage(this));
        frame.pack();
        frame.setLocationRelativeTo(null);
    }
    
    private void addCard(LicencePage licencepage)
    {
        contentPane.add(licencepage.getPanel(), licencepage.getPageId());
        cards.put(licencepage.getPageId(), licencepage);
    }
    
    final void showCard(String s)
    {
        LicencePage licencepage;
        if((licencepage = (LicencePage)cards.get(s)) == null)
        {
            throw new IllegalArgumentException("Bad tag: " + s);
        }
        cardLayout.show(contentPane, licencepage.getPageId());
        licencepage.refresh();
        frame.setVisible(true);
    }
    
    static void openWebPage(String s, String s1)
    {
        try
        {
            Browser.open(new URI("https://examplesoft.example/" + s + "?" + s1));
            return;
        }
        catch(URISyntaxException urisyntaxexception)
        {
            urisyntaxexception.printStackTrace();
        }
        return;
    }
    
    static String urlEncode(String s)
    {
        String s1 = s.trim();
        try
        {
            s1 = URLEncoder.encode(s1, "UTF-8");
        }
        catch(UnsupportedEncodingException unsupportedencodingexception)
        {
            unsupportedencodingexception.printStackTrace();
        }
        return s1;
    }
    
    private static GridBagConstraints makeConstraints(int i, int j)
    {
        GridBagConstraints gridbagconstraints;
        (gridbagconstraints = new GridBagConstraints()).gridx = i;
        gridbagconstraints.gridy = j;
        gridbagconstraints.gridwidth = 1;
        gridbagconstraints.gridheight = 1;
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.weighty = 0.0D;
        gridbagconstraints.insets = new Insets(2, 5, 2, 5);
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.fill = GridBagConstraints.NONE;
        return gridbagconstraints;
    }
    
    // Adds a text line spanning both columns of the given row
    static void addLabel(MainWindow window, JPanel panel, int row, String text)
    {
        JLabel label = new JLabel("<html><br>" + text);
        GridBagConstraints gridbagconstraints = makeConstraints(0, row);
        gridbagconstraints.gridwidth = 2;
        panel.add(label, gridbagconstraints);
    }
    
    static JTextField addTextField(MainWindow window, String labelText, JPanel panel, int row, boolean editable, Validatable handler)
    {
        JLabel label = new JLabel(labelText);
        JTextField field = new JTextField(24);
        field.setEditable(editable);
        label.setLabelFor(field);
        GridBagConstraints gridbagconstraints = makeConstraints(0, row);
        panel.add(label, gridbagconstraints);
        gridbagconstraints.gridx = 1;
        panel.add(field, gridbagconstraints);
        field.getDocument().addDocumentListener(new ValidatingDocumentListener(window, handler));
        field.addActionListener(new FieldActionListener(window, handler));
        field.addFocusListener(new FocusValidator(window, handler));
        return field;
    }
    
    static JButton addButton(MainWindow window, JPanel panel, int row, String text, ActionListener listener)
    {
        JButton button = new JButton(text);
        button.setRequestFocusEnabled(false);
        button.addActionListener(listener);
        GridBagConstraints gridbagconstraints = makeConstraints(1, row);
        gridbagconstraints.anchor = GridBagConstraints.EAST;
        panel.add(button, gridbagconstraints);
        return button;
    }
}
