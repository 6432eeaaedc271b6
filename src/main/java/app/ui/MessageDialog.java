/*
 * Modal message window that shows text in a wrapped, read-only area, with a Close button and an
 * optional Mail button. When the applet has a message handler, both show methods first pass the
 * message to it and display the dialog only if it returns true; without a handler they display it
 * directly. showMessageDetailed also does nothing once the controller has requested exit, and its
 * details flag decides whether Mail is visible. Closing by button or by window terminates the
 * application when forceExit or the controller's exit request is set.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final public class MessageDialog extends ManagedDialog implements ActionListener, WindowListener {
    public MessageDialog(ChartController  mainFrame) {
        super(mainFrame, mainFrame.frame, true, true);
        this.mainFrame = mainFrame;
        setResizable(false);
        getContentPane().setLayout(new BorderLayout());
        // Built with 8 rows and 40 columns, then widened to 50 columns a few lines below; the
        // later setting is the one used.
        messageArea = new JTextArea("", 8, 40);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        JScrollPane scroll = new JScrollPane(messageArea);
        messageArea.setEditable(false);
        messageArea.setColumns(50);
        JButton okButton = new ImageButton(TextsManager.getString("common.closetitle"), mainFrame);
        // These command strings are what actionPerformed compares against, so the two places must
        // change together.
        okButton.setActionCommand("MODEACTIONCLOSEMESSAGEFRAME");
        okButton.addActionListener(this);
        mailButton = new ImageButton(TextsManager.getString("common.mailbuttontitle"), mainFrame);
        mailButton.setActionCommand("MODEACTIONMESSAGEMAIL");
        mailButton.addActionListener(this);
        GridBagLayout l = new GridBagLayout();
        GridBagLayout l1 = new GridBagLayout();
        GridBagConstraints con;
        con = new GridBagConstraints();
        con.fill = GridBagConstraints.NONE;
        con.weightx = 1.0D;
        con.weighty = 0.0D;
        con.insets = new Insets(10, 10, 10, 10);
        // One constraints object is reused for every component; GridBagLayout keeps its own copy
        // on each setConstraints call, so later edits do not reach earlier components. Width 1 for
        // mailButton, then REMAINDER for okButton, puts both buttons on a single row.
        con.gridwidth = 1;
        l.setConstraints(mailButton, con);
        con.gridwidth = GridBagConstraints.REMAINDER;
        l.setConstraints(okButton, con);
        // Fill BOTH with weighty 1 lets the scroll pane take all spare space; the zero bottom
        // inset leaves the gap above the buttons to their own top inset.
        con.fill = GridBagConstraints.BOTH;
        con.weighty = 1.0D;
        con.insets = new Insets(10, 10, 0, 10);
        l1.setConstraints(scroll, con);
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(l1);
        mainPanel.add(scroll);
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(l);
        buttonsPanel.add(mailButton);
        buttonsPanel.add(okButton);
        getContentPane().add("Center", mainPanel);
        getContentPane().add("South", buttonsPanel);
        validate();
        addWindowListener(this);
    }
/**
* Shows a message without the mail button.
@param msg message to be displayed
@param type title of the message
*/
public final void showMessage(String msg,String type)
{
     // must check applet for message handler set : if one, call - and if success, then display
     if(mainFrame.applet.messageHandler == null)
     {
          // With no handler the dialog is shown at once; this method never offers mailing, so the
          // Mail button is hidden.
          messageArea.setText(msg);
          messageArea.setCaretPosition(0);
          mailButton.setVisible(false);
          setTitle(type);
          setVisible(true);
     }
     else // call GUI hook
          if(mainFrame.applet.messageHandler.showMessage(msg, type, false, 3, null)) 
          {
               // Reached only when the handler returned true; a false return leaves the dialog as
               // it was.
               messageArea.setText(msg);
               messageArea.setCaretPosition(0);
               mailButton.setVisible(false);
               setTitle(type);
               setVisible(true);
          }
          // otherwise we quit
}
/**
 * Places the dialog relative to the given component, then passes only the message, title and type
 * on, with details set to false and no throwable.
 */
public final void showMessageAt(String message,
          String title,
          boolean feedback,
          int OUT_MESSAGETYPE,
          Throwable t,
          Component location) {
     setLocationRelativeTo(location);
     showMessageDetailed(message,title,false,OUT_MESSAGETYPE,null);
}
    public final void showMessageDetailed( String msg,String type,boolean details,int ifType, Throwable t)
    { 
     // After exit is requested, nothing is shown and the handler is not called.
     if(mainFrame.exitRequested) 
     {
        return;
     }
     
     // must check applet for message handler set : if one, call - and if success, then display
     if(mainFrame.applet.messageHandler == null)
     {
          messageArea.setText(msg);
          messageArea.setCaretPosition(0);
          // The details flag alone controls whether the user can mail the error log from this
          // dialog.
          mailButton.setVisible(details);
          setTitle(type);
          setVisible(true);
     }
     else // call GUI hook
          if(mainFrame.applet.messageHandler.showMessage(msg, type, details, ifType, t)) 
          {
               messageArea.setText(msg);
               messageArea.setCaretPosition(0);
               mailButton.setVisible(details);
               setTitle(type);
               setVisible(true);
          }
          // otherwise we quit
    }
     public void actionPerformed(ActionEvent e)
     {
          // Close hides the dialog first, then checks the exit flags, so an exit requested
          // elsewhere still ends the application once the message is dismissed.
          if(e.getActionCommand().equals("MODEACTIONCLOSEMESSAGEFRAME")) 
          {
               setVisible(false);
               if(forceExit || mainFrame.exitRequested)
               {
                   logger.warning("Call application Terminate due to forceexit");
                   mainFrame.applet.terminate2(); 
              }
          } else if(e.getActionCommand().equals("MODEACTIONMESSAGEMAIL")) 
          {
               setVisible(false);
               // This mails the accumulated error log, then resets it to empty so the next mail
               // does not resend it.
               mainFrame.applet.sendMail("info@mail.example",TextsManager.getString("common.mailtitle")+" ("+ChartDefaults.appName+")",WorkspaceSync.errorLog);
               WorkspaceSync.errorLog = new String();
          }
     }
    public void windowActivated(WindowEvent event) {}
    public void windowClosed(WindowEvent event) {}
    public void windowDeactivated(WindowEvent event) {}
    public void windowOpened(WindowEvent event) {}

    /**
     * Closing from the window frame applies the same exit check as the Close button.
     */
    public void windowClosing(WindowEvent event) {
        if(forceExit || mainFrame.exitRequested) {
            logger.warning("Force exit from Message frame");
            mainFrame.applet.terminate2();
        }
    }

    public void windowDeiconified(WindowEvent event) {}
    public void windowIconified(WindowEvent event) {}
    private JTextArea   messageArea;
    private JButton     mailButton;
    private static final Logger logger =
            Logger.getLogger(MessageDialog.class.getName());
    /**
     * When set, any close of this dialog terminates the application, whatever the controller's
     * exit flag says.
     */
    public boolean      forceExit;
}
