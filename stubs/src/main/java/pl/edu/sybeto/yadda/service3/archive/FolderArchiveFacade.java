/*
 * Stand-in for the archive service: serves a folder on disk. A file is an object whose DATA part is
 * its content; a folder is an object whose children are its entries, each under its own name as
 * relation name. An object's id is its path in the folder.
 */
package pl.edu.sybeto.yadda.service3.archive;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import pl.edu.sybeto.yadda.service2.ArchiveContentPartFacade;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service3.ArchiveObject2Meta;
import pl.edu.sybeto.yadda.service3.ArchiveObjectFacade;

/**
 * An archive of the files in a folder. A folder holds one version of each object, so the latest
 * flags change nothing.
 */
public class FolderArchiveFacade implements IArchiveFacade2 {

	public static final String DATA_PART = "DATA";

	private final File root;

	public FolderArchiveFacade(File root) {
		this.root = root;
	}

	@Override
	public String getArchiveId() {
		return root.getPath();
	}

	@Override
	public ArchiveObject2Meta queryUniqueObject(String path, boolean latest) {
		return new File(root, path).exists() ? new ArchiveObject2Meta(new YaddaObjectID(path)) : null;
	}

	@Override
	public ArchiveObjectFacade getObject(YaddaObjectID id, String[] parts, boolean latest) throws ServiceException {
		File file = new File(root, id.getId());
		if (!file.exists()) {
			throw new ServiceException("no object " + id.getId() + " in archive " + root);
		}
		Map<String, ArchiveContentPartFacade> contentParts = new HashMap<String, ArchiveContentPartFacade>();
		Map<String, Collection<YaddaObjectID>> children = null;
		if (file.isDirectory()) {
			children = new TreeMap<String, Collection<YaddaObjectID>>();
			for (String name : file.list()) {
				children.put(name, Collections.singletonList(new YaddaObjectID(id.getId() + "/" + name)));
			}
		} else {
			for (String part : parts) {
				if (DATA_PART.equals(part)) {
					contentParts.put(part, new ArchiveContentPartFacade(id.getId() + "#" + part, file));
				}
			}
		}
		return new ArchiveObjectFacade(file.getName(), contentParts, children);
	}
}
