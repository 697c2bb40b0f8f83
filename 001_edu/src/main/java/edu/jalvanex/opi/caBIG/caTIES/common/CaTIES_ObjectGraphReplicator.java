package edu.jalvanex.opi.caBIG.caTIES.common;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class CaTIES_ObjectGraphReplicator {
	
	private static Logger logger = Logger.getLogger(CaTIES_ObjectGraphReplicator.class);
	
	private final HashMap<Object, Object> finishedCopiesMap = new HashMap<Object, Object>();
	private final HashSet<Class<?>> includeClses = new HashSet<Class<?>>();
	private final ArrayList<Object> excludeObjs = new ArrayList<Object>();
	private final ArrayList<String> crawlBlockers = new ArrayList<String>();
	
	// Getters that are not followed by default
	
	public static String[] systemLevelGetterDefaults = {
		"getClass",
		"getId",
		"getUuid"
	};
	
	private final HashSet<String> systemLevelGetters = new HashSet<String>();
	
	private boolean isCrawlingCollections = true;
	
	private int maximumDepth = 3;
	private int depth = 0;
	
	// Source java bean attributes
	
	private Class<?> srcClass = null;
	private Object srcObject = null;
	private Method srcGetterMethod = null;
	private Class<?> srcGetterMethodReturnType = null;
	
	// Target java bean attributes
	
	private Object tgtObject = null;
	private String tgtSetterMethodName = null;
	
	// Java beans within collections
	
	private Object collectionObject = null;
	private Object collectionObjectCopy = null;
	private Class<?> addMethodParameterClass = null;
	
	// -------------------------------
	
	/**
	 * Basic constructor that populates default system-level methods
	 */
	public CaTIES_ObjectGraphReplicator () {
		// Instances read the public static array when constructed. Changes to it affect only
		// replicators created afterwards, while chained ones inherit their parent's set.
		for (String getterName : systemLevelGetterDefaults) {
			systemLevelGetters.add(getterName);
		}
	}
	
	/**
	 * To create one chained to another, such as
	 * when establishing new tiers of involved java beans
	 * @param replicatorToCopy
	 */
	public CaTIES_ObjectGraphReplicator (CaTIES_ObjectGraphReplicator replicatorToCopy) {	
		// The map is copied, not shared. That is why callers merge the child's map back after it
		// finishes.
		this.finishedCopiesMap.putAll(replicatorToCopy.finishedCopiesMap);
		this.includeClses.addAll(replicatorToCopy.includeClses);
		this.excludeObjs.addAll(replicatorToCopy.excludeObjs);
		this.crawlBlockers.addAll(replicatorToCopy.crawlBlockers);
		this.systemLevelGetters.addAll(replicatorToCopy.systemLevelGetters);
		this.isCrawlingCollections = replicatorToCopy.isCrawlingCollections;
		this.maximumDepth = replicatorToCopy.maximumDepth;
		// Each chained tier is one level deeper. With the default maximumDepth of 3, the root (0)
		// through depth 3 are copied, four levels in all.
		this.depth = replicatorToCopy.depth + 1;
	}
	
	/**
	 * Whether getId is followed when copying
	 * @param copyIds
	 */
	public void setCopyIds (boolean copyIds) {
		// Removing getId from the system-level getters lets the loop copy ids through setId.
		if (copyIds == true) {
			systemLevelGetters.remove("getId");
		} else {
			systemLevelGetters.add("getId");
		}
	}
	
	/**
	 * Public method that kicks off the process
	 * @param srcObject
	 */
	public Object deepCopy (Object srcObject) {
		// Per-call state lives in fields, so one instance copies one object at a time. Nested
		// copies use chained instances for this reason.
		try {
			this.srcObject = srcObject;
			tryDeepCopy();
		} catch (SecurityException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			throw new IllegalStateException(e);
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Null when the source was excluded, not included or beyond depth. A copy that fails, as
		// for a getter without its setter, is not returned: the failure is thrown.
		return tgtObject;
	}
	
	private void tryDeepCopy () throws ClassNotFoundException, SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
		tgtObject = null;
		
		if (withInDepthLimits() == true) {
			if (isExcludedObject(srcObject) == false) {
				srcClass = deriveClassFromObject(srcObject);
				if (shouldClassBeCopied(srcClass, includeClses) == true) {
					// Checked after the depth limit. Past maximumDepth, null is returned even for
					// a source that was already copied.
					tgtObject = finishedCopiesMap.get(srcObject);
					if (tgtObject == null) {
						tgtObject = instantiateNewJavaBean(srcClass);
						// The entry is stored before the content is copied. A back-reference met
						// while copying content then finds this copy instead of recursing again,
						// which is what ends cycles. HashMap keys use equals/hashCode, so two
						// equal but distinct sources share one copy.
						finishedCopiesMap.put(srcObject, tgtObject);
						copyObjectContent();
					}
				}
			}
		}
	}
	
	private boolean withInDepthLimits () {
		if (depth <= maximumDepth) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * See if the object is on the list of excluded objects
	 * @param inputObject
	 */
	private boolean isExcludedObject (Object inputObject) {
		boolean returnValue = false;
		if (excludeObjs.contains(inputObject) == true) {
			returnValue = true;
			logger.debug("isExcludedObject prunes search at "+inputObject.toString());
		}
		return returnValue;
	}

	/**
	 * deriveClassFromObject
	 * @param srcObject
	 * @throws ClassNotFoundException
	 */
	public Class<?> deriveClassFromObject (Object srcObject) throws ClassNotFoundException {
		Class<?> resultClass = null;
		Class<?> inputObjectClass = srcObject.getClass();
		String inputObjectClassName = inputObjectClass.getName();
		inputObjectClassName = filterCgiLibEnhancerSpecialCase(inputObjectClassName);
		
		Class<?> candidateClass = Class.forName(inputObjectClassName);
		
		resultClass = candidateClass;
		
		return resultClass;
	}
	
	/**
	 * shouldClassBeCopied
	 * @param candidateClass
	 * @param inclusionClses
	 */
	public boolean shouldClassBeCopied (Class<?> candidateClass, HashSet<Class<?>> inclusionClses) {
		boolean returnValue = false;
		// An empty set means every class is copied. Otherwise only exact class matches count, not
		// subclasses.
		if (inclusionClses.isEmpty() == true) {
			returnValue = true;
		} else if (inclusionClses.contains(candidateClass) == true) {
			returnValue = true;
		}
		return returnValue;
	}

	private Object instantiateNewJavaBean (Class<?> objectClass) throws SecurityException, NoSuchMethodException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
		Class[] emptyParameterClses = new Class[0];
		// A public no-argument constructor is required. Otherwise NoSuchMethodException reaches
		// deepCopy, which throws it.
		Constructor<?> constructor = objectClass.getConstructor(emptyParameterClses);
		Object[] emptyParameterObjs = new Object[0];
		return constructor.newInstance(emptyParameterObjs);
	}
	
	/**
	 * copyObjectContent
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private void copyObjectContent () throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException  {
		// getUuid is a system-level getter and is never followed in the loop, so the uuid is
		// carried over here explicitly.
		setUuidFromExistingObject(srcObject, tgtObject);
		// getMethods returns public methods, including inherited ones, in no fixed order. The
		// helpers below read srcGetterMethod and srcGetterMethodReturnType, so these must be set
		// before each helper call.
		Method[] methods = srcClass.getMethods();
		for (int idx=0; idx < methods.length; idx++) {
			srcGetterMethod = methods[idx];
			if (isDomainLevelGetterMethod(srcGetterMethod) == true) {
				logger.debug("Processing " + srcGetterMethod.getName());
				srcGetterMethodReturnType = srcGetterMethod.getReturnType();
				if (isCollectionReturnType(srcGetterMethodReturnType) == true) {
					if (isCrawlingCollections == true && isBlockedCrawlPath(srcClass.getName(), srcGetterMethod.getName()) == false) {
						deepCopyCollection();
					}
				} else {
					deepCopyAtomicObjectContent();
				}
			}
		}
	}
	
	/**
	 * See if the present path cannot be crawled
	 * @param srcClsName
	 * @param srcMethodName
	 */
	private boolean isBlockedCrawlPath (String srcClsName, String srcMethodName) {
		// The key format must match addCrawlBlock, for example "pkg.FooImpl:getBarCollection".
		// srcClass holds the filtered name, not the proxy name.
		String key = srcClsName+":"+srcMethodName;
		if (crawlBlockers.contains(key) == true) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * isDomainLevelGetterMethod
	 * @param method
	 */
	private boolean isDomainLevelGetterMethod (Method method) {
		return CaTIES_ObjectGraphReplicator.isDomainLevelGetterMethod(method, systemLevelGetters);
	}
	
	/**
	 * A getter that is not among the excluded ones
	 * @param method
	 * @param gettersToExclude
	 */
	public static boolean isDomainLevelGetterMethod (Method method, Collection<String> gettersToExclude) {
		// Only the name prefix is checked, so every public get method not excluded is treated as a
		// property.
		if (method.getName().startsWith("get") == true && gettersToExclude.contains(method.getName()) == false) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Whether a return type can hold a Collection
	 * @param returnType
	 */
	public static boolean isCollectionReturnType (Class<?> returnType) {
		// True when returnType is a Collection type. Collection, List and Set all qualify, but
		// Iterable or Object return types do not.
		return Collection.class.isAssignableFrom(returnType);
	}
	
	/**
	 * Copies each member of the collection returned by the current getter
	 * and adds the copies to the target object
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public void deepCopyCollection () throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Object[] emptyArgs = new Object[0];
		Collection<?> collection = (Collection<?>) srcGetterMethod.invoke(srcObject, emptyArgs);
		// A null or empty collection leaves the target collection untouched.
		if (collection == null || collection.isEmpty() == true) {
			return;
		} else {
			Iterator<?> iterator = collection.iterator();
			while (iterator.hasNext() == true) {
				collectionObject = iterator.next();
				// This is the element's own runtime class, before proxy name filtering. The
				// include check and the add method lookup both start from it.
				addMethodParameterClass = collectionObject.getClass();
				copyCollectionObjectContent();
				addCollectionObjectCopyToTgtObject();
			}
		}
	}

	private void addCollectionObjectCopyToTgtObject () throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Null when the element was excluded, beyond depth or not included. Such elements are
		// dropped from the target collection.
		if (collectionObjectCopy != null) {
			String addMethodName = buildAddNameFromGetterMethod(srcGetterMethod);
			addMethodParameterClass = replaceClassWithInterface(addMethodParameterClass);
			Class[] addParams = new Class[] {addMethodParameterClass};
			// The lookup is on srcClass but the call is on tgtObject. Both are the same class
			// because tgtObject was instantiated from srcClass.
			Method addMethod = srcClass.getMethod(addMethodName, addParams);
			Object[] addArgs = new Object[] {collectionObjectCopy};
			invokeMethod(addMethod, tgtObject, addArgs);
		}
	}
	
	/**
	 * deepCopyAtomicObjectContent
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private Object deepCopyAtomicObjectContent () throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		tgtSetterMethodName = buildSetterNameFromGetterMethod(srcGetterMethod);
		// Only return types whose class name ends in "Impl" are copied recursively. Every other
		// value, such as strings or dates, is passed through the setter as the same reference.
		if (isReturnClassDomainModel(srcGetterMethodReturnType) == true) {
			deepCopyOneToManyContent();
		} else {
			deepCopyJavaLangObjectContent();
		}
		return tgtObject;
	}
	
	private void deepCopyOneToManyContent () throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Object[] emptyArgs = new Object[0];
		Object fromGetter = invokeMethod(srcGetterMethod, srcObject, emptyArgs);
		if (fromGetter != null) {
			// Create a chained instance for copying the related object
			CaTIES_ObjectGraphReplicator replicator = new CaTIES_ObjectGraphReplicator(this);
			Object copiedFromGetter = replicator.deepCopy(fromGetter);
			// Merging back lets later siblings reuse copies made by this child instead of
			// duplicating them.
			finishedCopiesMap.putAll(replicator.getFinishedCopiesMap());
			// When the copy is null (for example beyond the depth limit), canInvokeAddUpon fails
			// on relatedObject.getClass(). That exception is swallowed, so the setter is called
			// with null.
			addOrSet(tgtObject, copiedFromGetter);
		}
	}

	/**
	 * addOrSet
	 * @param tgtObject
	 * @param relatedObject
	 * @throws NoSuchMethodException
	 * @throws SecurityException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private void addOrSet (Object tgtObject, Object relatedObject) throws NoSuchMethodException, SecurityException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// A matching add method on the related copy replaces the setter entirely. The setter runs
		// only when no add method succeeded.
		if (canInvokeAddUpon(relatedObject, tgtObject) == false) {
			Class[] setterParams = new Class[] {srcGetterMethodReturnType};
			Method setterMethod = srcClass.getMethod(tgtSetterMethodName, setterParams);
			Object[] setterArgs = new Object[] {relatedObject};
			invokeMethod(setterMethod, tgtObject, setterArgs);
		}
	}
	
	/**
	 * Invokes every single-argument add method of the related object
	 * that takes the target object's class
	 * @param relatedObject
	 * @param tgtObject
	 */
	private boolean canInvokeAddUpon (Object relatedObject, Object tgtObject) {
		boolean success = false;
		try {
		Method[] relatedClassMethods = relatedObject.getClass().getMethods();
		for (Method relatedClassMethod : relatedClassMethods) {
			Class[] relatedClassMethodParameterTypes = relatedClassMethod.getParameterTypes();
			if (relatedClassMethod.getName().startsWith("add") && 
					relatedClassMethodParameterTypes.length == 1 && 
					relatedClassMethodParameterTypes[0] == tgtObject.getClass()) {
				Object[] callParameters = {tgtObject};
				relatedClassMethod.invoke(relatedObject, callParameters);
				success = true;
			}
		}
		} catch (Exception e) {
			// failures are ignored; the setter is used instead
		}
		return success;
	}
	
	/**
	 * deepCopyJavaLangObjectContent
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private void deepCopyJavaLangObjectContent () throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Class[] setterParams = new Class[] {srcGetterMethodReturnType};
		// The setter parameter must be exactly the getter's return type, or NoSuchMethodException
		// is thrown.
		Method setterMethod = srcClass.getMethod(tgtSetterMethodName, setterParams);
		Object[] emptyArgs = new Object[0];
		Object fromGetter = invokeMethod(srcGetterMethod, srcObject, emptyArgs);
		Object[] setterArgs = new Object[] {fromGetter};
		invokeMethod(setterMethod, tgtObject, setterArgs);
	}

	/**
	 * Return class is a domain model class when its name ends in Impl
	 * @param returnType
	 */
	public static boolean isReturnClassDomainModel (Class<?> returnType) {
		return returnType.getName().endsWith("Impl");
	}

	/**
	 * Turns getXxxCollection into addXxx
	 * @param method
	 */
	private String buildAddNameFromGetterMethod (Method method) {
		// Example: getSectionCollection gives "SectionCollection", then "Section", then
		// "addSection". A name without "Collection" makes lastIndexOf return -1, and substring
		// throws StringIndexOutOfBoundsException, which deepCopy does not catch.
		String rootPart= method.getName().substring(3, method.getName().length());
		rootPart = rootPart.substring(0, rootPart.lastIndexOf("Collection"));
		return "add"+rootPart;
	}
	

	/**
	 * buildSetterNameFromGetterName - just a lightweight way to do this sort of thing
	 * @param method
	 */
	public static String buildSetterNameFromGetterMethod (Method method) {
		String rootPart = method.getName().substring("get".length(), method.getName().length());
		return "set"+rootPart;
	}

	private void copyCollectionObjectContent () {
		collectionObjectCopy = null;
		if (shouldClassBeCopied(addMethodParameterClass, includeClses) == true) {
			CaTIES_ObjectGraphReplicator replicator = new CaTIES_ObjectGraphReplicator(this);
			collectionObjectCopy = replicator.deepCopy(collectionObject);
			finishedCopiesMap.putAll(replicator.getFinishedCopiesMap());
		}
	}
	
	/**
	 * replaceClassWithInterface
	 * @param addMethodParameterClass
	 */
	private Class<?> replaceClassWithInterface (Class<?> addMethodParameterClass) {
		Class[] interfaces = addMethodParameterClass.getInterfaces();
		for (int jdx=0; jdx < interfaces.length; jdx++) {
			Class<?> addMethodParameterClassInterface = interfaces[jdx];
			String addMethodParameterClassInterfaceName = addMethodParameterClassInterface.getName();
			// The last interface whose name contains "caTIES" wins. Without one, the element's own
			// class is used for the add method lookup.
			if (addMethodParameterClassInterfaceName.contains("caTIES")) {
				addMethodParameterClass = addMethodParameterClassInterface;
			}
		}
		return addMethodParameterClass;
	}

	/**
	 * 
	 * @param method
	 * @param uponObject
	 * @param args
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static Object invokeMethod (Method method, Object uponObject, Object[] args) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Object result = null;
		// The diagnostic string is built even when debug logging is off.
		logger.debug(buildMethodInvocationDiagnostic(method, uponObject, args));
		// Only get methods have their results returned. Return values of setters and add methods
		// are discarded and null is returned.
		if (method.getName().startsWith("get")) {
			// if this is a getter then we'll get something
			result = method.invoke(uponObject, args);
		} else {
			// if this is a setter or an add, we'll get nothing back
			method.invoke(uponObject, args);
		}
		return result;
	}
	
	/**
	 * Describes a call as Class.method(ArgClass, ...)
	 * @param method
	 * @param uponObject
	 * @param args
	 */
	public static String buildMethodInvocationDiagnostic (Method method, Object uponObject, Object[] args) {
		StringBuffer diagnosticStringBuffer = new StringBuffer();
		diagnosticStringBuffer.append(uponObject.getClass().getSimpleName());
		diagnosticStringBuffer.append(".");
		diagnosticStringBuffer.append(method.getName());
		diagnosticStringBuffer.append("(");
		for (int idx=0; idx < args.length; idx++) {
			if (args[idx] == null) {
				diagnosticStringBuffer.append("null, ");
			} else {
				String parameterClass = args[idx].getClass().getSimpleName();
				diagnosticStringBuffer.append(parameterClass+", ");
			}
		}
		String diagnosticString = diagnosticStringBuffer.toString();
		// Example: a setter taking a String gives "FooImpl.setName(String)", and a call with no
		// arguments gives "FooImpl.getId()".
		if (diagnosticString.endsWith(", ")) {
			diagnosticString = diagnosticString.substring(0, diagnosticString.length() - ", ".length());
		}
		diagnosticString += ")";
		return diagnosticString;
	}
	
	/**
	 * filterCgiLibEnhancerSpecialCase
	 * @param inputObjectClassName
	 */
	private String filterCgiLibEnhancerSpecialCase (String inputObjectClassName) {
		int cgiLibEnhancerIndex = inputObjectClassName.indexOf("_$$");
		if (cgiLibEnhancerIndex != -1) {
			inputObjectClassName = inputObjectClassName.substring(0, cgiLibEnhancerIndex);
		}
		return inputObjectClassName;
	}

	/**
	 * setUuidFromExistingObject
	 * @param inputObject
	 * @param newObject
	 */
	private void setUuidFromExistingObject (Object inputObject, Object newObject) {
		try {
			trySetUuidFromExistingObject(inputObject, newObject);
		} catch (SecurityException e) {
			// do nothing
		} catch (IllegalArgumentException e) {
			// do nothing
		} catch (NoSuchMethodException e) {
			// do nothing
		} catch (IllegalAccessException e) {
			// do nothing
		} catch (InvocationTargetException e) {
			// do nothing
		}
	}
	
	/**
	 * trySetUuidFromExistingObject
	 * @param inputObject
	 * @param newObject
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	private void trySetUuidFromExistingObject (Object inputObject, Object newObject) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		Class[] emptySignature = new Class[0];
		// Classes without getUuid or setUuid(String) are skipped silently. A non-String uuid makes
		// the setter call fail, and that failure is also ignored.
		Method getterMethod = inputObject.getClass().getMethod("getUuid", emptySignature);
		Class[] setterParams = new Class[] {String.class};
		Method setterMethod = newObject.getClass().getMethod("setUuid", setterParams);
		Object[] emptyArgs = new Object[0];
		Object fromGetter = invokeMethod(getterMethod, inputObject, emptyArgs);
		Object[] setterArgs = new Object[] {fromGetter};
		invokeMethod(setterMethod, newObject, setterArgs);
	}
	
	public int getMaximumDepth() {
		return maximumDepth;
	}

	public void setMaximumDepth(int maximumDepth) {
		this.maximumDepth = maximumDepth;
	}

	/**
	 * Stops crawling the collection returned by the named method of the class
	 * @param cls
	 * @param methodName
	 */
	public void addCrawlBlock (Class<?> cls, String methodName) {
		String key = cls.getName()+":"+methodName;
		crawlBlockers.add(key);
	}

	public boolean isCrawlingCollections() {
		return isCrawlingCollections;
	}

	public void setCrawlingCollections(boolean isCrawlingCollections) {
		this.isCrawlingCollections = isCrawlingCollections;
	}
	
	public void addExcludeObj (Object excludeObj) {
		excludeObjs.add(excludeObj);
	}
	
	public void addSystemLevelGetter (String getterName) {
		systemLevelGetters.add(getterName);
	}
	
	public void addIncludeClses (Class<?> includeCls) {
		includeClses.add(includeCls);
	}
	
	public HashMap<Object, Object> getFinishedCopiesMap() {
		return finishedCopiesMap;
	}
	
}
