/*
 * Swing file-chooser filter that always shows directories, so the user can browse into them. It
 * shows only files whose extension after the last dot is wav, aiff, aif or au, in any letter case.
 */
package app.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

final class AudioFileFilter extends FileFilter {
	private AudioFileFilter(SoundSettingsDialog owner) {
	}

	@Override
	public final boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		final String name = file.getName();
		final int dot = name.lastIndexOf('.');
		// A dot at position 0, as in ".wav", or as the last character gives no extension, so such
		// files are rejected.
		final String ext = (dot <= 0 || dot >= (name.length() - 1)) ? null : name
			.substring(dot + 1).toLowerCase();
		if (ext != null) {
			if (ext.equals("wav") || ext.equals("aiff") || ext.equals("aif")
				|| ext.equals("au")) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public final String getDescription() {
		return ".aif(f), .au, .wav";
	}

	AudioFileFilter(SoundSettingsDialog owner, EmptyHolder dummy) {
		this(owner);
	}
}
