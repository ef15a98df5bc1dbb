// Stand-in for the web component framework that hosts the admin console (com.raldaro.wcf, not in
// the tree): its reporting servlet, mapped in the console's web.xml. The framework's report
// renderer is not rebuilt. GET <console>/reporting/listReports answers the report definitions
// document (<report-definitions>) holding each <report-definition> element of the wcf.xml of the
// WCF modules the server holds (nitro:service=WCFPersistenceManagerService, which wcf:import fills).
// POST <console>/<pdf|csv|excel|xml>/<report id> takes the report parameters
// (<parameters user-id=""><parameter name="" value=""/></parameters>) and answers a plain document
// of that type holding the report's name, its user and those parameters.
package com.raldaro.wcf.reporting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.jboss.mx.util.MBeanServerLocator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ReportingServlet extends HttpServlet
{
    private static final String SPREADSHEET_NS = "urn:schemas-microsoft-com:office:spreadsheet";

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        if (!"/reporting".equals(req.getServletPath()) || !"/listReports".equals(req.getPathInfo()))
        {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        Document doc = newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("report-definitions"));
        for (Element definition : definitions())
        {
            root.appendChild(doc.importNode(definition, true));
        }
        resp.setContentType("text/xml");
        write(doc, resp.getOutputStream());
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        String format = req.getServletPath().substring(1);
        String id = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
        Element definition = null;
        for (Element d : definitions())
        {
            if (id.equals(d.getAttribute("id")))
            {
                definition = d;
            }
        }
        if (definition == null)
        {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No report " + id);
            return;
        }
        // The rows of the document: the report's name, its user, then each parameter given.
        List<String[]> rows = new ArrayList<String[]>();
        rows.add(new String[] { "report", definition.getAttribute("name") });
        Element params = parse(req.getInputStream()).getDocumentElement();
        rows.add(new String[] { "user", params.getAttribute("user-id") });
        NodeList list = params.getElementsByTagName("parameter");
        for (int i = 0; i < list.getLength(); i++)
        {
            Element p = (Element) list.item(i);
            rows.add(new String[] { p.getAttribute("name"), p.getAttribute("value") });
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if ("pdf".equals(format))
        {
            resp.setContentType("application/pdf");
            writePdf(rows, out);
        }
        else if ("csv".equals(format))
        {
            resp.setContentType("text/csv");
            PrintWriter w = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
            for (String[] row : rows)
            {
                w.print(csv(row[0]) + "," + csv(row[1]) + "\r\n");
            }
            w.flush();
        }
        else if ("excel".equals(format))
        {
            resp.setContentType("application/vnd.ms-excel");
            write(spreadsheet(rows), out);
        }
        else
        {
            resp.setContentType("text/xml");
            Document doc = newDocument();
            Element report = (Element) doc.appendChild(doc.createElement("report"));
            report.setAttribute("id", id);
            report.setAttribute("name", rows.get(0)[1]);
            report.setAttribute("user", rows.get(1)[1]);
            for (String[] row : rows.subList(2, rows.size()))
            {
                Element p = (Element) report.appendChild(doc.createElement("parameter"));
                p.setAttribute("name", row[0]);
                p.setAttribute("value", row[1]);
            }
            write(doc, out);
        }
        resp.setContentLength(out.size());
        out.writeTo(resp.getOutputStream());
    }

    private static void writePdf(List<String[]> rows, OutputStream out) throws IOException
    {
        PDDocument pdf = new PDDocument();
        try
        {
            PDPage page = new PDPage();
            pdf.addPage(page);
            PDPageContentStream text = new PDPageContentStream(pdf, page);
            text.beginText();
            text.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 12);
            text.setLeading(16);
            text.newLineAtOffset(50, 740);
            for (String[] row : rows)
            {
                text.showText(row[0] + ": " + row[1]);
                text.newLine();
            }
            text.endText();
            text.close();
            pdf.save(out);
        }
        finally
        {
            pdf.close();
        }
    }

    /**
     * An Excel XML spreadsheet of the rows, one cell a column.
     */
    private static Document spreadsheet(List<String[]> rows) throws ServletException
    {
        Document doc = newDocument();
        Element sheet = (Element) doc.appendChild(doc.createElementNS(SPREADSHEET_NS, "Workbook"))
            .appendChild(doc.createElementNS(SPREADSHEET_NS, "Worksheet"));
        sheet.setAttributeNS(SPREADSHEET_NS, "ss:Name", "Report");
        Element table = (Element) sheet.appendChild(doc.createElementNS(SPREADSHEET_NS, "Table"));
        for (String[] row : rows)
        {
            Element r = (Element) table.appendChild(doc.createElementNS(SPREADSHEET_NS, "Row"));
            for (String cell : row)
            {
                Element data = (Element) r.appendChild(doc.createElementNS(SPREADSHEET_NS, "Cell"))
                    .appendChild(doc.createElementNS(SPREADSHEET_NS, "Data"));
                data.setAttributeNS(SPREADSHEET_NS, "ss:Type", "String");
                data.setTextContent(cell);
            }
        }
        return doc;
    }

    private static String csv(String value)
    {
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * Each report-definition element of the wcf.xml of each WCF module the server holds.
     */
    @SuppressWarnings("unchecked")
    private static List<Element> definitions() throws ServletException
    {
        List<Element> definitions = new ArrayList<Element>();
        try
        {
            MBeanServer server = MBeanServerLocator.locateJBoss();
            ObjectName store = new ObjectName("nitro:service=WCFPersistenceManagerService");
            for (String group : (Collection<String>) server.invoke(store, "listModules", null, null))
            {
                InputStream in = (InputStream) server.invoke(store, "get", new Object[] { group, "wcf.xml" },
                    new String[] { String.class.getName(), String.class.getName() });
                try
                {
                    NodeList list = parse(in).getElementsByTagName("report-definition");
                    for (int i = 0; i < list.getLength(); i++)
                    {
                        definitions.add((Element) list.item(i));
                    }
                }
                finally
                {
                    in.close();
                }
            }
        }
        catch (Exception e)
        {
            throw new ServletException("Cannot read the report definitions of the WCF modules", e);
        }
        return definitions;
    }

    private static Document parse(InputStream in) throws IOException, ServletException
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new ServletException(e);
        }
    }

    private static Document newDocument() throws ServletException
    {
        try
        {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        catch (Exception e)
        {
            throw new ServletException(e);
        }
    }

    private static void write(Document doc, OutputStream out) throws ServletException
    {
        try
        {
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        }
        catch (Exception e)
        {
            throw new ServletException(e);
        }
    }
}
