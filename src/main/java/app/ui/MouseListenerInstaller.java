/*
 * Keeps one mouse listener, or one motion listener when useMotion is set, on a container and every
 * descendant. It also registers itself as container listener on each container, so children added
 * later get the listener too. setListener swaps the listener and walks the tree again from the
 * root container.
 */
package app.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public final class MouseListenerInstaller implements ContainerListener
{
	private Object listener;
    private boolean useMotion;
    private Container container;

    public MouseListenerInstaller(Container container, boolean useMotion)
    {
        this.container = container;
        this.useMotion = useMotion;
    }

    public final void setListener(Object l)
    {
        listener = l;
        installListener(container);
    }

    public final void componentAdded(ContainerEvent e)
    {
        installListener(e.getChild());
    }

    public final void componentRemoved(ContainerEvent containerevent)
    {}

    private void installListener(Component c)
    {
        // Components whose class name contains TitlePane get no listener; instead the listener is
        // removed from each of their ancestors, and their children are not visited.
        if(c.getClass().getName().indexOf("TitlePane") != -1)
        {
            while(c.getParent() != null && c.getParent() != c) 
            {
                c = c.getParent(); 
                if(useMotion)
                	c.removeMouseMotionListener((MouseMotionListener)listener);
                else
                	c.removeMouseListener((MouseListener)listener);
            }
            return;
        }
        if(useMotion)
        {
            // Removing before adding keeps a single registration when a component is visited
            // again, for example by a second setListener call.
            c.removeMouseMotionListener((MouseMotionListener)listener);
            c.addMouseMotionListener((MouseMotionListener)listener);
        } else
        {
            c.removeMouseListener((MouseListener)listener);
            c.addMouseListener((MouseListener)listener);
        }
        if(c instanceof Container)
        {
            Container container = (Container)c;
            container.removeContainerListener(this);
            container.addContainerListener(this);
            for(int i = 0; i < container.getComponentCount(); i++)
            	installListener(container.getComponent(i));

        }
    }
}
