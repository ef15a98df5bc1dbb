package com.raldaro.nitro.admin.ui.xwork.support;

import com.opensymphony.xwork2.util.ValueStack;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.config.DefaultSettings;
import org.apache.struts2.views.freemarker.ScopesHashModel;

/**
 * A customized version of FreemarkerManager which allows us to scatter
 * things like global functions and other handy things throughout the
 * application -- rather than having them all in one horrible blob.
 */
public class FreemarkerManager
	extends org.apache.struts2.views.freemarker.FreemarkerManager
{
	private static final String GLOBAL_TEMPLATE_PATH =
		"/includes/globalIncludes.ftl";

	private static final String STYLE_MACROS_PATH =
		"/includes/styleMacros.ftl";

	private static final String PAGE_MACROS_PATH =
		"/includes/pageMacros.ftl";


	/**
	 * Each auto-include is pulled into every template this configuration processes, so the shared
	 * macros are available everywhere.
	 */
	private void customizeConfiguration (Configuration configuration)
		throws TemplateException
	{
		configuration.addAutoInclude (GLOBAL_TEMPLATE_PATH);
		configuration.addAutoInclude (STYLE_MACROS_PATH);
		configuration.addAutoInclude (PAGE_MACROS_PATH);
	}

	@Override
	protected Configuration createConfiguration (ServletContext servletContext)
		throws TemplateException
	{
		Configuration configuration = new Configuration ();
		customizeConfiguration (configuration);
		// Sets the static context that the transforms read through FreemarkerTransformUtils, e.g.
		// for the security service lookup.
		FreemarkerTransformUtils.setServletContext (servletContext);
		configuration.setTemplateLoader (getTemplateLoader (servletContext));
		// Template errors are rendered into the page as HTML debug output instead of being thrown.
		configuration.setTemplateExceptionHandler (
			TemplateExceptionHandler.HTML_DEBUG_HANDLER);
		configuration.setObjectWrapper (getObjectWrapper ());
		if (DefaultSettings.isSet ("struts.i18n.encoding"))
		{
			configuration.setDefaultEncoding (
				DefaultSettings.get ("struts.i18n.encoding"));
		}
		// Settings loaded here can override the values set above.
		loadSettings (servletContext, configuration);
		return configuration;
	}


	@Override
	public void populateContext (ScopesHashModel model,
								 ValueStack stack,
								 Object action,
								 HttpServletRequest request,
								 HttpServletResponse response)
	{
		super.populateContext (model, stack, action, request, response);
		// The stack and context path are stored per thread, and the transforms read them afterwards
		// while this request's templates render on the same thread.
		FreemarkerTransformUtils.setStack (stack);
		FreemarkerTransformUtils.setBase (request.getContextPath ());
	}

}
