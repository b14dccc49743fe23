/*
 * Checks that YaddaArchiveDataStore loads policies from a folder-backed archive. write() puts
 * files under a temporary folder, and store() points a store at one subfolder with the XML file
 * pattern, a depth of 2 and a PDP. The test collects the ids of what loads, and checks that each
 * loaded policy is owned by the given PDP.
 */
package an.xacml.adapter.file;

import static org.junit.Assert.*;

import an.xacml.adapter.DataAdapter;
import an.xacml.adapter.DataAdapterException;
import an.xacml.engine.PDP;
import an.xacml.policy.AbstractPolicy;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import pl.edu.sybeto.yadda.service3.archive.FolderArchiveFacade;

public class YaddaArchiveDataStoreTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	void write(String path, String xml) throws Exception {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
	}

	YaddaArchiveDataStore store(String path, PDP pdp) {
		YaddaArchiveDataStore store = new YaddaArchiveDataStore();
		store.setArchiveFacade(new FolderArchiveFacade(folder.getRoot()));
		store.setSourceYarPath(path);
		store.setRegexpPattern(YaddaArchiveDataStore.XML_FILE_REGEXP_PATTERN);
		store.setMaximumDepth(2);
		store.setPdp(pdp);
		return store;
	}

	@Test
	public void loadsPoliciesFromArchive() throws Exception {
		// Only a.xml and s/b.xml are expected to load: notes.txt fails the pattern, rule.xml holds
		// a Rule, broken.xml is not well formed, and s/t/c.xml lies past the depth limit.
		write("p/a.xml", "<Policy PolicyId='urn:a'/>");
		write("p/notes.txt", "<Policy PolicyId='urn:t'/>");
		write("p/rule.xml", "<Rule RuleId='urn:r'/>");
		write("p/broken.xml", "<Policy");
		write("p/s/b.xml", "<PolicySet PolicySetId='urn:b'/>");
		write("p/s/t/c.xml", "<Policy PolicyId='urn:c'/>");
		// Both files use the id urn:d, and load is expected to throw on that clash.
		write("dup/x.xml", "<Policy PolicyId='urn:d'/>");
		write("dup/y.xml", "<PolicySet PolicySetId='urn:d'/>");
		PDP pdp = new PDP();
		Set<String> ids = new HashSet<String>();
		for (DataAdapter adapter : store("p", pdp).load()) {
			assertSame(pdp, ((AbstractPolicy) adapter.getEngineElement()).getOwnerPDP());
			ids.add(DataStoreHelper.getPolicyOrPolicySetId((Element) adapter.getDataStoreObject()).toString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("urn:a", "urn:b")), ids);
		// A missing source path yields an empty array, not an error.
		assertEquals(0, store("missing", pdp).load().length);
		YaddaArchiveDataStore dup = store("dup", pdp);
		assertThrows(DataAdapterException.class, dup::load);
		// save and update are expected to throw as well.
		assertThrows(DataAdapterException.class, dup::save);
		assertThrows(DataAdapterException.class, () -> dup.update(null, null));
	}
}
