/*
 * Reads four portlet preferences, defaulting any missing one to an empty string, and checks each
 * in turn. It records a key for every failed check in one list and adds parse error text to a
 * message string. Nothing is thrown until all checks have run, so a single ValidatorException
 * reports every failure together.
 */
package com.raldaro.nitro.tools.web.portal.validator;

import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletPreferences;
import javax.portlet.PreferencesValidator;
import javax.portlet.ValidatorException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Validates the <code>host</code>,<code>port</code> and <code>iframeheight</code>,<code>viewId</code> parameters. JSR 168's
 * native validator mechanism is used.</p>
 * 
 */
public class PreferencesValidatorImpl implements PreferencesValidator
{

  private static final Log LOG = LogFactory.getLog(PreferencesValidatorImpl.class);
  
  public void validate(PortletPreferences portletPreferences) throws ValidatorException
  {
    // Holds failure keys such as "invalidPort", not preference names, and is handed to the
    // exception as its collection.
    List errors = new ArrayList();
    String excMessages = "";
    
    // A missing host and an empty host both become "" here, so host is the only value that must be
    // present.
    String host = portletPreferences.getValue("host", "");
    if(StringUtils.isEmpty(host))
    {
      errors.add("hostIsNull");      
    } 
    
    String port = portletPreferences.getValue("port", "");    
    // An empty port is skipped; only int parseability is checked, so "8080" and "-1" pass while
    // "80a" or "99999999999" fail.
    if(!StringUtils.isEmpty(port))
    {
      try
      {
        Integer.parseInt(port);
      }
      catch(NumberFormatException nfe)
      {
        LOG.debug("Expected NumberFormatException in the validation", nfe);
        errors.add("invalidPort");
        excMessages += nfe;
      }
    }
    
    String viewId = portletPreferences.getValue("viewId", "");
    if(!StringUtils.isEmpty(viewId))
    {
      // exactly one colon and one period, colon before period, no spaces
      int firstColon = viewId.indexOf(':');
      int lastColon = viewId.lastIndexOf(':');
      // Matching first and last indexes means the colon appears exactly once.
      boolean validFirstColon = (firstColon != -1 && firstColon == lastColon);
      int firstPeriod = viewId.indexOf('.');
      int lastPeriod = viewId.lastIndexOf('.');
      boolean validFirstPeriod = (firstPeriod != -1 && firstPeriod == lastPeriod);

      // Example: "app:view.x" has its colon at 4 and period at 9 and passes; "app.x:view" fails
      // because the colon follows the period, and ":view.x" fails with its colon at 0.
      if (!validFirstColon || !validFirstPeriod || firstColon >= firstPeriod ||
          firstColon == 0 || firstPeriod == 1 || viewId.indexOf(" ") != -1)
      {
        errors.add("invalidViewId");
      }
    }
    
    String height = portletPreferences.getValue("iframeheight", "");
    // The same parse rule as for port applies, so an empty height is accepted.
    if(!StringUtils.isEmpty(height))
    {
      try
      {
        Integer.parseInt(height);
      }
      catch(NumberFormatException nfe)
      {
        LOG.debug("Expected NumberFormatException in the validation", nfe);
        errors.add("invalidHeight");
        excMessages += "; " + nfe;
      }
    }
    
    if(!errors.isEmpty())
    {
      throw new ValidatorException("One or more preferences do not pass the validation: "+excMessages,errors);
    }
  }

}
