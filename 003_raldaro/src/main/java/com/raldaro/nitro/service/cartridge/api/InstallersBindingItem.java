/*
 * Supplies the installers.xml entry of a cartridge from an InstallerManifest held in memory. Each
 * stream or hash request marshals the manifest to UTF-8 XML through its JiBX binding, so the bytes
 * reflect its state at that moment.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.cartridge.api.installer.InstallerManifest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.JiBXException;

public class InstallersBindingItem extends CartFileGeneratingItem
{

     private static final long serialVersionUID = -1121182931732089791L;
     /**
      * Transient, so Java serialization does not carry the manifest, and the field comes back null
      * after deserialization.
      */
     private transient InstallerManifest installerManifest = new InstallerManifest();
     

     protected InstallersBindingItem()
     {
     }

     public InstallersBindingItem(InstallerManifest installerManifest)
     {
          // Size starts at zero and is set only once buildBindingFile has run.
          super("installers.xml", 0L, null, null, false);
          this.installerManifest = installerManifest;
     }

     protected byte[] buildBindingFile()
     {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();

          try
          {
               // marshal the manifest through its JiBX binding
               IBindingFactory bindingFactory = BindingDirectory.getFactory(InstallerManifest.class);
               IMarshallingContext mctx = bindingFactory.createMarshallingContext();
               // Four-space indentation; changing it alters the bytes and hence any hash computed
               // from them.
               mctx.setIndent(4);

               // write output to the buffer.
               mctx.marshalDocument(installerManifest, "UTF-8", null, baos);
          }
          catch (JiBXException jbxe)
          {
               throw new CartridgeRuntimeException("Binding file cannot be generated. " +
                                                   " Factory error: " + jbxe.getMessage(), jbxe);
          }

          byte[] buffer = baos.toByteArray();
          // Records the true byte length of the most recently generated file.
          this.size = buffer.length;

          return buffer;
     }

     @Override
     public InputStream inputStreamSource() throws FileNotFoundException
     {
          byte[] array = buildBindingFile();
          InputStream is = new ByteArrayInputStream(array);
          
          return is;
     }

     @Override
     public void updateHashcodeFromSource(String algorithm) throws NoSuchAlgorithmException, IOException
     {
          InputStream is = new ByteArrayInputStream(this.buildBindingFile());
          // Hashes freshly generated bytes, which match what inputStreamSource returns only if the
          // manifest is unchanged between the two calls.
          hash = CartridgeUtil.generateHashcode(is, algorithm);
     }
}
