package com.raldaro.nitro.service.sl.impl.upload;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * This class is a servlet that is executed for each HTTP request in which a
 * client has tried to upload one or more files; it parses the request and
 * writes each uploaded file to a unique temporary file. The full path of each
 * file is written (one per line) to the Writer.
 */
@SuppressWarnings("deprecation")
public class FileUploadServlet extends HttpServlet {

   private static final long serialVersionUID = 4543542374577196770L;

   protected transient DiskFileItemFactory mFactory;

   private static final String TEMP_FILE_PREFIX = "cmdline_";
   private static final String TEMP_FILE_SUFFIX = ".uploaded";

   @Override
   public void init(ServletConfig servletConfig) throws ServletException {

      super.init( servletConfig);

      /*
       * Instantiate a factory for disk-based file items; it will be
       * used to create uploaded file items. Note that the size
       * threshold is 0, meaning that file items will always be
       * written directly to disk rather than being buffered in memory.
       */
      mFactory = new DiskFileItemFactory();
      // A threshold of 0 means every item goes to disk, so each DiskFileItem has a backing file
      // that can be written out below.
      mFactory.setSizeThreshold(0);
   }

   /**
    * If the given request is correctly MIME multi-part encoded, then
    * this method writes out the paths of its uploaded files (one per line)
    * to the given HttpServletResponse.
    */
   @Override
   protected void doPost(HttpServletRequest httpServletRequest,
                         HttpServletResponse httpServletResponse) throws ServletException, IOException {

      ServletFileUpload fileUpload = new ServletFileUpload(mFactory);
      List uploadedFiles;

      try {
         // A FileUploadException becomes a ServletException carrying only the message, so the
         // original exception is not attached as the cause.
         uploadedFiles = fileUpload.parseRequest(httpServletRequest);
      } catch (FileUploadException e) {
         throw new ServletException(e.getMessage());
      }

      PrintWriter writer = httpServletResponse.getWriter();

      try {
         for (Object fileObj : uploadedFiles) {
            // The cast relies on the factory above, which only produces DiskFileItem instances.
            DiskFileItem fileItem = (DiskFileItem) fileObj;
            // Each item gets a fresh temp file with the "cmdline_" prefix and ".uploaded" suffix,
            // so two uploads never overwrite each other. Form fields are written out too, since
            // items are not filtered.
            File currFile = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX);
            fileItem.write(currFile);

            // The response body lists one absolute path per line, in the order the items were
            // parsed.
            writer.println(currFile.getAbsolutePath());
         }
      } catch (Exception e) {
         // Any failure, checked or not, is rethrown as an IOException with the original exception
         // kept as the cause. Paths already printed stay in the response.
         IOException exc = new IOException(e.toString());
         exc.initCause(e);
         throw exc;
      }
      finally {
         // The writer is closed even when a write fails, which ends the response.
         writer.close();
      }
   }
}
