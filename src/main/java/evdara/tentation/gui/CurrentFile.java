/*
 * Holds one optional file, null when unset, and derives its parent directory from it on request.
 */
package evdara.tentation.gui;

import java.io.File;

public class CurrentFile {
	private File file = null;
	
	public File file() {
		return file;
	}
	
	public File dir() {
		// An unset file gives null here; getParentFile also returns null for a name without a
		// parent.
		if(file == null) return null;
		return file.getParentFile();
	}
	
	public boolean isSet() {
		return file != null;
	}
	
	public void set(File f) {
		file = f;
	}

	public void set(String f) {
		file = new File(f);
	}

	public void reset() {
		file = null;
	}
}
