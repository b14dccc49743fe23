/*
 * Loads XACML policies read-only from a Yadda archive. load() finds the root object at
 * sourceYarPath and hands it to harvestPolicies, which parses the configured part of each object
 * as a policy or policy set and then recurses into the object's children down to maximumDepth.
 * Each adapter is bound to the injected PDP and collected into a list. policyFileNamesByID holds
 * the policy IDs seen during one load so that duplicates can be rejected. The facade, source path
 * and PDP are set through setters before load() runs, and save() and update() always throw.
 */
package an.xacml.adapter.file;

import an.config.ConfigElement;
import an.xacml.IPDPInjectable;
import an.xacml.PolicySyntaxException;
import an.xacml.XACMLElement;
import an.xacml.adapter.DataAdapter;
import an.xacml.adapter.DataAdapterException;
import an.xacml.engine.DataStore;
import an.xacml.engine.PDP;
import an.xacml.policy.AbstractPolicy;
import an.xml.XMLGeneralException;
import an.xml.XMLParserWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

import pl.edu.sybeto.yadda.service2.ArchiveContentPartFacade;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.exception.ServiceException;
import pl.edu.sybeto.yadda.service3.ArchiveObject2Meta;
import pl.edu.sybeto.yadda.service3.ArchiveObjectFacade;
import pl.edu.sybeto.yadda.service3.archive.IArchiveFacade2;

public class YaddaArchiveDataStore implements DataStore, IPDPInjectable{

	public static final String XML_FILE_REGEXP_PATTERN = "^\\S+.xml$";
	public static final String DEFAULT_PART_NAME = "DATA";
	public static final int DEFAULT_MAX_DEPTH = 10;
	
	/**
	 * When null, every object with the part is parsed. Otherwise the whole parent relation name
	 * must match, because Pattern.matches anchors both ends.
	 */
	private String regexpPattern=null;
	/**
	 * Name of the content part read from each object and requested when fetching objects from the
	 * archive.
	 */
	private String partName = DEFAULT_PART_NAME;
	/**
	 * The root is depth 0. With the default of 10, objects down to depth 10 are parsed, but
	 * children of a depth-10 object are not fetched.
	 */
	private int maximumDepth = DEFAULT_MAX_DEPTH;
	private String sourceYarPath;
	private IArchiveFacade2 archiveFacade;
	private PDP pdp;
	
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	/**
	 * Maps each policy ID to the relation name it came from. It lives across the recursion of one
	 * load and is cleared at the start of each load and on shutdown.
	 */
	private Map<URI, String> policyFileNamesByID = new Hashtable<URI, String>();
	
	
	public YaddaArchiveDataStore(){
		super();
	}
	
	public YaddaArchiveDataStore(ConfigElement config) {
		this();
	}
	
	/**
	 * Depth-first walk that adds a parsed adapter to policies for each matching object. Per-object
	 * parse failures are logged and skipped, but a duplicate policy ID aborts the whole walk.
	 */
	protected void harvestPolicies(ArchiveObjectFacade currentObjFacade,
			Collection<DataAdapter> policies,
			String defaultSchema,int depth,PDP currentPDP) throws IOException,ServiceException, DataAdapterException {
		
		// A null facade ends this branch quietly.
		if(currentObjFacade==null) return;
		
		ArchiveContentPartFacade currentPart = currentObjFacade.getPart(partName);
		// An object without the part is not parsed, but its children are still visited below.
		if(currentPart!=null){
		
			if(regexpPattern!=null&&!Pattern.matches(regexpPattern,currentObjFacade.getParentRelationName())){
				logger.warn("document: "+currentPart.getId()+" will not be parsed: "+
						"relation name: ["+currentObjFacade.getParentRelationName()+"] doesn't match the pattern: " +
						"["+regexpPattern+"]");
			}else{
				logger.info("parsing document: "+currentPart.getId()+", parent relation name: "+currentObjFacade.getParentRelationName());
				InputStream inputStream = currentPart.getData();
				try {
					// Validated against the default policy schema resolved once in load().
					Element root = XMLParserWrapper.parse(inputStream,new String[]{defaultSchema});
					URI policyId = DataStoreHelper.getPolicyOrPolicySetId(root);
					// The ID is checked before any adapter is built, so the second file carrying
					// an ID already seen is the one reported.
					if (policyFileNamesByID.get(policyId) == null) {
						policyFileNamesByID.put(policyId, currentObjFacade.getParentRelationName());
					} else{
						throw new DataAdapterException("The policy loaded from '" + currentObjFacade.getParentRelationName() 
								+ "' with ID<" + policyId + "> already exists.");
					}
					// The new policy's owner is set to the PDP handed down from load(), so every
					// policy from one load shares the same PDP.
					DataAdapter da = XACMLParser.createPolicyDataAdapterFromXMLElement(root);
					((AbstractPolicy)da.getEngineElement()).setOwnerPDP(currentPDP);
					policies.add(da);
					if (logger.isDebugEnabled()){
						try {
							XACMLElement engineElem=da.getEngineElement();
							// Rebuilds an adapter from the engine element through its XACMLElement
							// constructor, so the dump shows the regenerated XML rather than the
							// raw input. Any failure here only logs at debug level.
							Constructor<?> cons = da.getClass().getConstructor(new Class[]{XACMLElement.class});
							DataAdapter daGenFromEngineElem = (DataAdapter)cons.newInstance(new Object[]{engineElem});
							logger.debug("Dump policy loaded from '" + currentObjFacade.getParentRelationName() + "': " + 
									XMLParserWrapper.getNodeXMLText((Element)daGenFromEngineElem.getDataStoreObject()));
						} catch (Exception debugEx) {
							logger.debug("Dump policy failed due to: ", debugEx);
						}
					}
				} catch (Exception e) {
					// Invalid XML or policy syntax gives a warning and the file is skipped. A
					// duplicate-ID exception is rethrown, and anything else is logged as an error
					// and skipped.
					if (e instanceof XMLGeneralException || e instanceof PolicySyntaxException) {
						logger.warn("Could not load file '" + currentObjFacade.getParentRelationName() 
								+ "' since it is not a valid policy file.", e);
					} else if(e instanceof DataAdapterException){
						throw (DataAdapterException)e;
					}
					else {
						logger.error("Error occurred when parsing policy file : " + currentObjFacade.getParentRelationName(), e);
					}
				} finally {
					// The stream is closed in every outcome, including the rethrown duplicate
					// case.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							logger.error("Error ocurred when closing input stream for archive file: " + currentObjFacade.getParentRelationName());
						}
					}
				}
			}
		}
		
		// Example with maximumDepth 2: the root (0) and its children (1) recurse, the
		// grandchildren (2) are parsed, and then this warning fires.
		if(depth<maximumDepth){
			if(currentObjFacade.getChildren()!=null){
			Set<String> keys = currentObjFacade.getChildren().keySet();
				Iterator<String> keysIt=keys.iterator();
				while(keysIt.hasNext()){
						String currentChildKey = keysIt.next();	
						// Relation keys that map to a null list are skipped.
						if(currentObjFacade.getChildren().get(currentChildKey)!=null){
							Iterator<YaddaObjectID> subJespIDIterator = currentObjFacade.getChildren().get(currentChildKey).iterator();
							while(subJespIDIterator.hasNext()){
								try {
									YaddaObjectID childSubId = subJespIDIterator.next();
									ArchiveObjectFacade childObjFacade = archiveFacade.getObject(childSubId,new String[]{partName},true);
									// every child lies one level below the current object
									harvestPolicies(childObjFacade, policies,defaultSchema,depth + 1,currentPDP);
								} catch (ServiceException e) {
									// A child that cannot be fetched is logged, and its siblings
									// are still processed.
									logger.error("couldn't read document "+currentChildKey,e);
								}
							}
						}
				}
			}else{
				logger.warn("no no children found for parent relation name:"+currentObjFacade.getParentRelationName()+" ,part name: "+partName+" ,archive id: "+archiveFacade.getArchiveId());
			}
		}else{
			logger.warn("maximum depth of "+maximumDepth+" has bean reached, interrupting processing this path...");
		}
	}
	
	@Override
	public DataAdapter[] load() throws DataAdapterException {
		try {
			// Clearing here stops IDs from a previous load being reported as duplicates on reload.
			this.policyFileNamesByID.clear();

			List<DataAdapter> adapters = new ArrayList<DataAdapter>();
			logger.info("loading policies using archive instance: "+archiveFacade.getArchiveId()+" and path: "+sourceYarPath);
			// If no unique object is found, the path is reported and an empty array is returned
			// rather than failing.
			ArchiveObject2Meta parentMeta = archiveFacade.queryUniqueObject(sourceYarPath,true);
			if(parentMeta!=null){
				ArchiveObjectFacade archObjFacade = archiveFacade.getObject(parentMeta.getId(), new String[]{partName},true);
				String defaultSchema = XMLParserWrapper.verifySchemaFile(XACMLParser.getPolicyDefaultSchema());
				// A collection is forced before and after harvesting, so the used-heap difference
				// roughly reflects the loaded policies. Integer division truncates, so 1999 ms
				// logs as 1 second.
				System.gc();
				long memBegin =
					Runtime.getRuntime().totalMemory() -
					Runtime.getRuntime().freeMemory();
				long begin = System.currentTimeMillis();
				harvestPolicies(archObjFacade, adapters,defaultSchema,0,pdp);
				long end = System.currentTimeMillis();
				System.gc();
				long memEnd =
					Runtime.getRuntime().totalMemory() -
					Runtime.getRuntime().freeMemory();
				logger.info( adapters.size() + " policies loaded. "+"Time elapsed " + (end - begin)/1000 + " second. "+
						"Memory used "+(memEnd-memBegin)/1024/1024+" MB.");
				return adapters.toArray(new DataAdapter[adapters.size()]);
			}else{
				logger.error("no parent meta entry for archive path:"+sourceYarPath+" ,archive id: "+archiveFacade.getArchiveId());
				return new DataAdapter[]{};
			}
		}catch (DataAdapterException daEx) {
			throw daEx;
		} catch (Exception ex) {
			throw new DataAdapterException("Exception occured when loading policies", ex);
		}
	}
	
	@Override
	public void save() throws DataAdapterException {
		// The archive is read-only for this store.
		throw new DataAdapterException("saving policies is unsupported in " + this.getClass().getCanonicalName());
	}
	
	@Override
	public void update(DataAdapter[] toBeUpdated, DataAdapter[] toBeDeleted) throws DataAdapterException {
		throw new DataAdapterException("updating policies is unsupported in " 
				+ this.getClass().getCanonicalName());
	}

	@Override
	public void shutdown() {
		// Only the ID map is reset. The configured facade, path and PDP stay as they are.
		this.policyFileNamesByID.clear();
	}

	public void setRegexpPattern(String regexpPattern) {
		this.regexpPattern = regexpPattern;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public void setMaximumDepth(int maximumDepth) {
		this.maximumDepth = maximumDepth;
	}
	
	public void setArchiveFacade(IArchiveFacade2 archiveFacade) {
		this.archiveFacade = archiveFacade;
	}

	public void setSourceYarPath(String sourceYarPath) {
		this.sourceYarPath = sourceYarPath;
	}
	
	public static final String ATTR_POLICY_PATH="path";
	static final String ATTR_FILENAME_PATTERN="pattern";

	/**
	 * The PDP is read when load() runs and set as owner of every policy that load() produces.
	 */
	@Override
	public void setPdp(PDP pdp) {
		this.pdp = pdp;
	}


}
