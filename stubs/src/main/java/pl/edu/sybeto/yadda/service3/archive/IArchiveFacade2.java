/* Stand-in for the archive service's IArchiveFacade2: finds and fetches archive objects. */
package pl.edu.sybeto.yadda.service3.archive;

import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service3.ArchiveObject2Meta;
import pl.edu.sybeto.yadda.service3.ArchiveObjectFacade;

/**
 * The archive service.
 */
public interface IArchiveFacade2 {

	String getArchiveId();

	/**
	 * @param latest whether the latest version is wanted
	 * @return the object at the path, or null when there is none
	 */
	ArchiveObject2Meta queryUniqueObject(String path, boolean latest) throws ServiceException;

	/**
	 * @param parts names of the parts to fetch
	 * @param latest whether the latest version is wanted
	 */
	ArchiveObjectFacade getObject(YaddaObjectID id, String[] parts, boolean latest) throws ServiceException;
}
