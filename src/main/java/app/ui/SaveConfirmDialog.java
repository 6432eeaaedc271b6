/*
 * Asks whether to save before the session ends, using a read-only scrolling message with yes and
 * no buttons. show() defers to the applet's message handler when there is one and opens the dialog
 * only if there is none or the handler returns true. Yes hides the dialog and hands off to
 * setSaveAndExit(true). No, or closing the window, sets cancelSave and ends the session without
 * saving.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class SaveConfirmDialog extends ManagedDialog implements ActionListener, WindowListener {
    
    private JTextArea messageArea;

    public SaveConfirmDialog(ChartController mainFrame) {
        
        super(mainFrame, mainFrame.frame, false, true);
        this.mainFrame = mainFrame;
		
		setResizable(false);
		getContentPane().setLayout(new BorderLayout());
		
		messageArea = new JTextArea("", 8, 40);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		JScrollPane jsp = new JScrollPane(messageArea);
		messageArea.setEditable(false);
		// This width of 50 columns replaces the 40 given to the constructor.
		messageArea.setColumns(50);
		
		JButton saveAndExitButton = new ImageButton(TextsManager.getString("common.yestitle"), this.mainFrame);
		saveAndExitButton.setActionCommand("MODEACTIONSAVE");
		saveAndExitButton.addActionListener(this);
		
		JButton exitButton = new ImageButton(TextsManager.getString("common.notitle"), this.mainFrame);
		exitButton.setActionCommand("MODEACTIONNOSAVE");
		exitButton.addActionListener(this);
		
		JPanel p = new JPanel();
		p.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		p.add(saveAndExitButton);
		p.add(exitButton);
		
		getContentPane().add("Center", jsp);
		getContentPane().add("South", p);
		
		validate();
		addWindowListener(this);
		
    }
    
    public final void show(String text, String title, int level, Throwable t) {
        
        // The handler receives the text and title but fixed values in place of level and
        // throwable; without a handler the dialog always opens.
        if (mainFrame.applet.messageHandler == null || mainFrame.applet.messageHandler.showMessage(text, title, false, 2, null)) {
            messageArea.setText(text);
            messageArea.setCaretPosition(0);
            setTitle(title);
            setVisible(true);
        }
        
    }

    public final void actionPerformed(ActionEvent e) {
        
        // The commands must match those set on the buttons in the constructor.
        if (e.getActionCommand().equals("MODEACTIONSAVE")) {
            setVisible(false);
			mainFrame.setSaveAndExit(true);
        } else 
            if (e.getActionCommand().equals("MODEACTIONNOSAVE")) {
            setVisible(false);
			mainFrame.cancelSave = true;
			mainFrame.applet.endSession();
        }
    }

	public final void windowActivated(WindowEvent e) {
		
	}

	public final void windowClosed(WindowEvent e) {
		
	}

	public final void windowDeactivated(WindowEvent e) {
		
	}

	public final void windowOpened(WindowEvent e) {
		
	}

	/**
	 * Closing the window counts as declining to save, like the no button, except that the dialog
	 * is not hidden first.
	 */
	public final void windowClosing(WindowEvent e) {
		
		mainFrame.cancelSave = true;
		mainFrame.applet.endSession();
		
	}

	public final void windowDeiconified(WindowEvent e) {
		
	}

	public final void windowIconified(WindowEvent e) {
		
	}

}
