package app.ui;

import General.StartApplet;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class LinkLabel extends JLabel implements MouseListener
{
    private StartApplet applet;
    private int pageIndex;
    private String url;

    /**
     * Creates a label that opens the given URL in a new window.
     *
     * @param text label text
     * @param applet applet being run
     * @param url URL page to bind to the label
     */    
    public LinkLabel(String text, StartApplet applet, String url)
    {
        super ();
        this.applet = applet;
        this.pageIndex = -1;
        this.url = url;
        
        // The text is wrapped in HTML so the label renders underlined like a link.
        setText("<html><u>" + text + "</u></html>");        
        setHorizontalAlignment(SwingConstants.CENTER);
        addMouseListener (this);
        setCursor (ChartController.handCursor);
    }    

    /**
     * Creates a label that opens the help page with the given index.
     *
     * @param text label text
     * @param applet applet being run
     * @param pageIndex index of the help page to open
     */    
    public LinkLabel(String text, StartApplet applet, int pageIndex)
    {
        super ();
        this.applet = applet;
        this.pageIndex = pageIndex;
        this.url = null;
        
        setText("<html><u>" + text + "</u></html>");        
        setHorizontalAlignment(SwingConstants.CENTER);
        addMouseListener (this);
        setCursor (ChartController.handCursor);
    }    
    
    /**
     * {@inheritDoc}
     */     
    public void mouseClicked(MouseEvent e)
    {        
    }

    /**
     * {@inheritDoc}
     */         
    public void mouseReleased(MouseEvent e)
    {
    }

    /**
     * {@inheritDoc}
     */         
    public void mouseEntered(MouseEvent e)
    {
    }

    /**
     * {@inheritDoc}
     */         
    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * {@inheritDoc}
     */         
    public void mousePressed(MouseEvent e)
    {
        // Only the left button acts, and it acts on press rather than click.
        if (!SwingUtilities.isLeftMouseButton (e)) {
             return;
        }
        
        // Each constructor leaves the other target unset, url null or pageIndex -1. A URL opens in
        // a new window; otherwise the help page opens.
        if (url!=null) {
            applet.openUrl( url, "_blank");
        }
        else {
            applet.openHelpLink(pageIndex);
        }        
    }
}
