/* Stand-in for the archive's ArchiveContentPartFacade: a part of an archive object, here the content of a file. */
package pl.edu.sybeto.yadda.service2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A content part of an archive object.
 */
public class ArchiveContentPartFacade {

	private final String id;
	private final File file;

	public ArchiveContentPartFacade(String id, File file) {
		this.id = id;
		this.file = file;
	}

	public String getId() {
		return id;
	}

	/**
	 * @return a new stream of the part's content; the caller closes it
	 */
	public InputStream getData() throws IOException {
		return new FileInputStream(file);
	}
}
