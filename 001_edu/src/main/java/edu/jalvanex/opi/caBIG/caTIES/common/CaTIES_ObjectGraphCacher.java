/*
 * Writes an edited object graph through a Hibernate session, sorting each domain object by its id
 * into deletes, inserts and updates, then rebuilding the links between the stored objects.
 * cacheGraph drives the sequence. The graph is deep-copied and flattened, and each copy is queued:
 * a null id means insert, a negative id means delete, anything else means update. Deletions share
 * one transaction, each insert is saved alone to obtain its id, and each update loads the stored
 * row and copies its plain values across. Inserted and updated session-bound objects share one
 * id-keyed map, which the relating step uses to call add and set methods between them before a
 * final saveOrUpdate transaction. setSession must be called before cacheGraph, and callers mark
 * objects beforehand with the tagObjectFor methods.
 */
package edu.jalvanex.opi.caBIG.caTIES.common;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Every queue, map and set below is instance state that cacheGraph clears first, so one instance
 * can be reused for successive graphs but holds only the latest run's state.
 */
public class CaTIES_ObjectGraphCacher {
	
	private static Logger logger = Logger.getLogger(CaTIES_ObjectGraphCacher.class);
	
	public static void main(String[] args) {
	}
	
	/**
	 * Codes returned by getCategoryForObject. CONST_NOT_APPLICABLE matches no case in
	 * categorizeFlattenedObjects, so such objects are dropped.
	 */
	private static final int CONST_NOT_APPLICABLE = 0;
	private static final int CONST_DELETION = 1;
	private static final int CONST_INSERTION = 2;
	private static final int CONST_UPDATE = 3;
	
	private Session session;
	/**
	 * Filled by categorizeFlattenedObjects and read in the later steps of the same cacheGraph
	 * call.
	 */
	private final Queue<Object> deletionQueue = new LinkedList<Object>();
	private final Queue<Object> insertionQueue = new LinkedList<Object>();
	private final Queue<Object> updateQueue = new LinkedList<Object>();
	/**
	 * Session-bound objects keyed by database id: inserted copies under their newly assigned id,
	 * and loaded update targets under their existing id. Both the relating step and the final save
	 * read from this map.
	 */
	private final Map<Long, Object> sessionBoundInsertions = new HashMap<Long, Object>();
	/**
	 * Removes duplicate values of sessionBoundInsertions before the final saveOrUpdate.
	 */
	private final Set<Object> sessionBoundSaveSet = new HashSet<Object>();
	/**
	 * Object's public no-argument get methods, which in practice is only getClass. They are
	 * excluded when scanning for intrinsic getters and setters.
	 */
	private final Set<Method> systemMethods = new HashSet<Method>();
	
	public CaTIES_ObjectGraphCacher(){
		logger.debug("Building a CaTIES_ObjectGraphCacher");
	}

	/**
	 * Order matters. Relating needs the ids assigned by processInserts and the map entries made by
	 * processUpdates. Any failure is wrapped in CaTIES_ObjectGraphCacherException, including one
	 * that already has that type.
	 */
	public void cacheGraph(Object graphHead) throws CaTIES_ObjectGraphCacherException{
		try{
			clearQueues();
			initializeSystemMethods();
			Queue<Object> flattenedGraph = flattenGraph(graphHead);
			categorizeFlattenedObjects(flattenedGraph);
			processDeletions();
			processInserts();
			processUpdates();
			
			relateSessionBoundInsertions();
			saveOrUpdateToRdbms();
		}catch(Exception x){
			throw new CaTIES_ObjectGraphCacherException(x);
		}
	}

	private void clearQueues() {
		this.deletionQueue.clear();
		this.insertionQueue.clear();
		this.updateQueue.clear();
		this.sessionBoundInsertions.clear();
		this.sessionBoundSaveSet.clear();
		// systemMethods is cleared as well, so initializeSystemMethods always rebuilds it on each
		// run.
		this.systemMethods.clear();
	}

	/**
	 * Fills systemMethods only when it is empty; a second call without a clear does nothing.
	 */
	private void initializeSystemMethods() {
		if(this.systemMethods.isEmpty()){
			for(Method sysMethod:Object.class.getMethods()){
				if(sysMethod.getName().startsWith("get") && sysMethod.getParameterTypes().length==0){
					systemMethods.add(sysMethod);
				}else{
					continue;
				}
			}
		}else{
			return;
		}
	}
	
	/*
	 * Flattening Methods
	 * 
	 */

	private Queue<Object> flattenGraph(Object srcObject){
		// Ids are kept and collections are followed, so the flattened set includes collection
		// members. The values of the replicator's finished-copies map are what get queued and
		// later have their ids rewritten.
		CaTIES_ObjectGraphReplicator replicator = new CaTIES_ObjectGraphReplicator();
		replicator.setCopyIds(true);
		replicator.setCrawlingCollections(true);
		replicator.setMaximumDepth(Short.MAX_VALUE);
		replicator.deepCopy(srcObject);
		
		HashMap<Object, Object> finishedCopies = replicator.getFinishedCopiesMap();
		Queue<Object> flattenedObjects = new LinkedList<Object>();
		// Order follows HashMap iteration, so the order of the queues, and with it the order of
		// database operations, is unspecified.
		flattenedObjects.addAll(finishedCopies.values());
		return flattenedObjects;
	}
	
	/*
	 * Queue Building Methods
	 * 
	 */
	
	private void categorizeFlattenedObjects(Queue<Object> flattenedGraph)
		throws SecurityException,
			   IllegalArgumentException,
			   NoSuchMethodException, 
			   IllegalAccessException, 
			   InvocationTargetException {
		
		Object obj;
		Iterator<Object> iterator = flattenedGraph.iterator();
		while(iterator.hasNext()){
			obj = iterator.next();
			Integer category = getCategoryForObject(obj);
			// The switch unboxes the Integer. CONST_NOT_APPLICABLE has no case, so non-domain
			// objects are left out of every queue.
			switch(category){
			case CONST_DELETION:this.deletionQueue.offer(obj);continue;
			case CONST_INSERTION:this.insertionQueue.offer(obj);continue;
			case CONST_UPDATE:this.updateQueue.offer(obj);continue;
			}
		}
	}
	
	/*
	 * Cache Building Methods
	 * 
	 */
	
	private void processDeletions() throws CaTIES_ObjectGraphCacherException{
		Object sessionBoundObj;
		// All deletions share one transaction. If any lookup, delete or flush throws, the finally
		// block rolls back every deletion in this pass.
		Transaction tx = this.session.beginTransaction();
		boolean committed = false;
		try{
		for(Object deletionObj: this.deletionQueue){
			// The queued object carries the negative marker set by tagObjectForDelete. This call
			// restores the real id before the lookup, for example -6 becomes 5.
			tagObjectForUpdate(deletionObj);
			sessionBoundObj = fetchObjectById(this.session, deletionObj);
			this.session.delete(sessionBoundObj);
			// Flushing after each delete sends its statement at once, so a failing row surfaces at
			// that object rather than at commit.
			this.session.flush();
		}
		tx.commit();
		committed = true;
		}finally{
			if(!committed && tx.isActive()){
				tx.rollback();
			}
		}
	}
	
	private void processInserts()
		throws IllegalAccessException,
		       IllegalArgumentException,
		       InvocationTargetException,
		       NoSuchMethodException,
		       SecurityException {
				
		for(Object detachedInsertObj : this.insertionQueue){
				/*
				 * This creates a copy of the Insert Object and all of its intrinsic values
				 */
				CaTIES_ObjectGraphReplicator replicator = new CaTIES_ObjectGraphReplicator();
				replicator.setCopyIds(true);
				replicator.setCrawlingCollections(false);
				replicator.setMaximumDepth(1);
				// Depth 1 with collection crawling off keeps the object's own values and the
				// objects it points at; one that is new itself has no database id yet, so it is
				// left out here and joined when the relations are.
				Object sessionBoundInsertObj = replicator.deepCopy(detachedInsertObj);
				// A getter returning an object with no id is paired with the setter built from its
				// name and return type, and that setter is called with null; for example, getFoo()
				// leads to setFoo(null). A missing setter throws NoSuchMethodException.
				for(Method method : sessionBoundInsertObj.getClass().getMethods()){
					Object related = isGetPojoMethod(method) ? method.invoke(sessionBoundInsertObj) : null;
					if(related!=null && isDomainObject(related) && getIdForObject(related)==null){
						sessionBoundInsertObj.getClass().getMethod(CaTIES_ObjectGraphReplicator.buildSetterNameFromGetterMethod(method),
								method.getReturnType()).invoke(sessionBoundInsertObj, new Object[]{null});
					}
				}
				
				/*
				 * Save the intrinsic values of the new Insert Object right away
				 * so that it receives its database Id
				 */
				Transaction tx = this.session.beginTransaction();
				boolean committed = false;
				try{
				System.out.println(new StringBuilder().append("Inserting ==> \n").append(sessionBoundInsertObj).toString());
				this.session.saveOrUpdate(sessionBoundInsertObj);
				this.session.flush();
				tx.commit();
				committed = true;
				}finally{
					if(!committed && tx.isActive()){
						tx.rollback();
					}
				}
				
				/*Synchronize the Ids
				 * 
				 * Reset the Id of the Detached Insert Object to match the 
				 * id of the Session-Bound Insert Object, then register the 
				 * Session Bound Insert Object under that id
				*/
				Long assignedId = getIdForObject(sessionBoundInsertObj);
				setIdOnObject(detachedInsertObj, assignedId);
				this.sessionBoundInsertions.put(assignedId, sessionBoundInsertObj);
		}
	}

	private void processUpdates()
	    throws HibernateException,
	    SecurityException,
	    NoSuchMethodException,
	    IllegalArgumentException,
	    IllegalAccessException,
	    InvocationTargetException {

		Object sessionBoundUpdate;
		for(Object detachedUpdate : this.updateQueue){
			// Loads the stored row by runtime class and id. An id with no row is skipped without
			// error and is not registered for relating.
			sessionBoundUpdate = this.session.get(detachedUpdate.getClass(), getIdForObject(detachedUpdate));
			if(sessionBoundUpdate==null){
				continue;
			}else{
				this.sessionBoundInsertions.put(getIdForObject(sessionBoundUpdate), sessionBoundUpdate);
				// Only java.lang-typed and Date values are copied. References and collections on
				// the loaded object keep their stored state until the relating step.
				shallowCopyIntrinsicTypes(detachedUpdate, sessionBoundUpdate);
			}
		}
	}
	
	private void relateSessionBoundInsertions() 
		throws SecurityException,
		       NoSuchMethodException,
		       IllegalArgumentException,
		       IllegalAccessException,
		       InvocationTargetException {
		
		Object sessionBoundInsertion;
		
		// Each detached insert now carries the id assigned in processInserts, which is the key of
		// its session-bound twin.
		for(Object detachedInsertObj : this.insertionQueue){
		
			Long insertId = getIdForObject(detachedInsertObj);
			sessionBoundInsertion = this.sessionBoundInsertions.get(insertId);
			relateSessionBoundInsertions(detachedInsertObj, sessionBoundInsertion);
		
		}
	}
	
	private void relateSessionBoundInsertions(Object detachedObject, Object sessionBoundObject)
		throws  IllegalAccessException,
				IllegalArgumentException,
				InvocationTargetException,
				SecurityException,
				NoSuchMethodException{
		
		Class<?> detachedObjectClass = detachedObject.getClass();
		
		// Collection getters are tested first, and a getter returning a domain-package type is
		// handled as a single reference. A collection getter's return type lies outside the domain
		// package, so the two branches never overlap.
		for(Method method: detachedObjectClass.getMethods()){
			if(isGetPojoCollectionMethod(method)){
				processGetPojoCollectionMethod(detachedObject, sessionBoundObject, method);
			}else{
				if(isGetPojoMethod(method)){
					processGetPojoMethod(detachedObject,sessionBoundObject,method);
				}else{
					continue;
				}
			}
		}
	}

	/**
	 * Elements that are not domain objects, or whose id has no entry in sessionBoundInsertions
	 * (for example ones that were only deleted), are skipped. Each match is added to the
	 * session-bound owner.
	 */
	public void processGetPojoCollectionMethod(Object detachedObject, Object sessionBoundObject, Method method)
	throws SecurityException,NoSuchMethodException,IllegalArgumentException,IllegalAccessException,InvocationTargetException{
		Object[] emptyArgs = new Object[]{};
		Collection<?> collection = (Collection<?>)method.invoke(detachedObject, emptyArgs);
		if(collection==null || collection.isEmpty()){
			return;
		}else{
			Object detachedCollectionObject;
			Object sessionBoundCollectionObject;
			for(Iterator<?> iterator = collection.iterator();iterator.hasNext();){
				detachedCollectionObject = iterator.next();
				if(!isDomainObject(detachedCollectionObject)){
					continue;
				}else{
					sessionBoundCollectionObject = this.sessionBoundInsertions.get(getIdForObject(detachedCollectionObject));
					if(sessionBoundCollectionObject==null){
						continue;
					}else{
						addCollectionObjectToTgtObject(sessionBoundCollectionObject, sessionBoundObject);
					}
				}
			}
		}
	}

	/**
	 * The adder is derived from the element's class: an element of class ReportImpl leads to
	 * owner.addReport(ReportImpl). The parameter type must equal that runtime class, or getMethod
	 * throws NoSuchMethodException. A class name without "Impl" makes lastIndexOf return -1 and
	 * substring throw.
	 */
	private void addCollectionObjectToTgtObject(Object sessionBoundCollectionObject, Object sessionBoundObject) throws NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		Class<?> signatureClass = sessionBoundCollectionObject.getClass();
		String simpleClassName = signatureClass.getSimpleName();
		// strip the trailing "Impl" to get the domain name used by the add method
		simpleClassName = simpleClassName.substring(0, simpleClassName.lastIndexOf("Impl"));
		String addMethodName = new StringBuilder().append("add").append(simpleClassName).toString();
		Method addMethod = sessionBoundObject.getClass().getMethod(addMethodName, signatureClass);
		Object[] callParams = new Object[]{sessionBoundCollectionObject};
		addMethod.invoke(sessionBoundObject, callParams);
	}

	/**
	 * The related object must have been inserted or updated in this pass, that is, present in
	 * sessionBoundInsertions. Otherwise nothing is linked and nothing is logged.
	 */
	private void processGetPojoMethod(Object detachedObject,Object sessionBoundObject, Method method)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, SecurityException,
			NoSuchMethodException {
		
		Object[] emptyParams = new Object[]{};
		Object detachedRelatedObject;
		Object sessionBoundRelatedObject;
		Long id;
	
		detachedRelatedObject = method.invoke(detachedObject, emptyParams);
		if(detachedRelatedObject==null){
			return;
		}
		id = getIdForObject(detachedRelatedObject);
		sessionBoundRelatedObject = this.sessionBoundInsertions.get(id);
		if(sessionBoundRelatedObject==null){
			return;
		}
		/* The direction of the relationship isn't always determinable,
		 * so all three possible links are tried in turn.
		 */
		boolean wasSuccessful = (addToRelatedObject(sessionBoundRelatedObject, sessionBoundObject) ||
								 setOnRelatedObject(sessionBoundRelatedObject, sessionBoundObject) ||
								 setOnRelatedObject(sessionBoundObject, sessionBoundRelatedObject));
		// Reached only when none of the three attempts found a method with an exactly matching
		// parameter type.
		if(!wasSuccessful){
			logger.warn(new StringBuilder()
					.append("Failed to link ")
					.append(detachedObject)
					.append(" to ").append(detachedRelatedObject)
					.toString());
		}
	}

	private void saveOrUpdateToRdbms() {
		// Set membership uses the objects' equals and hashCode, so objects equal by those rules
		// are saved once.
		this.sessionBoundSaveSet.addAll(this.sessionBoundInsertions.values());
		// One transaction covers every save. A failure rolls all of them back, but deletions and
		// inserts committed earlier in cacheGraph remain.
		Transaction tx = this.session.beginTransaction();
		boolean committed = false;
		try{
		for(Object pojo : this.sessionBoundSaveSet){
			this.session.saveOrUpdate(pojo);
		}
		this.session.flush();
		tx.commit();
		committed = true;
		}finally{
			if(!committed && tx.isActive()){
				tx.rollback();
			}
		}
	}
	
	private void shallowCopyIntrinsicTypes(Object detachedObject, Object sessionBoundObject) 
		throws IllegalAccessException, 
		       IllegalArgumentException, 
		       InvocationTargetException{
		
		Object[] emptyParams;
		Object detachedRelatedObject;
		
		Class<?> detachedObjectCls = detachedObject.getClass();
		Method setterMethod;
		// Each java.lang-typed or Date getter on the detached object is paired with the setter of
		// the same property and type on the session-bound one. Values are copied by reference,
		// including null.
		for(Method getterMethod:detachedObjectCls.getMethods()){
			if(isGetIntrinsic(getterMethod)){
				emptyParams = new Object[]{};
				detachedRelatedObject = getterMethod.invoke(detachedObject,emptyParams);
				setterMethod = getSetterForGetter(sessionBoundObject, getterMethod);
				Object[] callParams = new Object[]{detachedRelatedObject};
				setterMethod.invoke(sessionBoundObject, callParams);
			}else{
				continue;
			}
		}
	}
	
	/**
	 * Scans every public setter and keeps the last match, returning null when none matches.
	 */
	private Method getSetterForGetter(Object sessionBoundObject, Method method){
		Method result = null;
		Class<?> cls = sessionBoundObject.getClass();
		for(Method setMethod : cls.getMethods()){
			if(isSetIntrinsic(setMethod)){
				// The setter of the same property: setX for getX, taking the getter's type.
				if(setMethod.getName().equals(CaTIES_ObjectGraphReplicator.buildSetterNameFromGetterMethod(method))
						&& setMethod.getParameterTypes()[0]==method.getReturnType()){
					result = setMethod;
				}
			}else{
				continue;
			}
		}
		return result;
	}
	
	private boolean isGetIntrinsic(Method method){
		// Intrinsic means a no-argument get method whose return type is in String's package or is
		// Date, excluding getClass. getId qualifies, so the id value is copied too.
		return !this.systemMethods.contains(method)
				&& method.getName().startsWith("get")
				&& method.getParameterTypes().length==0
				&& (method.getReturnType().getPackage() == String.class.getPackage() || method.getReturnType() == Date.class);
	}

	private boolean isSetIntrinsic(Method method) {
		return !this.systemMethods.contains(method)
				&& method.getName().startsWith("set")
				&& method.getParameterTypes().length==1
				&& (method.getParameterTypes()[0].getPackage() == String.class.getPackage() || method.getParameterTypes()[0] == Date.class);
	}	
	
	/**
	 * Calls the first add method, in getMethods order, whose single parameter is exactly the other
	 * object's class. getMethods order is unspecified, so when several adders fit, which one runs
	 * is not fixed.
	 */
	private boolean addToRelatedObject(Object sessionBoundRelatedObject, Object sessionBoundObject) 
		throws IllegalAccessException, 
			   IllegalArgumentException, 
			   InvocationTargetException{
		
		boolean wasSuccessfull = false;
		Class<?> cls = sessionBoundRelatedObject.getClass();
		for(Method method : cls.getMethods()){
			if(isAddPojoMethod(method, sessionBoundObject.getClass())){
				Object[] callParams = new Object[]{sessionBoundObject};
				method.invoke(sessionBoundRelatedObject, callParams);
				wasSuccessfull = true;
				break;
			}else{
				continue;
			}
		}
		return wasSuccessfull;
	}
	
	/**
	 * Same search as addToRelatedObject, but for set methods; the first one with an exactly
	 * matching parameter wins.
	 */
	private boolean setOnRelatedObject(Object sessionBoundRelatedObject, Object sessionBoundObject) 
		throws 	IllegalAccessException, 
				IllegalArgumentException, 
				InvocationTargetException{
		
		boolean wasSuccessfull = false;
		Class<?> cls = sessionBoundRelatedObject.getClass();
		for(Method method : cls.getMethods()){
			if(isSetPojoMethod(method, sessionBoundObject.getClass())){
				Object[] callParams = new Object[]{sessionBoundObject};
				method.invoke(sessionBoundRelatedObject, callParams);
				wasSuccessfull = true;
				break;
			}else{
				continue;
			}
		}
		return wasSuccessfull;
	}
	
	private boolean isSetPojoMethod(Method method, Class<? extends Object> cls){
		// The match is on the exact class, so a setter declared with an interface or superclass
		// parameter does not qualify.
		boolean result = Boolean.TRUE.booleanValue();
		result = result && method.getName().startsWith("set");
		result = result && method.getParameterTypes().length==1;
		result = result && method.getParameterTypes()[0]==cls;
		return result;
	}
	
	private boolean isAddPojoMethod(Method method, Class<? extends Object> cls){
		boolean result = Boolean.TRUE.booleanValue();
		result = result && method.getName().startsWith("add");
		result = result && method.getParameterTypes().length==1;
		result = result && method.getParameterTypes()[0]==cls;
		return result;
	}
	
	private boolean isGetPojoMethod(Method method){
		boolean result = Boolean.TRUE.booleanValue();
		// Uses the non-short-circuit &, so every test runs even after an earlier one fails.
		result = result & method.getName().startsWith("get");
		result = result & method.getParameterTypes().length==0;
		result = result & isReturningDomainPojo(method);
		return result;
	}

	private boolean isReturningDomainPojo(Method method){
		Class<?> returnType = method.getReturnType();
		if(returnType!=null){
			// A getter counts as returning a domain object only when its declared return type lies
			// in OrganizationImpl's package; any other type gives false.
			if(OrganizationImpl.class.getPackage().equals(returnType.getPackage())){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	private boolean isGetPojoCollectionMethod(Method method){
		boolean result = Boolean.TRUE.booleanValue();
		result = result & method.getName().startsWith("get");
		result = result & method.getParameterTypes().length==0;
		result = result & isCollectionReturnType(method.getReturnType());
		return result;
	}
	
	private boolean isCollectionReturnType(Class<?> returnType){
		// Tests the declared type only, so a getter declared as Object that returns a collection
		// is not treated as a collection getter.
		return Collection.class.isAssignableFrom(returnType);
	}

	/**
	 * Looks up setId(Long) the same way as setIdForObject, then returns the setter's result cast
	 * to Long; processInserts ignores that value.
	 */
	private Long setIdOnObject(Object inputObject, Long id) 
	throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException 
	{
		Class<?>[] mutatorSignature = new Class<?>[]{Long.class};
		Method getterMethod = inputObject.getClass().getMethod("setId", mutatorSignature);
		Object[] mutatorCallParameters = new Object[]{id};
		return (Long)getterMethod.invoke(inputObject, mutatorCallParameters);
	}
	
	/**
	 * Hibernate's get returns null when no row exists for the id. Reflection and session failures
	 * are wrapped.
	 */
	private Object fetchObjectById(Session session, Object srcObj) 
	    throws CaTIES_ObjectGraphCacherException
	{
		Object sessionBoundObj = null;
		try{
			Long id = getIdForObject(srcObj);
			sessionBoundObj = session.get(srcObj.getClass(), id);
			return sessionBoundObj;
		}catch(Exception x){
			throw new CaTIES_ObjectGraphCacherException(x);
		}
	}
	
	private Integer getCategoryForObject(Object obj) 
		throws SecurityException,
			   IllegalArgumentException,
			   NoSuchMethodException,
			   IllegalAccessException,
			   InvocationTargetException{
		
		// For example, a null id means insert, -6 means delete, and 0 or 5 means update.
		// Non-domain objects stay NOT_APPLICABLE.
		Integer result = CONST_NOT_APPLICABLE;
		if(isDomainObject(obj)){
			Long id = getIdForObject(obj);
			if(id==null){
				result = CONST_INSERTION;
			}else{
				if(id<0){
					result = CONST_DELETION;
				}else{
					result = CONST_UPDATE;
				}
			}
		}
		return result;
	}

	/**
	 * Encodes an id n >= 0 as -n-1 so that id 0 can be marked too: 0 becomes -1 and 5 becomes -6.
	 * An already negative id is left alone, so tagging twice changes nothing.
	 */
	public void tagObjectForDelete(Object obj)
      throws CaTIES_ObjectGraphCacherException
     {
		if (!isDomainObject(obj)) {
			throw new CaTIES_ObjectGraphCacherException(
					"Not a Ties Pojo");
		}
		Long id;
		try {
			id = getIdForObject(obj);
		} catch (Exception e) {
			throw new CaTIES_ObjectGraphCacherException(e);
		}
		if (id == null) {
			throw new CaTIES_ObjectGraphCacherException(
					"Can't tag INSERT object for Update or Deletion");
		}
		// The mapping covers the whole long range without overflow: Long.MAX_VALUE maps to
		// Long.MIN_VALUE.
		if (id >= 0L) id = -1L * id - 1L;
		try {
			setIdForObject(obj, id);
		} catch (Exception e) {
			throw new CaTIES_ObjectGraphCacherException(e);
		}
	  }

	/**
	 * Inverse of the delete encoding: -6 becomes -(-6+1) = 5, -1 becomes 0, and Long.MIN_VALUE
	 * becomes Long.MAX_VALUE. Non-negative ids pass through unchanged, and processDeletions relies
	 * on this to recover real ids.
	 */
	public void tagObjectForUpdate(Object obj) 
		throws CaTIES_ObjectGraphCacherException{
		
		if(!isDomainObject(obj)){
			throw new CaTIES_ObjectGraphCacherException("Not a Ties Pojo"); 
		}else{
			Long id=null;
			try{
				id = getIdForObject(obj);
			}catch(Exception e){
				throw new CaTIES_ObjectGraphCacherException(e);
			}
			
			if(id==null){
				throw new CaTIES_ObjectGraphCacherException("Can't tag INSERT object for Update or Deletion");
			}else{
				if(id<0L){
					id = -1L * (id + 1L);
				}
			}
			
			try{
				setIdForObject(obj, id);
			}catch(Exception e){
				throw new CaTIES_ObjectGraphCacherException(e);
			}
		}
	}

	/**
	 * Clearing the id puts the object in the insertion queue, so the next cacheGraph saves it as a
	 * new row with a freshly assigned id.
	 */
	public void tagObjectForInsert(Object obj)
		throws CaTIES_ObjectGraphCacherException {
		if (!isDomainObject(obj)) {
			throw new CaTIES_ObjectGraphCacherException("Not a Ties Pojo");
		} else {
			try {
				setIdForObject(obj, null);
			} catch (Exception e) {
				throw new CaTIES_ObjectGraphCacherException(e);
			}
		}
  }
  
  /**
   * Both tests always run. A domain object's class lies in OrganizationImpl's package and exposes
   * a public getId returning Long and a public setId(Long).
   */
  private boolean isDomainObject(Object obj)
  {
    boolean result = true;
    result &= isPojoPackaged(obj);
    result &= hasAccessorAndMutatorMethodsForId(obj);
    return result;
  }
  
  private boolean isPojoPackaged(Object obj)
  {
    Class<?> cls = obj.getClass();
    Package clsPackage = cls.getPackage();
    Package pojoPackage = OrganizationImpl.class.getPackage();
    if (clsPackage == pojoPackage) {
      return true;
    }
    return false;
  }
  
  private boolean hasAccessorAndMutatorMethodsForId(Object obj)
  {
    boolean hasGetIdMethod = false;
    boolean hasSetIdMethod = false;

    Method candidates[]= obj.getClass().getMethods();
    for(Method method:candidates)
    {
      // getId is matched by name and Long return type only, while setId must take exactly one Long
      // parameter.
      if ((method.getName().equals("getId")) && (method.getReturnType() == Long.class)) {
        hasGetIdMethod = true;
      } else if ((method.getName().equals("setId")) && (method.getParameterTypes().length == 1) && (method.getParameterTypes()[0] == Long.class)) {
        hasSetIdMethod = true;
      }
    }
    
    if ((hasGetIdMethod) && (hasSetIdMethod)) {
      return true;
    }
    return false;
  }
  
  private Long getIdForObject(Object idFieldedObject) 
  	throws SecurityException, 
  		   NoSuchMethodException,
  		   IllegalArgumentException, 
  		   IllegalAccessException, 
  		   InvocationTargetException
  {
    Class<?> cls = idFieldedObject.getClass();
    Class[] emptySignature = new Class[0];
    // Throws NoSuchMethodException when there is no public no-argument getId. A getId returning a
    // type other than Long makes the cast throw ClassCastException.
    Method getIdMethod = cls.getMethod("getId", emptySignature);
    Object[] emptyParameters = new Object[0];
    return (Long)getIdMethod.invoke(idFieldedObject, emptyParameters);
  }
  
  private void setIdForObject(Object idFieldedObject, Long id)
  	throws SecurityException,
  		   NoSuchMethodException,
  		   IllegalArgumentException,
  		   IllegalAccessException,
  		   InvocationTargetException
  {
    Class<?> cls = idFieldedObject.getClass();
    Class<?>[] singleLongSignature = { Long.class };
    Method setIdMethod = cls.getMethod("setId", singleLongSignature);
    Object[] longParameter = { id };
    setIdMethod.invoke(idFieldedObject, longParameter);
  }
  
  /**
   * A non-static inner class, so each instance is bound to an enclosing CaTIES_ObjectGraphCacher
   * instance.
   */
  class CaTIES_ObjectGraphCacherException extends Exception {

    private static final long serialVersionUID = -7218660138424140726L;

    public CaTIES_ObjectGraphCacherException(String message){
      super(message);
    }
    
    public CaTIES_ObjectGraphCacherException(Exception x){
      super(x);
    }
  }
  
  /**
   * Must be called before cacheGraph, because every transaction in this class begins on this
   * session.
   */
  public void setSession(Session session){
    this.session = session;
  }
}
