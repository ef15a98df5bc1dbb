/*
 * Renders a filter cell for one grid column: a header-style element holding a magnifier icon, a
 * text input prefilled with a localized placeholder, and a hidden cancel link, whose handlers call
 * page scripts with the grid name and column index. The transform ignores its body text. getWriter
 * builds the whole fragment up front, and the returned writer copies it to the template output
 * only when FreeMarker closes it.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import freemarker.template.TemplateModelException;
import freemarker.template.TemplateTransformModel;

import java.io.Writer;
import java.util.Map;

public class CreateFilterBoxTransform implements TemplateTransformModel
{
    public Writer getWriter (Writer out, @SuppressWarnings("rawtypes") Map args)
        throws TemplateModelException
    {
        // Optional arguments get defaults when absent: tag becomes "th" and grid becomes "grid".
        // The field and index arguments are required, so getVar throws a TemplateModelException if
        // either is missing.
        String tagArgument = FreemarkerTransformUtils.getVar (args, "tag", false);
        if (tagArgument == null)
            tagArgument = "th";

        String gridArgument = FreemarkerTransformUtils.getVar (args, "grid", false);
        if (gridArgument == null)
            gridArgument = "grid";

        String fieldArgument = FreemarkerTransformUtils.getVar (args, "field", true);

        String indexArgument = FreemarkerTransformUtils.getVar (args, "index", true);

        // The localized text is read through the value stack stored for this thread by
        // populateContext, so the transform must run inside a request that went through it.
        String initialFilterValue = FreemarkerTransformUtils.getI18nText (
            "filter.initialValue", "Filter...");

        // The context path prefixes the icon URLs, so a base of "/admin" yields
        // "/admin/images/icons/mag_glass.gif".
        String base = FreemarkerTransformUtils.getBase ();

        int level = 1;
        // Element ids derive from the field argument, so field "user" gives userFilterBox,
        // userFilterPattern and userFilterCancel.
        StringBuffer buf = new StringBuffer ();
        buf.append (newLine (level + 0) + "<" + tagArgument + " id=\"" +
                    fieldArgument + "FilterBox\">");
        buf.append (newLine (level + 1) + "<img src=\"" + base +
                    "/images/icons/mag_glass.gif\" " +
                    "style=\"border:none; vertical-align:middle;\"/>");
        buf.append (newLine (level + 1) + "");
        buf.append (newLine (level + 1) + "<input id=\"" + fieldArgument +
                    "FilterPattern\" type=\"text\" " +
                    "style=\"border:none; width:80%; color:#CCCCCC; " +
                    "vertical-align:middle;\"");
        buf.append (newLine (level + 4) + "value=\"" + initialFilterValue + "\" " +
                    "onfocus=\"sdgColumnFilterEntry (" + gridArgument + ", " +
                    indexArgument + ");\"");
        buf.append (newLine (level + 4) + "onkeyup=\"sdgApplyColumnFilter (" +
                    gridArgument + ", " + indexArgument + ", value);\"/>");

        buf.append (newLine (level + 1) + "<a href=\"javascript: " +
                    "sdgCancelColumnFilter (" + gridArgument + ", " +
                    indexArgument + ");\" " +
                    "id=\"" + fieldArgument + "FilterCancel\" " +
                    "style=\"visibility:hidden;\">");
        buf.append (newLine (level + 2) + "<img src=\"" + base +
                    "/images/icons/cancel_x.gif\" " +
                    "style=\"border:none; vertical-align:middle;\"/>");
        buf.append (newLine (level + 1) + "</a>");
        buf.append (newLine (level + 0) + "</" + tagArgument + ">");

        return FreemarkerTransformUtils.makeGenericWriter (buf, out);
    }


    /**
     * Returns a newline followed by level tabs, so level 2 gives "\n\t\t". Callers add offsets to
     * a base level of 1 to indent nested markup.
     */
    public String newLine (int level)
    {
        StringBuffer result = new StringBuffer ("\n");
        for (int i = 0; i < level; i++)
            result.append ("\t");
        return result.toString ();
    }


}
