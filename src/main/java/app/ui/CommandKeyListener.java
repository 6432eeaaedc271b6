/*
 * Collects typed characters into a buffer and, on Enter, treats the buffer as one console command.
 * Index commands set an ErrorLog level, "scroll" flips the owner's updatesPending flag and
 * "template" turns on template mode in the owner's settings. The buffer is cleared after every
 * Enter, whether or not a command matched.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.logging.Level;

final class CommandKeyListener extends KeyAdapter implements KeyListener {
	private StringBuffer typed = new StringBuffer();
	private final ConsoleDialog owner;

	private CommandKeyListener(ConsoleDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void keyTyped(KeyEvent ke) {
		if (ke.getKeyChar() == '\n') {
			final String cmd = typed.toString();
			// This check sits outside the else-if chain below; a command starting with "url"
			// raises WorkspaceSync's logger to FINER.
			if (cmd.startsWith("url")) {
				if (ConsoleDialog.getLog().isLoggable(Level.INFO)) {
					ConsoleDialog.getLog().log(Level.INFO, "url");
				}
				WorkspaceSync.logger.setLevel(Level.FINER);
			}
			if (cmd.equals("@dm1n")) {
				if (ConsoleDialog.getLog().isLoggable(Level.INFO)) {
					ConsoleDialog.getLog().log(Level.INFO, "@dm1n");
				}
			} else if (cmd.startsWith("d%bug")) {
				applyIndexCommand(cmd, "d%bug");
			} else if (cmd.startsWith("scroll")) {
				owner.updatesPending = !owner.updatesPending;
				if (ConsoleDialog.getLog().isLoggable(Level.INFO)) {
					ConsoleDialog.getLog().log(Level.INFO, "scroll");
				}
			} else if (cmd.startsWith("order")) {
				applyIndexCommand(cmd, "order");
			} else if (cmd.startsWith("template")) {
				owner.settings.templateMode = true;
				if (ConsoleDialog.getLog().isLoggable(Level.INFO)) {
					ConsoleDialog.getLog().log(Level.INFO, "template");
				}
			}
			typed.setLength(0);
		} else {
			// Other characters are appended unchanged, so the command is exactly the characters
			// typed since the last Enter.
			typed.append(ke.getKeyChar());
		}
	}

	private void applyIndexCommand(final String command, final String prefix) {
		try {
			// The digits after the prefix select an entry of ErrorLog.LEVELS; for example "order2"
			// parses 2 and applies LEVELS[2] if the array has at least three entries. An
			// out-of-range index is ignored without a message. Text such as "orderx" throws
			// NumberFormatException, which is logged once as a warning and once at FINE with the
			// stack trace.
			int index = Integer.parseInt(command.substring(prefix.length()));
			if (index >= 0 && index < ErrorLog.LEVELS.length) {
				ErrorLog.setLogLevel(ErrorLog.LEVELS[index]);
				if (ConsoleDialog.getLog().isLoggable(Level.INFO)) {
					ConsoleDialog.getLog().log(Level.INFO, prefix + index);
				}
			}
		} catch (NumberFormatException nfe) {
			final String msg = nfe.getMessage();
			ConsoleDialog.getLog().warning(msg);
			ConsoleDialog.getLog().log(Level.FINE, msg, nfe);
		}
	}

	CommandKeyListener(ConsoleDialog owner, ScrollToBottomTask stub) {
		this(owner);
	}
}
