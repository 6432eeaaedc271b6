/*
 * Listens for typed keys on a search panel; when the typed character is Enter ('\n'), the panel's
 * search button listener runs searchIfNotEmpty with 38 and true, and other keys are ignored.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class EnterKeyListener extends KeyAdapter implements KeyListener {
 private final SearchPanel owner;
 
 private EnterKeyListener(SearchPanel panel) {
  owner = panel;
 }
 
 EnterKeyListener(SearchPanel panel, AccessMarker marker) {
  this(panel);
 }

 public final void keyTyped(KeyEvent event) {
  if (event.getKeyChar() == '\n') {
   SearchPanel panel;
   ToolbarButton selector;
   (selector = (panel = owner).searchButton).listener.searchIfNotEmpty(38, true);
  }
 }
}
