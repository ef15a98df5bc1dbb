package com.raldaro.nitro.service.sl.impl.agent;

import com.raldaro.nitro.service.sl.interfaces.agent.InstancePropertyPath;
import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPath;
import com.raldaro.nitro.service.sl.interfaces.agent.PropertyPathBuilder;
import com.raldaro.nitro.service.sl.interfaces.agent.ShareablePropertyPath;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;

/** {@inheritDoc} */
public class PropertyPathBuilderImpl implements PropertyPathBuilder {

    /** path delimiter pattern */
    private static final String PATH_DELIMITER_PATTERN = "\\/";

    /** property name delimiter pattern */
    private static final String PROPERTY_NAME_DELIMITER_PATTERN = "\\|";

    /** adapter id */
    private String adapterId;

    /** type id */
    private String typeId;

    /** property name */
    private String propertyName;

    /** ids */
    private Set<String> ids;

    /** use a fake agent instance id? */
    private Boolean useFakeAgentInstanceId;

    /**
     * The default constructor sets the <code>useFakeAgentInstanceId</code> flag to <code>false</code> meaning that the
     * builder should build instance property path with the ids attribute set to the ids supplied to
     * {@link #setIds(java.util.Set)}.  If the ids attribute is set to null and the <code>propertyName</code> is
     * null then the builder will build a non-instance property path.
     */
    public PropertyPathBuilderImpl() {
        useFakeAgentInstanceId = false;
    }

    /** {@inheritDoc} */
    public String getAdapterId() {
        return adapterId;
    }

    /**
     * @param adapterId adapterId
     */
    public void setAdapterId(String adapterId) {
        this.adapterId = adapterId;
    }

    /** {@inheritDoc} */
    public String getTypeId() {
        return typeId;
    }

    /**
     * @param typeId typeId
     */
    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * @return property name
     */
    public String getPropertyName() {
        return propertyName;
    }

    /**
     * @param propertyName property name
     */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /** {@inheritDoc} */
    public Set<String> getIds() {
        return Collections.unmodifiableSet(ids);
    }

    /**
     * @param ids ids
     */
    public void setIds(Set<String> ids) {
        this.ids = ids;
    }

    /**
     * @return the whether to use a fake agent instance id value
     */
    public Boolean getUseFakeAgentInstanceId() {
        return useFakeAgentInstanceId;
    }

    /** {@inheritDoc} */
    public void setUseFakeAgentInstanceId(Boolean useFakeAgentInstanceId) {
        this.useFakeAgentInstanceId = useFakeAgentInstanceId;

        // if true then the builder uses the fake agent instance id to build an instance property path,
        // so reset the property name so that a shareable property path is not built instead
        if (useFakeAgentInstanceId) {
            propertyName = null;
        }
    }

    /** {@inheritDoc} */
    public PropertyPath buildPropertyPath() {
        // Both the adapter and the type are required; empty strings are rejected just like null.
        if (adapterId == null || adapterId.length() < 1) {
            throw new IllegalStateException("adapterId is null.  Cannot build a property path without an adapterId.");
        }
        if (typeId == null || typeId.length() < 1) {
            throw new IllegalStateException("typeId is null.  Cannot build a property path without a typeId.");
        }

        // agent or property instance
        if (useFakeAgentInstanceId) {
            // get rid of existing ids
            ids = new HashSet<String>(1);

            // hard code the fake agent instance id
            ids.add("~DEFAULT~");
        }

        // if the property name is not null then this is a shareable property path
        if (propertyName != null) {
            ShareablePropertyPath shareablePropertyPath = new ShareablePropertyPathImpl();
            ((ShareablePropertyPathImpl) shareablePropertyPath).setAdapterId(adapterId);
            ((ShareablePropertyPathImpl) shareablePropertyPath).setTypeId(typeId);
            ((ShareablePropertyPathImpl) shareablePropertyPath).setPropertyName(propertyName);

            return shareablePropertyPath;
        }
        // the ids may belong to an agent instance or to the fake instance standing for an agent type
        else if (ids != null) {
            InstancePropertyPath instancePropertyPath = new InstancePropertyPathImpl();
            ((InstancePropertyPathImpl) instancePropertyPath).setAdapterId(adapterId);
            ((InstancePropertyPathImpl) instancePropertyPath).setTypeId(typeId);
            ((InstancePropertyPathImpl) instancePropertyPath).setIds(ids);

            return instancePropertyPath;
        } else {
            PropertyPath propertyPath = new PropertyPathImpl();
            ((PropertyPathImpl) propertyPath).setAdapterId(adapterId);
            ((PropertyPathImpl) propertyPath).setTypeId(typeId);

            return propertyPath;
        }
    }

    /** {@inheritDoc} */
    public PropertyPath buildPropertyPath(String pathString) {
        URLCodec codec = new URLCodec();

        // remove leading delimiter
        if (pathString.startsWith("/")) {
            pathString = pathString.substring("/".length());
        }

        // Two tokens give an adapter and a type, or a type|name shareable; three tokens give an
        // instance; anything else is rejected.
        String[] tokens = pathString.trim().split(PATH_DELIMITER_PATTERN);

        try {
            // shareable property path
            if (tokens.length == 2) {
                adapterId = codec.decode(tokens[0]);

                String[] shareableTokens = tokens[1].split(PROPERTY_NAME_DELIMITER_PATTERN);
                // Without exactly one "|" the whole second token is decoded as the type id.
                if (shareableTokens.length == 2) {
                    typeId = codec.decode(shareableTokens[0]);
                    propertyName = codec.decode(shareableTokens[1]);
                } else {
                    typeId = codec.decode(tokens[1]);
                }
            }
            // agent instance property path
            else if (tokens.length == 3) {
                adapterId = codec.decode(tokens[0]);
                typeId = codec.decode(tokens[1]);

                // Decoding happens before the split, matching how the instance path encodes its
                // comma-joined ids.
                String[] idTokens = codec.decode(tokens[2]).split(",");
                for (String idToken : idTokens) {
                    // multiple ids are supported
                    if (ids == null) {
                        ids = new HashSet<String>(idTokens.length);
                    }

                    // A repeated id clears the ids and fails the build.
                    if (!ids.add(idToken)) {
                        ids = null;
                        throw new IllegalStateException("Attempted to build a property path with multiple identical ids.");
                    }
                }
            } else {
                throw new RuntimeException("The provided pathString is in an invalid format. pathString='"
                                           + pathString + "'");
            }
        } catch (DecoderException de) {
            throw new RuntimeException(de);
        }

        // Fields parsed here stay in the builder, so reset it before reusing it.
        return buildPropertyPath();
    }

    /** {@inheritDoc} */
    public void reset() {
        adapterId = null;
        typeId = null;
        ids = null;
        propertyName = null;
        // Returns the builder to its default so that the next build yields a plain property path.
        useFakeAgentInstanceId = false;
    }
}
