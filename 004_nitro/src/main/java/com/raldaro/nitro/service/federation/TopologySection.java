/*
 * Collects one serializable batch of topology data: nodes keyed by unique id with their attributes
 * and references, plus deduplicated observation, property and topology type descriptors and any
 * errors. Callers build the section through addNode and the add*Type methods, then read it back
 * through the getters. Attribute values other than null, strings and numbers are serialized into
 * byte wrappers when they are set. A bad value therefore becomes an entry in the error list
 * instead of breaking serialization of the whole section, and on reading each wrapper turns back
 * into its value.
 */
package com.raldaro.nitro.service.federation;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.FakeThrowable;
import com.raldaro.nitro.model.topology.TopologyObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TopologySection implements Serializable {

	private static final long serialVersionUID = 2347322660042988580L;

	private static final LogCategory CAT = LogCategory.getInstance(TopologySection.class);
	/**
	 * Initial capacity hints for the duplicate-check sets; the observation figure also sizes the
	 * property-type set.
	 */
	private static final int ESTIMATED_AVG_OBSERVATIONS_PER_SECTION = 32;
	private static final int ESTIMATED_AVG_TYPES_PER_SECTION = 128;

	/**
	 * Nodes by unique id; addNode keeps at most one node per id.
	 */
	private final Map< String, Node > mNodes = new HashMap< String, Node >( 4 );
	private final Collection< ObservationType > mObservationTypes = new LinkedList< ObservationType >();
	/**
	 * Keys already present in mObservationTypes, in the form type#observationName. Being
	 * transient, this set is not written out with the section, so only the section being filled
	 * performs the check.
	 */
	private final transient Set< String > mAddedObservationTypes = new HashSet< String >( ESTIMATED_AVG_OBSERVATIONS_PER_SECTION );
	
    private final Collection< PropertyType > mPropertyTypes = new LinkedList< PropertyType >();
    private final transient Set< String > mAddedPropertyTypes = new HashSet< String >( ESTIMATED_AVG_OBSERVATIONS_PER_SECTION );
    
	private final List< TypeInfo > mTopologyTypes = new LinkedList< TypeInfo >();
	private final transient Set< String > mAddedTopologyTypes = new HashSet< String >( ESTIMATED_AVG_TYPES_PER_SECTION );
	
	/**
	 * Errors found while filling the section; not transient, so they travel with it to whoever
	 * reads it back.
	 */
	private final Collection< FakeThrowable > mErrors = new LinkedList< FakeThrowable >();
	/**
	 * Errors raised while reading the section back, such as a wrapped attribute that fails to
	 * deserialize; transient and created on first use by getLocalErrorsList.
	 */
	private transient Collection< Throwable > mLocalErrors;

	public Collection< Node > getNodes() {
		return Collections.unmodifiableCollection( mNodes.values() );
	}
	
	/**
	 * Returns the existing node for uniqueId or creates and registers one. Calling addNode("Host",
	 * "h1") twice yields the same node; a later addNode("Agent", "h1") throws
	 * IllegalStateException because that id is already bound to Host.
	 */
	public Node addNode( String typeName, String uniqueId ) {
		Node node = mNodes.get( uniqueId );
		if (node != null) {
			if ( !node.getTypeName().equals( typeName ) ) {
				throw new IllegalStateException( "Type name mismatch: " + typeName + ", expected: " + node.getTypeName() + ", id: " + uniqueId );
			}
		}
		else {
			node = new Node( typeName, uniqueId );
			mNodes.put( uniqueId, node );
		}
		return node;
	}
	
	public Collection<? extends Throwable> getErrors() {
		return Collections.unmodifiableCollection( mErrors );
	}
	
	private void addError( Throwable cause ) {
		// errors are stored as FakeThrowable wrappers
		mErrors.add( new FakeThrowable( cause ) );
	}
	
	public Collection<Throwable> getLocalErrors() {
		return Collections.unmodifiableCollection( getLocalErrorsList() );
	}
	
	private void addLocalError( Throwable cause ) {
		getLocalErrorsList().add( cause );
	}
	
	/**
	 * Lazy creation matters because the field is transient and not restored when the section is
	 * read, so getLocalErrors returns an empty view rather than failing when nothing went wrong.
	 */
	private Collection< Throwable > getLocalErrorsList() {
		if ( mLocalErrors == null ) {
			// initialize the lazy-loaded local errors - and do that the first time the local error is encountered
			mLocalErrors = new LinkedList< Throwable >();
		}
		return mLocalErrors;
	}
	
	/**
	 * Null, String and Number values are stored directly; anything else is serialized now into a
	 * SerializableValueWrapper, whose IOException setAttr turns into a section error.
	 */
	private Object wrapAttributeValue( Object value ) throws IOException {
		if ( value == null ) {
			return value;	// nulls are passed as is
		}
		
		if ( value instanceof String ) {
			return value;
		}
		if ( value instanceof Number ) {
			return value;
		}
		
		return new SerializableValueWrapper( value );
	}
	
	public Collection< ObservationType > getObservationTypes() {
		return Collections.unmodifiableCollection( mObservationTypes );
	}
	
	/**
	 * Deduplicates on topologyTypeName#observationName only, so the first call wins: after
	 * ("Host", "gauge", "cpu", "%"), a call with ("Host", "counter", "cpu", "ms") is ignored.
	 */
	public void addObservationType( String topologyTypeName, String observationType, String observationName, String unit ) {
		String key = topologyTypeName + '#' + observationName;
		if(mAddedObservationTypes.contains( key )) {
			// already added, skip
			return;
		}
		mAddedObservationTypes.add( key );
		mObservationTypes.add( new ObservationType( topologyTypeName, observationType, observationName, unit ) );
	}
	
    public Collection<PropertyType> getPropertyTypes() {
        if(mPropertyTypes == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableCollection(mPropertyTypes);
    }
    
    public List<TypeInfo> getTopologyTypes() {
        if(mTopologyTypes == null) {
            return Collections.emptyList();
        }
        return Collections.unmodifiableList(mTopologyTypes);
    }
    
    /**
     * Same first-wins rule keyed on declaringTypeName#propertyName; the flags, description and
     * unit of later duplicates are dropped.
     */
    public void addPropertyType(String declaringTypeName, String valueTypeName, String propertyName, String description,  boolean isMany, boolean isContainment, boolean isIdentity, String unit)
    {
        String key = declaringTypeName + '#' + propertyName;
        if(mAddedPropertyTypes.contains(key)) {
            // already added, skip
            return;
        }
        mAddedPropertyTypes.add(key);
        mPropertyTypes.add(new PropertyType( declaringTypeName, valueTypeName, propertyName, description, isMany, isContainment, isIdentity, unit ));
    }
    
    /**
     * Set.add reports whether the name was new, so this returns true only on the first call for a
     * type name, and the other arguments of repeats are ignored.
     */
    public boolean addTopologyType(String topologyTypeName, String superTypeName, String cartridgeName, String cartridgeVersion)
    {
        if(mAddedTopologyTypes.add( topologyTypeName )) {
            // new type was added
            mTopologyTypes.add( new TypeInfo( topologyTypeName, superTypeName, cartridgeName, cartridgeVersion ) );
            return true;
        }
        return false;
    }
    
    public static final class PropertyType implements Serializable {
        
        private static final long serialVersionUID = 5105868147589775710L;
        
        private final String mDeclaringTypeName;
        private final String mValueTypeName;
        private final String mPropertyName;
        private final String mDescription;
        private final boolean mIsMany;
        private final boolean mIsContainment;
        private final boolean mIsIdentity;
        private final String mUnit;
        
        public PropertyType(String declaringTypeName, String valueTypeName, String propertyName, String description,  boolean isMany, boolean isContainment, boolean isIdentity, String unit) {
            
            mDeclaringTypeName = declaringTypeName;
            mValueTypeName = valueTypeName;
            mPropertyName = propertyName;
            mDescription = description;
            mIsMany = isMany;
            mIsContainment = isContainment;
            mIsIdentity = isIdentity;
            mUnit = unit;
        }
        
        public String getDeclaringTypeName() {
            return mDeclaringTypeName;
        }
        
        public String getPropertyName() {
            return mPropertyName;
        }
        
        public String getDescription() {
            return mDescription;
        }
        
        public String getValueTypeName() {
            return mValueTypeName;
        }
        
        public boolean isMany() {
            return mIsMany;
        }
        
        public boolean isContainment() {
            return mIsContainment;
        }
        
        public boolean isIdentity() {
            return mIsIdentity;
        }
        
        public String getUnit() {
            return mUnit;
        }
        
    }
	
	/**
	 * Built only through addObservationType, since the constructor is private.
	 */
	public static final class ObservationType implements Serializable {
		
		private static final long serialVersionUID = 5105868147589775710L;
		
		private final String mTopologyTypeName;
		private final String mObservationType;
		private final String mObservationName;
		private final String mUnit;
		
		private ObservationType(String topologyTypeName, String observationType, String observationName, String unit) {
			mTopologyTypeName = topologyTypeName;
			mObservationType = observationType;
			mObservationName = observationName;
			mUnit = unit;
		}
		
		public String getTopologyTypeName() {
			return mTopologyTypeName;
		}
		
		public String getObservationType() {
			return mObservationType;
		}
		
		public String getObservationName() {
			return mObservationName;
		}
		
		public String getUnit() {
			return mUnit;
		}
		
	}

	/**
	 * Inner rather than static, so each node holds a reference to its enclosing section, and
	 * serializing a node also serializes that section; setAttr relies on this reference to reach
	 * addError.
	 */
	public final class Node implements Serializable {
		
		private static final long serialVersionUID = -4487088027373585692L;
		
		private final String mTypeName;
		private final String mUniqueId;
		/**
		 * Values are null, String, Number or SerializableValueWrapper before serialization, and
		 * the restored values after it.
		 */
		private final Map< String, Object > mAttributes = new HashMap< String, Object >( 4 );
		/**
		 * Single and multi-valued references to other nodes, stored as given; the getters return
		 * these live maps.
		 */
		private final Map< String, Node > mRefNodes = new HashMap< String, Node >( 4 );
		private final Map< String, Collection< Node >> mRefNodeLists = new HashMap< String, Collection< Node >>( 4 );
		
		private transient TopologyObject mShell;
		
		public Node( String typeName, String uniqueId ) {
			mTypeName = typeName;
			mUniqueId = uniqueId;
		}
		
		public String getTypeName() {
			return mTypeName;
		}
		
		public String getUniqueId() {
			return mUniqueId;
		}
		
		public void setObjectAttr( String name, Node value ) {
			mRefNodes.put( name, value );
		}
		
		public void setObjectAttr( String name, Collection< Node > value ) {
			mRefNodeLists.put( name, value );
		}
		
		/**
		 * On failure nothing is put, so any earlier value under the same name stays, and the error
		 * is recorded in the section's serialized error list.
		 */
		public void setAttr( String name, Object value ) {
			try {
				value = wrapAttributeValue(value);
				mAttributes.put( name, value );
			}
			catch(IOException ex) {
				CAT.ignoreException( "Adding Serialization exception to the list of errors: " + ex, ex );
				addError( new IllegalStateException( "Unable to serialize attribute '" + name + "' in topology object " + mTypeName + " (" + mUniqueId + "): " + ex, ex ) );
			}
		}
		
		public Map< String, Object > getAttributes() {
			return mAttributes;
		}
		
		public Map< String, Node > getRefNodes() {
			return mRefNodes;
		}
		
		public Map< String, Collection< Node >> getRefNodeLists() {
			return mRefNodeLists;
		}
		
		public TopologyObject getShell() {
			return mShell;
		}
		
		public void setShell( TopologyObject shell ) {
			mShell = shell;
		}
		
	}
	
	public static final class TypeInfo implements Serializable {
	    
	    private static final long serialVersionUID = -1603316433745959381L;
	    
	    private final String mTypeName;
	    private final String mSuperTypeName;
	    private final String mCartridgeName;
	    private final String mCartridgeVersion;
	    
	    public TypeInfo(String typeName, String superTypeName, String cartridgeName,
                String cartridgeVersion) {
            super();
            this.mTypeName = typeName;
            this.mSuperTypeName = superTypeName;
            this.mCartridgeName = cartridgeName;
            this.mCartridgeVersion = cartridgeVersion;
        }

        public String getTypeName() {
            return mTypeName;
        }
	    
        public String getSuperTypeName() {
            return mSuperTypeName;
        }
        
        public String getCartridgeName() {
	        return mCartridgeName;
        }
	    
        public String getCartridgeVersion() {
            return mCartridgeVersion;
        }
	    
	}
	
	/**
	 * Holds an attribute value as serialized bytes; it is an inner class so that readResolve can
	 * report failures to the enclosing section.
	 */
	private class SerializableValueWrapper implements Serializable {
		
		private static final long serialVersionUID = -4140295646820595785L;
		
		private final byte[] mBytes;
		
		SerializableValueWrapper( Object object ) throws IOException {
			try {
				// lists are copied into a plain ArrayList before serializing
				if ( object instanceof List ) {
					// The bytes then hold a plain ArrayList whatever List implementation the
					// caller passed, such as an unmodifiable view; the elements themselves must
					// still be serializable.
					object = new ArrayList< Object >( (List< ?>)object );
				}
				
				ByteArrayOutputStream  baos = new ByteArrayOutputStream();
		        ObjectOutputStream		 oos = new ObjectOutputStream( baos );
		        oos.writeObject( object );
		        oos.close();
		        mBytes = baos.toByteArray();
		    }
		    catch(Exception ex) {
		        // Any failure, including a non-serializable element, is rethrown as IOException
		        // naming the value's class, with the original exception as cause.
		        IOException ioe = new IOException( "Serialization failed for object: " + ( (object == null) ? "null" : object.getClass().getName() ) );
		        ioe.initCause(ex);
		        throw ioe;
		    }
		}		
		
		/**
		 * Called by object deserialization after the wrapper is read, replacing it in the stream
		 * with the decoded value, so node attribute maps hold the real value. A failure yields
		 * null for that attribute and a local error instead of aborting the read of the section.
		 */
		protected Object readResolve() throws ObjectStreamException {
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream( mBytes );
		        ObjectInputStream     ois = new ObjectInputStream( bais );

		        Object value = ois.readObject();
		        ois.close();
				return value;
			}
			catch( Exception ex) {
				CAT.ignoreException( "Unable to deserialize attribute; will return null: " + ex, ex );
				addLocalError( ex );
				return null;
			}	
		}
	}


}
