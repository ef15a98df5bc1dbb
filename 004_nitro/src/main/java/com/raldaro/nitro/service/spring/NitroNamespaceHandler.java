/*
 * Adds a custom XML element, service, whose beans are parsed like ordinary bean elements but are
 * registered under their object-name when one is given, with the written id kept as an alias.
 * Spring's AbstractBeanDefinitionParser calls parseInternal, then resolveId, then
 * registerBeanDefinition. The definition attribute stored under STORE_ID_AS_ALIAS carries the id
 * from the second step to the third.
 */
package com.raldaro.nitro.service.spring;

import org.springframework.beans.factory.BeanDefinitionStoreException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.beans.factory.xml.AbstractBeanDefinitionParser;
import org.springframework.beans.factory.xml.NamespaceHandlerSupport;
import org.springframework.beans.factory.xml.ParserContext;
import org.springframework.util.StringUtils;
import org.w3c.dom.Element;

public class NitroNamespaceHandler extends NamespaceHandlerSupport {

  private static final String ON_ATTRIBUTE = "object-name";
  private static final String DN_ATTRIBUTE = "display-name";
  
  private static final String      ON_PROPERTY = "objectName";
  private static final String      DN_PROPERTY = "displayName";
  private static final String STORE_ID_AS_ALIAS = "id-as-alias";
  
  public void init() {
    super.registerBeanDefinitionParser( "service", new ServiceBeanDefinitionParser() );
  }
  
  private static class ServiceBeanDefinitionParser extends AbstractBeanDefinitionParser {

    @Override
    protected void registerBeanDefinition( BeanDefinitionHolder definition, BeanDefinitionRegistry registry ) {
      super.registerBeanDefinition( definition, registry );
      String alias = (String) definition.getBeanDefinition().getAttribute( STORE_ID_AS_ALIAS );
      
      if( StringUtils.hasText( alias ) ) {
        registry.registerAlias( definition.getBeanName(), alias );
      }
    }

    @Override
    protected String resolveId(
        Element element,
        AbstractBeanDefinition definition,
        ParserContext parserContext) throws BeanDefinitionStoreException {
      String id = super.resolveId( element, definition, parserContext );
      
      // Keep the original id so it can be registered as an alias later
      if( StringUtils.hasText( id ) ) {
        definition.setAttribute( STORE_ID_AS_ALIAS, id );
      }

      // A non-blank object-name overrides the id and becomes the registered bean name.
      String on = element.getAttribute( ON_ATTRIBUTE );
      
      if( StringUtils.hasText( on ) ) {
        id = on;
      }
      
      return id;
    }

    protected AbstractBeanDefinition parseInternal(
        Element element,
        ParserContext parserContext) {
      // The element is read as a standard bean definition. Both names are then also copied into
      // properties, and the parent is set to service-def, so the bean inherits whatever that
      // definition declares.
      BeanDefinitionHolder holder = parserContext.getDelegate().parseBeanDefinitionElement( element );
      GenericBeanDefinition bd = (GenericBeanDefinition)holder.getBeanDefinition();

      copyAttrValue( bd, element, DN_ATTRIBUTE, DN_PROPERTY );
      copyAttrValue( bd, element, ON_ATTRIBUTE, ON_PROPERTY );
      
      bd.setParentName( "service-def" );
      
      return bd;
    }

    private void copyAttrValue(BeanDefinition bd, Element element,
        String attrName, String propName) {
      // Blank or missing attributes set no property.
      String dn = element.getAttribute( attrName );
      
      if( StringUtils.hasText( dn ) ) {
        bd.getPropertyValues().addPropertyValue( propName, dn );
      }
    }
  }
}
