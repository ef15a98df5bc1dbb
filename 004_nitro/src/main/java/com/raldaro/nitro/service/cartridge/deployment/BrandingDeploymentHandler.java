/*
 * Reads a component's branding XML and pushes its settings into the process-wide
 * BrandingCartridgeService singleton, resolving image files against the component directory. It
 * also copies an optional favicon.ico from that directory to the service's favicon location. Parse
 * and I/O errors are logged, not thrown, so deploy always ends by marking branding deployed. A
 * second deployment logs a collision and overwrites the values its own file sets. Undeploy resets
 * the whole service, whichever branding component is removed.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.branding.BrandingCartridgeService;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

  public class BrandingDeploymentHandler extends TransientSubDeploymentHandler
  {
    private static final LogCategory CAT = LogCategory.getInstance(BrandingDeploymentHandler.class);
    /**
     * Static singleton shared by every handler instance, so one deployment's values are visible to
     * all, and any undeploy clears them.
     */
    private static BrandingCartridgeService brandingCartridgeService = BrandingCartridgeService.getInstance();

    /**
     * If the branding file does not exist, only the deployed flag is set, and earlier values,
     * including the favicon, are left as they are.
     */
    protected Object deploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment) throws CartridgeDeploymentException
    {
      URL url;
      try
      {
        url = component.getDeployFileURL(componentDir);
      }
      catch (FileNotFoundException ex)
      {
        throw new CartridgeDeploymentException(ex.getMessage(), ex);
      }
      // The URL path is used as a file path without decoding.
      File buildFile = new File(url.getPath());
      if (buildFile.exists())
      {
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc;
        try
        {
          // The "file:/" system ID gives the parser a base for relative references.
          doc = builder.build(new FileInputStream(buildFile), "file:/");
          Element root = doc.getRootElement();
          // Each setting is applied only when both its element and its attribute are present, so a
          // missing one leaves the service's previous value in place.
          Element module = root.getChild("module");
          if (module != null)
          {
            String id = module.getAttributeValue("id");
            if (id != null)
              brandingCartridgeService.setModuleId(id);
            Element logo = module.getChild("logo");
            if (logo != null)
            {
              String alt = logo.getAttributeValue("altkey");
              if (alt != null)
                brandingCartridgeService.setAltLogo(alt);
              String link = logo.getAttributeValue("link");
              if (link != null)
                brandingCartridgeService.setLinkLogo(link);
            }
            List<Element> footers = module.getChildren("footer");
            // Footers are cleared whenever a module element exists, even one with no footer
            // children, then added in document order; null textkey or link values are passed on as
            // they are.
            brandingCartridgeService.clearFooters();
            for (Element footer : footers)
            {
              String key = footer.getAttributeValue("textkey");
              String link = footer.getAttributeValue("link");
              brandingCartridgeService.addFooterLink(key, link);
            }
          }
          module = root.getChild("initialView");
          if (module != null)
          {
            String id = module.getAttributeValue("id");
            if (id != null)
              brandingCartridgeService.setInitialViewId(id);
          }
          module = root.getChild("title");
          if (module != null)
          {
            String key = module.getAttributeValue("key");
            if (key != null)
              brandingCartridgeService.setApplicationTitle(key);
          }
          module = root.getChild("copyright");
          if (module != null)
          {
            String key = module.getAttributeValue("key");
            if (key != null)
              brandingCartridgeService.setCopyright(key);
          }
          module = root.getChild("patent");
          if (module != null)
          {
            String key = module.getAttributeValue("key");
            if (key != null)
              brandingCartridgeService.setPatent(key);
          }
          module = root.getChild("splash");
          if (module != null)
          {
            String f = module.getAttributeValue("file");
            if (f != null)
            {
              // Resolved against the component directory: file "img/s.png" in /cart/brand gives
              // /cart/brand/img/s.png; the file's existence is not checked.
              brandingCartridgeService.setSplash(new File(componentDir + File.separator + f));
            }
          }
          module = root.getChild("logo");
          if (module != null)
          {
            String f = module.getAttributeValue("file");
            if (f != null)
            {
              brandingCartridgeService.setLogo(new File(componentDir + File.separator + f));
            }
          }
          module = root.getChild("loginTitle");
          if (module != null)
          {
            String key = module.getAttributeValue("key");
            if (key != null)
              brandingCartridgeService.setLoginTitle(key);
          }
          InputStream in;
          OutputStream out;
          File f = new File(componentDir + File.separator + "favicon.ico");
          // Cleared before the existence check, so a branding component without favicon.ico
          // removes a favicon set by an earlier deployment.
          brandingCartridgeService.clearFavicon();
          if (f.exists())
          {
            in = new FileInputStream(f);
            out = new FileOutputStream(new File(brandingCartridgeService.getFaviconLocation()));
            // Copies in 512-byte chunks until read returns -1, which marks end of stream.
            byte[] buf = new byte[512];
            int len;
            while ((len = in.read(buf)) > 0)
            {
              out.write(buf, 0, len);
            }
            in.close();
            out.close();
          }
        }
        catch (JDOMException e)
        {
          CAT.log("jdomException", url.getPath(), e);
        }
        catch (FileNotFoundException e)
        {
          CAT.log("ioException", url.getPath(), e);
        }
        catch (IOException e)
        {
          CAT.log("ioException", url.getPath(), e);
        }
      }
      // A deployment while branding is already deployed only logs a collision and proceeds.
      if(brandingCartridgeService.isDeployed())
      {
        CAT.log("brandingCollision");
      }
      brandingCartridgeService.setDeployed(true);
      return null;
    }

    @Override
    protected void undeploy(Cartridge cartridge, Component component, File componentDir, Deployment deployment, Object handlerData) throws CartridgeDeploymentException
    {
      // Clears all service state for any undeployed branding component, including one whose values
      // were overwritten by another.
      brandingCartridgeService.reset();
    }

    public String getType()
    {
      return "Branding";
    }
  }
