package com.raldaro.nitro.service.sl.impl.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is a servlet that is executed for each HTTP request in which a
 * client fetches an output file of a command; it streams the server file
 * named by the "filename" parameter and deletes it, or answers 404 when that
 * is no command output (a "cmdline_*.to_download" file of the temp folder,
 * as AbstractCommand creates them; the client takes any status but 200 as a
 * failure).
 */
public class FileDownloadServlet extends HttpServlet {

   private static final long serialVersionUID = -2301787337962391187L;

   private static final String FILE_PARAM = "filename";
   private static final int BUFFER_SIZE = 4096;

   @Override
   protected void doGet(HttpServletRequest httpServletRequest,
                        HttpServletResponse httpServletResponse) throws ServletException, IOException {

      String fileName = httpServletRequest.getParameter(FILE_PARAM);
      File file = fileName == null ? null : new File(fileName).getCanonicalFile();
      if (file == null || !file.isFile() || !file.getName().startsWith("cmdline_") || !file.getName().endsWith(".to_download")
            || !file.getParentFile().equals(new File(System.getProperty("java.io.tmpdir")).getCanonicalFile())) {
         httpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND, "No such file: " + fileName);
         return;
      }

      httpServletResponse.setContentType("application/octet-stream");
      httpServletResponse.setContentLength((int) file.length());
      InputStream in = new FileInputStream(file);
      try {
         OutputStream out = httpServletResponse.getOutputStream();
         byte buf[] = new byte[BUFFER_SIZE];
         int bytesRead;
         while ((bytesRead = in.read(buf)) != -1) {
            out.write(buf, 0, bytesRead);
         }
      } finally {
         in.close();
         file.delete();
      }
   }
}
