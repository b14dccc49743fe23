package pl.edu.sybeto.yadda.service2.editor.recorddb;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.DataIntegrityViolationException;

import pl.edu.sybeto.yadda.service2.CatalogObject;
import pl.edu.sybeto.yadda.service2.CatalogObjectMeta;
import pl.edu.sybeto.yadda.service2.CatalogObjectPart;
import pl.edu.sybeto.yadda.service2.YaddaObjectID;
import pl.edu.sybeto.yadda.service2.YaddaObjectMeta.STATUS;
import pl.edu.sybeto.yadda.service2.catalog.model.PartType;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.dao.CatalogDAO;
import pl.edu.sybeto.yadda.service2.catalog.recorddb.dao.DbObjectMeta;
import pl.edu.sybeto.yadda.service2.editor.AlreadyExistsException;
import pl.edu.sybeto.yadda.service2.editor.DeleteOperation;
import pl.edu.sybeto.yadda.service2.editor.EditorOperation;
import pl.edu.sybeto.yadda.service2.editor.MergeOperation;
import pl.edu.sybeto.yadda.service2.editor.ObjectNotFoundException;
import pl.edu.sybeto.yadda.service2.editor.SaveOperation;
import pl.edu.sybeto.yadda.service2.editor.StoreOperation;
import pl.edu.sybeto.yadda.service2.editor.TagOperation;
import pl.edu.sybeto.yadda.service2.editor.VersionNotFoundException;
import pl.edu.sybeto.yadda.tools.id.UUIDGenerator;

/**
 * Backend executing editor operations on the current and history catalog DAOs.
 * 
 */
class RecorddbEditorBackend implements IRecorddbEditorBackend{

	private static final Logger log = LoggerFactory.getLogger(RecorddbEditorBackend.class);
	private static final String START_VERSION = "1";
	private static final String ID_PREFIX = RecorddbEditor.class.getSimpleName() + ".branch.";
	private static final UUIDGenerator ID_GEN = new UUIDGenerator();

	private CatalogDAO curdao;
	private CatalogDAO histdao;
	
	@Override
	public void setCurrentDAO(CatalogDAO dao) {
		this.curdao = dao;
	}
	
	@Override
	public void setHistoryDAO(CatalogDAO dao) {
		this.histdao = dao;
	}

	private String transientTagPrefix = "~";
	
	public void setTransientTagPrefix(String prefix) {
		this.transientTagPrefix = prefix;
	}
	
	public String getTransientTagPrefix() {
		return transientTagPrefix;
	}

	/**
	 * run an editor operation by dispatching it to the matching method
	 * 
	 * <p><strong>note:</strong> Parameters passed to this method are normally used as is without any defensive copying.</p>
	 * 
	 * @param op operation to run
	 * @return metadata of the resulting object
	 */
	@Override
	public CatalogObjectMeta execute(EditorOperation op) throws VersionNotFoundException, AlreadyExistsException, ObjectNotFoundException {
		if(op instanceof SaveOperation) {
			@SuppressWarnings("unchecked")
			SaveOperation<String> sop = (SaveOperation<String>)op;
			return save(sop.getObject(), sop.getTypesToDrop(), sop.isPreservingTags());
		} else if(op instanceof DeleteOperation) {
			return delete(((DeleteOperation)op).getObject());
		} else if(op instanceof MergeOperation) {
			@SuppressWarnings("unchecked")
			MergeOperation<String> mop = (MergeOperation<String>)op;
			return merge(mop.getOldObject(), mop.getNewObject());
		} else if(op instanceof StoreOperation) {
			return store(((StoreOperation)op).getMeta());
		} else if(op instanceof TagOperation) {
			TagOperation top = (TagOperation)op;
			return tag(top.getObject(), top.getTagsToAdd(), top.getTagsToRemove());
		}
		throw new UnsupportedOperationException("Unsupported editor operation: " + op.getOperation());
	}

	/**
	 * run a single batch of operations
	 * 
	 * <p><strong>note:</strong> Parameters passed to this method are normally used as is without any defensive copying.</p>
	 * 
	 * @param tid batch transaction ID
	 * @param ops actual operations
	 * @return metadata of the resulting objects
	 */
	@Override
	public CatalogObjectMeta[] batch(String tid, EditorOperation[] ops) throws VersionNotFoundException, AlreadyExistsException, ObjectNotFoundException {
		CatalogObjectMeta[] metas = new CatalogObjectMeta[ops.length];
		for(int i=0; i< ops.length; i++) {
			metas[i] = execute(ops[i]);
		}
		return metas;
	}

	/*
	 * wrapper methods 
	 */

	private CatalogObjectMeta tag(YaddaObjectID oid, String[] toAdd, String[] toRemove) throws VersionNotFoundException, ObjectNotFoundException {
		//get current
		DbObjectMeta cur;
		if(oid.getVersion()!=null){
			cur = curdao.findMeta(oid);
			if(cur==null){
				throw new VersionNotFoundException(oid);
			}
		}
		else{
			cur = curdao.findMeta(oid.getId());
		}
		//if exists save new object
		if(cur!=null){
			CatalogObject<String> co = new CatalogObject<String>(cur);
			HashSet<String> ts = co.getTags()!=null ? new HashSet<String>(Arrays.asList(co.getTags())) : new HashSet<String>();
			if(toAdd!=null){
				ts.addAll(Arrays.asList(toAdd));
			}
			if(toRemove!=null){
				ts.removeAll(Arrays.asList(toRemove));
			}
			co.setTags(ts.toArray(new String[ts.size()]));
			return save(co, new String[]{}, false);
		}
		else{
			throw new ObjectNotFoundException(oid.getId());
		}
	}
	/**
	 * save current object (create new branches / versions as necessary)
	 * 
	 * @param co object to save
	 * @return metadata of saved object
	 */
	private CatalogObjectMeta save(CatalogObject<String> co, String[] drop, boolean preserveTags) throws VersionNotFoundException {
		CatalogObjectMeta ret = null;
		co.setAlternativeId(null);
		co.setStatus(STATUS.READY);
		co.setTimestamp(null);
		co.setCreationTimestamp(null);
		YaddaObjectID oid = co.getId();
		DbObjectMeta cur;
		//get current
		if(oid.getVersion()!=null){
			cur = curdao.findMeta(oid);
			if(cur==null){
				throw new VersionNotFoundException(oid);
			}
		}
		else{
			cur = curdao.findMeta(oid.getId());
		}
		//are we saving a new object?
		if(cur==null){
			if(drop.length > 0) {
				log.warn("Dropping of parts requested, but no current object present in the catalog with id="+oid.getId());
			}
			oid.setBranch(newBranch());
			oid.setVersion(START_VERSION);
			//save
			if(co.getParts().size()==0) {
				log.warn("Saving a new object without any parts: " + oid);
			}
			ret = curdao.save(co);
		}
		else {
			if(preserveTags){
				Set<String> allTags = new HashSet<String>();
				for(String tag: cur.getTags()){
					allTags.add(tag);
				}
				for(String tag: co.getTags()){
					allTags.add(tag);
				}
				co.setTags(allTags.toArray(new String[allTags.size()]));
			}
			for(String type: drop) {
				if(!curdao.delete(cur, type)) {
					log.warn("Tried to drop a part of " + co.getId().getId() + " with type " + type + ", which does not exist.");
				}
			}
			// should we overwrite?
			if(onlyTransientChanges(cur, co, drop)) {
				// update this version
				co.setId(new YaddaObjectID(cur.getId()));
				YaddaObjectID caid = cur.getAlternativeId();
				if(caid!=null){
					co.setAlternativeId(new YaddaObjectID(caid));
				}
				co.setTimestamp(cur.getTimestamp());
			} else {
				if(isForeign(cur)) {
					//new branch
					oid.setBranch(newBranch());
					oid.setVersion(START_VERSION);
					co.setAlternativeId(cur.getId());
				}
				else {
					//new version
					oid = new YaddaObjectID(cur.getId());
					oid.setVersion(nextVersion(oid.getVersion()));
					co.setId(oid);
				}
			}
			try {
				ret = curdao.update(cur, co);
			} catch(DataIntegrityViolationException e) {
				log.error("Error updating " + cur.getId() + " to " + co.getId() + " at " + co.getTimestamp(), e);
				throw e;
			}
		}
		return ret;
	}

	/**
	 * check whether a modification is limited to transient parts (and tags)
	 */
	private boolean onlyTransientChanges(CatalogObjectMeta cur, CatalogObject<String> co, String[] drop) {
		HashSet<String> curTs = new HashSet<String>(Arrays.asList(cur.getTags()));
		for(Iterator<String> it = curTs.iterator(); it.hasNext(); ) {
			if(it.next().startsWith(this.transientTagPrefix)) it.remove();
		}
		HashSet<String> newTs = new HashSet<String>(Arrays.asList(co.getTags()));
		for(Iterator<String> it = newTs.iterator(); it.hasNext(); ) {
			if(it.next().startsWith(this.transientTagPrefix)) it.remove();
		}
		if(!(curTs.equals(newTs))) return false;
		for(CatalogObjectPart<String> pt: co.getParts()) {
			PartType t = curdao.knownType(pt.getType());
			if(!isTransient(t)) return false;
		}
		for(String tn: drop) {
			PartType t = curdao.knownType(tn);
			if(!isTransient(t)) return false;
		}
		return true;
	}

	private boolean isTransient(PartType t) {
		return t != null && t.isTransient();
	}

	/**
	 * delete current object
	 * @param oid object id
	 * @return metadata of updated object marked as deleted
	 */
	private CatalogObjectMeta delete(YaddaObjectID oid) {
		DbObjectMeta cur = null;
		//get current
		if(oid.getVersion() == null) {
			cur = curdao.findMeta(oid.getId());
		}
		else {
			cur = curdao.findMeta(oid);
		}
		//save new
		if(cur != null && !isDeleted(cur)) {
			CatalogObjectMeta updated = new CatalogObjectMeta(cur);
			oid = new YaddaObjectID(updated.getId());
			if(isForeign(updated)) {
				updated.setAlternativeId(updated.getId());
				oid.setVersion(START_VERSION);
				oid.setBranch(newBranch());
				updated.setId(oid);
			}
			else {
				updated.setAlternativeId(null);
				oid.setVersion(nextVersion(oid.getVersion()));
				updated.setId(oid);
			}
			updated.setStatus(STATUS.DELETED);
			updated.setTimestamp(null);
			curdao.deleteAllParts(cur);
			return curdao.update(cur, updated);
		}
		return null;
	}
	
	/**
	 * merge a object from another catalog
	 * @param oid id in our catalog (without a version for new objects)
	 * @param co object to save
	 * @return metadata of the object in our database
	 */
	private CatalogObjectMeta merge(YaddaObjectID oid, CatalogObject<String> co) throws VersionNotFoundException,
			AlreadyExistsException {
			CatalogObjectMeta ret = null;
			DbObjectMeta cur;
			//get current
			if(oid.getVersion() == null) {
				String id = oid.getId();
				cur = curdao.findMeta(id);
				if(cur != null) {
					throw new AlreadyExistsException(id);
				}
			}
			else {			
				cur = curdao.findMeta(oid);
				if(cur == null) {
					throw new VersionNotFoundException(oid);
				}
			}
			//merge
			removeTransientParts(co);
			co.setAlternativeId(null);
			co.setTimestamp(null);
			if(isDeleted(co)) {
				co.setStatus(STATUS.MERGED_DELETED);
			}
			else {
				co.setStatus(STATUS.MERGED);
			}
			if(cur != null) {
				co.setAlternativeId(cur.getId());
				curdao.deleteAllParts(cur);
				cur.setPartTypes(new String[] {});
				ret = curdao.update(cur, co);
			}
			else {
				ret = curdao.save(co);
			}
			return ret;
	}

	private void removeTransientParts(CatalogObject<String> co) {
		Set<CatalogObjectPart<String>> pts = co.getParts();
		for(Iterator<CatalogObjectPart<String>> it = pts.iterator(); it.hasNext(); ) {
			CatalogObjectPart<String> pt = it.next();
			PartType t = curdao.knownType(pt.getType());
			if(isTransient(t)) it.remove();
		}
	}
	
	/**
	 * store an object from historical catalog (if it isn't already there)
	 * @param com historical object
	 * @return metadata of the existent object, or null if it was not there
	 */
	private CatalogObjectMeta store(CatalogObjectMeta com) {
		if(histdao == null) {
			throw new UnsupportedOperationException("Store operation not supported by this editor; historyDAO not set.");
		}
		CatalogObjectMeta cur = null;
		//check current
		cur = histdao.findMeta(com.getId());
		//save new object
		if(cur == null) {
			histdao.save(com);
		}
		return cur;
	}
	
	/**
	 * check whether an object is foreign (merged)
	 * @param meta object metadata
	 * @return true if object is foreign, false otherwise
	 */
	private boolean isForeign(CatalogObjectMeta meta) {
		return meta.getStatus() == STATUS.MERGED || meta.getStatus() == STATUS.MERGED_DELETED;
	}
	
	/**
	 * checks whether an object is deleted in this (or the source) catalog
	 * @param meta object meta
	 * @return object's deletion status
	 */
	private boolean isDeleted(CatalogObjectMeta meta) {
		return meta.getStatus() == STATUS.DELETED || meta.getStatus() == STATUS.MERGED_DELETED;
	}
	
	/**
	 * allocate a new branch id
	 * @return new branch id
	 */
	private String newBranch() {
		return ID_PREFIX + ID_GEN.generate(null);
	}
	
	/**
	 *  generate next version
	 *  @param version current object version
	 *  @return next version
	 */
	private String nextVersion(String version) {
		return Integer.toString(Integer.parseInt(version) + 1);
	}
}
