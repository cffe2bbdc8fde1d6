/*
 * Accepts a file only when File.list returns non-null, meaning a listable directory.
 */
package sollara;

import java.io.File;
import java.io.FileFilter;

final class DirectoryFilter implements FileFilter {

	public final boolean accept(File file) {
		if (file.list() != null)
			return true;
		else
			return false;
	}

}
