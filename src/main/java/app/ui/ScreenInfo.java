/*
 * Captures the screen setup on construction: the default configuration of every screen device in a
 * list, plus the default toolkit's screen size. It then passes itself to a HandlerRegistry.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ScreenInfo {
	public static List getScreenConfigurations() {
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] devices = ge.getScreenDevices();
    List list = new ArrayList();
		for (int i = 0; i < devices.length; i++) {
      list.add(devices[i].getDefaultConfiguration());
		}
    // Wrapped so callers cannot add to or remove from the list.
    return Collections.unmodifiableList(list);
	}

  public Rectangle bounds;
  public List configurations;
  public Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  private HandlerRegistry watcher;

  public ScreenInfo() {
    configurations = getScreenConfigurations();
    watcher = new HandlerRegistry(this);
  }
}
