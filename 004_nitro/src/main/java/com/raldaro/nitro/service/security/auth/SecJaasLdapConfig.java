/*
 * Holds the LDAP settings for a JAAS login source and lets them be read or written as XML through
 * JiBX under index 26. The full constructor sets fifteen values, while toString reports more
 * fields, such as bindUserDN and searchTimeLimit. Reading goes either through the unmarshaller
 * found at index 26 or through JiBX_security_unmarshal_2_0, which frames the content reader with a
 * push and a pop on the context.
 */
package com.raldaro.nitro.service.security.auth;

import com.raldaro.nitro.service.security.auth.base.BaseSecJaasLdapConfig;
import com.raldaro.nitro.util.annotation.Hibernated;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

@Hibernated
public class SecJaasLdapConfig
    extends BaseSecJaasLdapConfig
    implements IUnmarshallable, IMarshallable
{
    /**
     * Names the two binding factories this class belongs to, each delimited by '|'.
     */
    public static final String JiBX_bindingList = 
        "|com.raldaro.nitro.service.security.auth.JiBX_securityFactory|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
    
    private static final long serialVersionUID = 1L;

    public SecJaasLdapConfig()
    {
    }

    public SecJaasLdapConfig(String id)
    {
        super(id);
    }

    public SecJaasLdapConfig(String id, String ldapSvrUrl, String principalDNPrefix,
                             String principalDNSuffix, String roleAttributeID,
                             String roleAttributeIsDN, String secSvcName,
                             String ualiasAttributeID, String rolesCtxDN,
                             String uidAttributeID, String matchOnUserDN,
                             String ldapInitialFactory, String ldapAuthType,
                             String loginModuleName, String secDomainName)
    {
        // Passes the fifteen values to the base in the same order. Most are Strings, so a swapped
        // argument still compiles but stores the value in the wrong setting.
        super(id, ldapSvrUrl, principalDNPrefix, principalDNSuffix, roleAttributeID, roleAttributeIsDN,
              secSvcName, ualiasAttributeID, rolesCtxDN, uidAttributeID, matchOnUserDN, ldapInitialFactory,
              ldapAuthType, loginModuleName, secDomainName);
    }

    @Override
    public String toString()
    {
        // Prints the settings in a fixed label order. Some labels are shorter than their getters,
        // such as ldapCfgId for getId, gidAttrId for getGidAttributeID and ualiasAttrID for
        // getUaliasAttributeID.
        return this.getClass().getSimpleName() + 
            "[" + 
            "ldapCfgId: " + this.getId() + ", " + 
            "bindPwdPrefix: " + this.getBindPwdPrefix() + ", " + 
            "bindUserDN: " + this.getBindUserDN() + ", " + 
            "gidAttrId: " + this.getGidAttributeID() + ", " + 
            "ldapAuthType: " + this.getLdapAuthType() + ", " + 
            "ldapSvrUrl: " + this.getLdapSvrUrl() + ", " + 
            "ldapSvrUrl2: " + this.getLdapSvrUrl2() + ", " + 
            "rolesCtxDN: " + this.getRolesCtxDN() + ", " + 
            "rolesCtxDN2: " + this.getRolesCtxDN2() + ", " + 
            "rolesCtxDN3: " + this.getRolesCtxDN3() + ", " + 
            "roleSearchMode: " + this.getRoleSearchMode() + ", " + 
            "ualiasAttrID: " + this.getUaliasAttributeID() + ", " + 
            "userCtxDN: " + this.getUserCtxDN() + ", " + 
            "maxRecDepth: " + this.getMaxRecDepth() + ", " + 
            "matchOnUserDN: " + this.getMatchOnUserDN() + ", " + 
            "parentGroupAttrID: " + this.getParentGroupAttrID() + ", " + 
            "principalDNPrefix: " + this.getPrincipalDNPrefix() + ", " + 
            "principalDNSuffix: " + this.getPrincipalDNSuffix() + ", " + 
            "roleAttributeID: " + this.getRoleAttributeID() + ", " + 
            "roleAttributeIsDN: " + this.getRoleAttributeIsDN() + ", " + 
            "uidAttributeID: " + this.getUidAttributeID() + ", " + 
            "searchOrder: " + this.getSearchOrder() + ", " + 
            "isLdapEnabled: " + this.isLdapEnabled() + ", " + 
            "searchTimeLimit: " + this.getSearchTimeLimit() + "]";
    }

    // JiBX 

    public static SecJaasLdapConfig JiBX_security_newinstance_2_0(UnmarshallingContext ctx)
                                                   throws JiBXException
    {
        // Used when no existing config is supplied; ctx is ignored and an empty config is
        // returned.
        return new SecJaasLdapConfig();
    }


    public final SecJaasLdapConfig JiBX_security_unmarshal_2_0(UnmarshallingContext ctx)
                              throws JiBXException
    {
        // Pushes this object as tracked so it is current while JiBX_security_unmarshal_1_0 fills
        // it. popObject must follow to restore the previous top.
        ctx.pushTrackedObject(this);

        JiBX_security_unmarshal_1_0(ctx);

        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException
    {
        // Uses the unmarshaller registered under index 26, the same value JiBX_getIndex returns.
        ctx.getUnmarshaller(26).unmarshal(this, ctx);
    }

    public final void JiBX_security_marshal_2_0(MarshallingContext ctx)
                     throws JiBXException
    {
        // The content writer runs between the push and the pop; keeping them paired leaves the
        // context stack as it was found.
        ctx.pushObject(this);
        JiBX_security_marshal_1_0(ctx);
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ctx) throws JiBXException
    {
        // Fetches the marshaller for index 26 by this class name and gives it this object to
        // write.
        ctx.getMarshaller(26, "com.raldaro.nitro.service.security.auth.SecJaasLdapConfig").marshal(this, ctx);
    }

    public int JiBX_getIndex()
    {
        // Must stay equal to the index used in marshal and unmarshal, or the two directions would
        // look up different entries.
        return 26;
    }

}
