/*
 * Generates a script block and two dialogue forms for creating and deleting items of one kind,
 * named by the type argument. The optional fields argument lists the inputs of the create form,
 * each with an optional length hint resolved through the security service. The parsed names feed
 * the input ids, the JavaScript that reads them and the remote call that receives them, so these
 * three stay in step. The generated functions call a Sec<type>Updater object and reload the parent
 * content frame when the reply is 'Success!'; otherwise they show the reply in an error span.
 * Output reaches the template only when the returned writer is closed.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import freemarker.template.TemplateModelException;
import freemarker.template.TemplateTransformModel;

import java.io.Writer;
import java.util.Map;

@FindbugsSuppressWarnings(
    value={"DM_NUMBER_CTOR",
           "SBSC_USE_STRINGBUFFER_CONCATENATION",
           "DM_STRING_VOID_CTOR"})
public class CreateFunctionsTransform implements TemplateTransformModel
{
    @SuppressWarnings("rawtypes")
	public Writer getWriter (Writer out, Map args) throws TemplateModelException
    {
        // The security service is looked up from the servlet context that createConfiguration
        // stored in FreemarkerTransformUtils, and it supplies the named length limits below.
        ISecurityService secSvc =
            SecurityHelper.getSecurityService (FreemarkerTransformUtils.getServletContext ());
        String type =
                FreemarkerTransformUtils.getVar (args, "type", true);
        int level = 1;
        StringBuffer buf = new StringBuffer ();
        // These are the defaults when fields is absent: one field "name" with no length limit
        // (-1).
        String [] fieldsArray = { "name" };
        String[] i18FieldsArray = { "Name" };
        Integer[] fieldLengthsArray = { new Integer (-1) };

        String fields = FreemarkerTransformUtils.getVar (args, "fields", false);
        if (fields != null)
        {
            // Each comma-separated entry is a field name with an optional ":hint". For example,
            // "name:userNameLength,password:passwordLength,email:64" gives the fields name,
            // password and email, limited by the service's username limit, its password limit and
            // 64.
            fieldsArray = fields.split (",");
            fieldLengthsArray = new Integer [fieldsArray.length];
            for (int i = 0; i < fieldsArray.length; i++)
            {
                String [] parts = fieldsArray [i].split (":");
                if (parts.length > 1) // We have a keyword and length hint
                {
                    fieldsArray [i] = parts [0];
                    // Any other hint goes to Integer.valueOf, so a non-numeric hint throws
                    // NumberFormatException out of getWriter. Text after a second colon is
                    // ignored.
                    if (parts [1].equals ("userNameLength"))
                        fieldLengthsArray [i] = secSvc.getMaxUsernameLength ();
                    else if (parts [1].equals ("passwordLength"))
                        fieldLengthsArray [i] = secSvc.getMaxPasswordLength ();
                    else      // It's an absolute number
                        fieldLengthsArray [i] = Integer.valueOf (parts [1]);
                }
                else        // No length hint
                {
                    // -1 marks no limit, and the form omits maxlength for negative values.
                    fieldLengthsArray [i] = new Integer (-1);
                }
            }
            // The clone only sizes the label array to match the fields, because the loop below
            // overwrites every entry.
            i18FieldsArray = fieldsArray.clone ();
        }
        for (int i = 0; i < fieldsArray.length; i++)
        {
            // Labels are localized with the field name as both key and fallback, so the default
            // label "Name" set above is replaced by the lookup for "name".
            i18FieldsArray [i] = FreemarkerTransformUtils.getI18nText (
                fieldsArray [i], fieldsArray [i]);
        }
        // The first input gets focus when the create dialogue opens. The guard covers an empty
        // field list; for example, fields ",," splits into no entries and yields an empty id.
        String firstFieldName = (fieldsArray.length > 0) ?
            ("ND" + type + fieldsArray [0]) : ("");
        buf.append (newLine (level + 0) + "<script>");
        buf.append (newLine (level + 1) + "// Create " + type + newLine (level + 0));
        buf.append (newLine (level + 1) + "function create" + type + " () {");
        buf.append (newLine (level + 2) + "create" + type + "Dialogue.show ();");
        // Reopening the dialogue clears the previous entries and error message before the first
        // field is selected.
        buf.append (newLine (level + 2) + "$ ('CreateDialogue').reset ();");
        buf.append (newLine (level + 2) + "DWRUtil.setValue ($('NDError'), '');");
        buf.append (newLine (level + 2) + "$ ('" + firstFieldName + "').select ();");
        buf.append (newLine (level + 1) + "}" + newLine (level + 0));

        buf.append (newLine (level + 1) + "function cancelCreate" + type + "() {");
        buf.append (newLine (level + 2) + "create" + type + "Dialogue.hide ();");
        buf.append (newLine (level + 1) + "}" + newLine (level + 0));

        buf.append (newLine (level + 1) + "function actuallyCreate" + type + " () {");
        // Each field becomes a variable read from input id "ND"+type+field, the same id the form
        // inputs use below. For example, type "User" and field "name" read $('NDUsername').
        for (int f = 0; f < fieldsArray.length; f++)
        {
            buf.append (newLine (level + 2) +
                        "var " + fieldsArray [f] + " = DWRUtil.getValue ($('ND" +
                        type + fieldsArray [f] + "'));");
        }
        // Field values are passed in list order, followed by the callback, as in
        // SecUserUpdater.createNewUser (name, password, createUserResponse);
        buf.append (newLine (level + 2) + "Sec" + type + "Updater.createNew" + type + " (");
        for (int f = 0; f < fieldsArray.length; f++)
        {
            buf.append (fieldsArray [f] + ", ");
        }
        buf.append ("create" + type + "Response);");
        buf.append (newLine (level + 1) + "}" + newLine (level + 0));

        buf.append (newLine (level + 1) + "function create" + type + "Response (response) {");
        // Only the exact reply 'Success!' closes the dialogue and reloads the parent frame's
        // content, and any other reply is shown as the error text.
        buf.append (newLine (level + 2) + "if (response == 'Success!') {");
        buf.append (newLine (level + 3) + "cancelCreate" + type + " ();");
        buf.append (newLine (level + 3) + "parent.contentBox.location = parent.contentBox.location;");
        buf.append (newLine (level + 2) + "} else {");
        buf.append (newLine (level + 3) + "DWRUtil.setValue ($('NDError'), response);");
        buf.append (newLine (level + 2) + "}");
        buf.append (newLine (level + 1) + "}" + newLine (level + 0));


        buf.append (newLine (level + 1) + "// Delete " + type + newLine (level + 0));
        // The item name is shown in the DD<type>Name span, and actuallyDelete reads it back from
        // that span, so the name travels through the page rather than through a variable.
        buf.append (newLine (level + 1) + "function delete" + type + " (name) {");
        buf.append (newLine (level + 2) + "DWRUtil.setValue ($('DD" + type + "Name'), name);");
        buf.append (newLine (level + 2) + "DWRUtil.setValue ($('DDError'), ' ');");
        buf.append (newLine (level + 2) + "delete" + type + "Dialogue.show ();");
        buf.append (newLine (level + 2) + "$ ('DDSubmit').focus ();");
        buf.append (newLine (level + 1) + "}" + newLine (level + 0));

        buf.append (newLine (level + 1) + "function cancelDelete" + type + " () {");
        buf.append (newLine (level + 2) + "delete" + type + "Dialogue.hide ();");
        buf.append (newLine (level + 1) + "}" + newLine (level + 0));

        buf.append (newLine (level + 1) + "function actuallyDelete" + type + " () {");
        buf.append (newLine (level + 2) + "var name = DWRUtil.getValue ($('DD" +
                    type + "Name'));");
        buf.append (newLine (level + 2) + "Sec" + type + "Updater.delete" + type +
                    " (name, delete" + type + "Response);");
        buf.append (newLine (level + 1) + "}" + newLine (level + 0));

        buf.append (newLine (level + 1) + "function delete" + type + "Response (response) {");
        buf.append (newLine (level + 2) + "if (response == 'Success!') {");
        buf.append (newLine (level + 3) + "cancelDelete" + type + " ();");
        buf.append (newLine (level + 3) + "parent.contentBox.location = parent.contentBox.location;");
        buf.append (newLine (level + 2) + "} else {");
        buf.append (newLine (level + 3) + "DWRUtil.setValue ($('DDError'), response);");
        buf.append (newLine (level + 2) + "}");
        buf.append (newLine (level + 1) + "}");

        buf.append (newLine (level + 0) + "</script>" + newLine (level + 0));


        // Returning false from the submit handler stops the browser's own form submission, leaving
        // the remote call to do the work. The submit button's onclick runs the same command.
        String createCommand = "actuallyCreate" + type + " ();return false;";
        buf.append (newLine (level + 0) +
                    "<div dojoType='QuestDialog' " +
                    "id='Create" + type +
                    "Dialogue' bgColor='f8f8f8' bgOpacity='0.5' toggle='fade' " +
                    "toggleDuration='250'>" +
                    "<form id='CreateDialogue' onsubmit='" + createCommand + "'>");
        buf.append (newLine (level + 1) + "Create New " + type + "<br/>");
        buf.append (newLine (level + 1) + "<span id='NDError'></span>" +
                    newLine (level + 0));
        buf.append (newLine (level + 1) + "<table>");
        for (int f = 0; f < fieldsArray.length; f++)
        {
            String fieldName = "ND" + type + fieldsArray [f];
            buf.append (newLine (level + 2) + "<tr><td align='right'>");
            buf.append ("<label for='" + fieldName + "'>" +
                        i18FieldsArray [f] + "</label>");
            buf.append ("</td>" + newLine (level + 2) + "<td>");
            buf.append ("<input type='");
            // Field names that contain "password" in any case, such as "newPassword", get a masked
            // input.
            buf.append (lowerCase (fieldsArray [f]).contains ("password")
                        ? "password" : "text");
            buf.append ("' ");
            buf.append ("id='" + fieldName + "' name='" + fieldName + "' ");
            // maxlength is written only for non-negative lengths, so fields without a hint have no
            // limit in the browser.
            if (fieldLengthsArray [f] >= 0)
            {
                buf.append (" maxlength='" + fieldLengthsArray [f] +
                            "' ");
            }
            buf.append ("/></td></tr>");
        }
        buf.append (newLine (level + 1) + "</table>" + newLine (level + 0));
        buf.append (newLine (level + 1) + "<input type='submit' onclick='" +
                    createCommand +
                    "' value='Create'/>");
        buf.append (newLine (level + 1) + "<input type='button' " +
                    "onclick='cancelCreate" + type + " ();' value='Cancel'/>");
        buf.append (newLine (level + 0) + "</form></div>" + newLine (level + 0));


        String deleteCommand = "actuallyDelete" + type + " ();return false;";
        buf.append (newLine (level + 0) +
                    "<div dojoType='QuestDialog' " +
                    "id='Delete" + type + "Dialogue' " +
                    "bgColor='f8f8f8' bgOpacity='0.5' toggle='fade' " +
                    "toggleDuration='250'>");
        buf.append ("<form onsubmit='" + deleteCommand + "'>");
        buf.append (newLine (level + 1) + "Delete " + type + "<br/>");
        // The name filled in by delete<type> sits before a literal question mark, which forms the
        // prompt, for example "Delete User / alice?".
        buf.append (newLine (level + 1) + "<span id='DD" + type + "Name'></span>?<br/>");
        buf.append (newLine (level + 1) + "<span id='DDError'></span>");
        buf.append (newLine (level + 1) + "<input id='DDSubmit' type='submit' " +
                    "onclick='" + deleteCommand + "' value='Delete'/>");
        buf.append (newLine (level + 1) + "<input type='button' " +
                    "onclick='cancelDelete" + type + " ();' value='Cancel'/>");
        buf.append (newLine (level + 0) + "</form></div>");

        return FreemarkerTransformUtils.makeGenericWriter (buf, out);
    }

    // Returns a newline followed by level tabs, used to indent the generated markup.
    public String newLine (int level)
    {
        String result = "\n";
        for (int i = 0; i < level; i++)
            result += "\t";
        return result;
    }

    // Lowercases the string one character at a time with Character.toLowerCase. It serves only the
    // password test above.
    public String lowerCase (String s)
    {
        String result = new String ();
        for (int i = 0; i < s.length (); i++)
        {
            result += Character.toLowerCase (s.charAt (i));
        }
        return result;
    }
}
