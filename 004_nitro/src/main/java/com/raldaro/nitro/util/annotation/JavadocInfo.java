package com.raldaro.nitro.util.annotation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * This class is responsible for storing and restoring java class's javadoc info in a .properties file.
 * 
 *
 */
public class JavadocInfo {
	
	/** File Name Suffix Property */
	private static final String FILENAME_SUFFIX = "_JavadocInfo.properties";
	
	/** Key Separator */
	private static final String KEY_SEPARATOR = ".";
	
	/** Class description Key Property */
	private static final String DESCRIPTION_KEY = "description";
	
	/** Method Prefix Property */
	private static final String METHOD_PREFIX = "method" + KEY_SEPARATOR;
	
	/** Method Descriptor Prefix Property */
	private static final String METHOD_DESC_PREFIX = "methodDesc" + KEY_SEPARATOR;
	
	/** Param Prefix Property */
	private static final String PARAM_PREFIX = "param" + KEY_SEPARATOR;

	/** Param Descriptor Prefix Property */
	private static final String PARAM_DESC_PREFIX = "paramDesc" + KEY_SEPARATOR;

	/** Param Type Prefix Property */
	private static final String PARAM_TYPE_PREFIX = "paramType" + KEY_SEPARATOR;
	
	/** Class javadoc description */
	private final String mDescription;
	
	/** Methods */
	private final List<MethodInfo> mMethods = new ArrayList<>();
	
	/**
	 * Create a Java Class's JavaDoc Info
	 * @param description java class description
	 */
	public JavadocInfo(String description) {
		mDescription = description;
	}
	
	/** 
	 * Create a Java Class's JavaDoc Info from FileStream
	 * @param is where the Java Class's JavaDoc Info stored from
	 * @throws IOException 
	 */
	public JavadocInfo(InputStream is) throws IOException {
		Properties data = new Properties();
		data.load(is);
		
		// Null when the stream has no description key; store would then fail, since Properties
		// rejects null values.
		mDescription = data.getProperty(DESCRIPTION_KEY);

		mMethods.clear();
		// Properties is hash-based, so methods come back in no fixed order, not the order they
		// were stored in.
		for( Object key : data.keySet() ){
			String keyName = (String) key;
			if( keyName.startsWith(METHOD_PREFIX) ){
				// The method id is the signature stored by storeMethod, e.g. "run(int;String;)"
				// from key "method.run(int;String;)".
				String methodId = keyName.substring(METHOD_PREFIX.length());
				mMethods.add(loadMethod(data, methodId));
			}
		}
	}

	/** 
	 * Load Method Information
	 * @param data The property holders
	 * @param methodId used to identify method
	 * @return Method Info
	 */
	private static MethodInfo loadMethod(Properties data, String methodId){
		String methodName = data.getProperty(METHOD_PREFIX + methodId);
		String methodDesc = data.getProperty(METHOD_DESC_PREFIX + methodId);
		
		int paramIdx = 0;
		List<ParamInfo> params = new ArrayList<>();
		while(true){
			// Parameter keys are numbered from 0 with no gaps; the first missing index ends the
			// list, so a hole drops every later parameter.
			String paramId = methodId + KEY_SEPARATOR + paramIdx++;
			String paramName = data.getProperty(PARAM_PREFIX + paramId);
			if( paramName == null ){
				break;
			}
			
			String paramDesc = data.getProperty(PARAM_DESC_PREFIX + paramId);
			String paramType = data.getProperty(PARAM_TYPE_PREFIX + paramId);
			
			params.add(new ParamInfo( paramName, paramDesc, paramType ));
		}

		
		return new MethodInfo( methodName, methodDesc, params );
	}

	/** 
	 * Store Method Information
	 * @param data The property holders
	 * @param mi Method Info
	 */
	private static void storeMethod(Properties data, MethodInfo mi){
		// The signature keys every property of this method, so two methods with the same name and
		// parameter types overwrite each other.
		String methodId = mi.getNameSig();
		data.setProperty(METHOD_PREFIX + methodId, mi.getName());
		// Properties.setProperty rejects null, so every description, name and type must be
		// non-null to store.
		data.setProperty(METHOD_DESC_PREFIX + methodId, mi.getDescription());
		
		int paramIdx = 0;
		for( ParamInfo pi : mi.getParameters() ){
			String paramId = methodId + KEY_SEPARATOR + paramIdx++;
			data.setProperty(PARAM_PREFIX + paramId, pi.getName());
			data.setProperty(PARAM_DESC_PREFIX + paramId, pi.getDescription());
			data.setProperty(PARAM_TYPE_PREFIX + paramId, pi.getType());
		}
	}
	
	/** 
	 * Store data into the OutputStream
	 * @param os the OutputStream to store the data in
	 * @param comments
	 * @throws IOException
	 */
	public void store(OutputStream os, String comments) throws IOException{
		Properties data = new Properties();
		data.setProperty(DESCRIPTION_KEY, mDescription);
		
		for( MethodInfo mi : mMethods ){
			storeMethod(data, mi);
		}
		
		data.store(os, comments);
	}

	/** 
	 * Get JavaDoc Properties File name
	 * @param className Java Class's name
	 * @return Generated File Name
	 */
	public static String getStorageFileName(String className){
        // Maps a class name to a resource path, e.g. "a.b.C" gives "a/b/C_JavadocInfo.properties".
        String fileName = className.replace(".", "/");
        fileName = fileName + FILENAME_SUFFIX;
        return fileName;
	}
	
	/** 
	 * Get Java Class Description
	 * @return Java Class Description
	 */
	public String getDescription() {
		return mDescription;
	}

	/** 
	 * Add an other Method to current methods list.
	 * @param mi Mehod Info
	 */
	public void addMethod( MethodInfo mi ){
		mMethods.add(mi);
	}
	
	/** 
	 * Getter Java Class Method List
	 * @return Java Class Method List
	 */
	public List<MethodInfo> getMethods() {
		// Read-only view; later addMethod calls show through it.
		return Collections.unmodifiableList(mMethods);
	}

	/** 
	 * Merge methods of one Java Class's info into another
	 * @param to Destination the source methods are merged into
	 * @param from Source whose methods are merged
	 */
	public static void merge(JavadocInfo to, JavadocInfo from) {
		// get the requisite info from the source and merge it into the destination.
		if( to == null ){
			throw new IllegalArgumentException("Null destination.");
		}
		if( from == null ){
			// nothing to merge
			return;
		}
		
		// Matching uses MethodInfo equality, which compares signatures only, so a source method
		// whose signature is already present is skipped even if its text differs.
		Set<MethodInfo> methods = new HashSet<>(to.getMethods());
		// Duplicates within the source itself are all added, since the set is not updated inside
		// the loop.
		for( MethodInfo mi : from.mMethods) {
			if( !methods.contains(mi) ){
				to.addMethod(mi);
			}
		}
	}

	/** 
	 * Java class Property's base
	 */
	private static class MemberInfo {
		private final String mName;
		private final String mDescription;

		/** 
		 * Create member descriptor which be used to serialize the java class's properties into ".properties"
		 * @param name The member name
		 * @param description The member description
		 */
		protected MemberInfo( String name, String description ){
			mName = name;
			mDescription = description;
		}
		
		/** 
		 * Getter of the property name
		 * @return The property name
		 */
		public String getName() {
			return mName;
		}

		/** 
		 * Getter of the property description
		 * @return The property description
		 */
		public String getDescription() {
			return mDescription;
		}
	}
	
	/** 
	 * The java class's method property
	 */
	public static final class MethodInfo extends MemberInfo {
		private final List<ParamInfo> mParameters;
		private final String mNameSig;
		
		/** 
		 * Create method descriptor which be used to serialize the java class's method property into ".properties"
		 * @param name The method name
		 * @param description The method description
		 * @param parameters The method parameter list
		 */
		public MethodInfo( String name, String description, List<ParamInfo> parameters ){
			super( name, description );
			// Copied, so later changes to the caller's list do not affect the signature computed
			// below.
			mParameters = Collections.unmodifiableList(new ArrayList<>(parameters));
			
			// Signature is name plus each parameter type followed by ';', e.g. "run(int;String;)";
			// parameter names are left out.
			StringBuffer nameSig = new StringBuffer(getName());
			nameSig.append("(");
			for( ParamInfo p : mParameters ){
				nameSig.append( p.getType() );
				nameSig.append(";");
			}
			nameSig.append(")");
			
			mNameSig = nameSig.toString();
		}

		public List<ParamInfo> getParameters() {
			return mParameters;
		}

		public String getNameSig(){
			return mNameSig;
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			MethodInfo that = (MethodInfo) o;

			// Equality and hash use the signature only, to match the merge and storage keys.
			return mNameSig.equals(that.mNameSig);

		}

		@Override
		public int hashCode() {
			return mNameSig.hashCode();
		}
	}
	
	/** 
	 * The java class's parameter property
	 */
	public static final class ParamInfo extends MemberInfo {
		private final String mType;
		
		/** 
		 * Create parameter descriptor which be used to serialize the java class's method property into ".properties"
		 * @param name The parameter name
		 * @param description The parameter description
		 * @param type The parameter class
		 */
		public ParamInfo(String name, String description, String type ){
			super(name, description);
			mType = type;
		}
		
		public String getType(){
			return mType;
		}

	}

}
