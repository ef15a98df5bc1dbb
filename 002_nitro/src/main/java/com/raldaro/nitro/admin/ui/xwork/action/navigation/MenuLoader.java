package com.raldaro.nitro.admin.ui.xwork.action.navigation;

import com.opensymphony.util.ClassLoaderUtil;

import freemarker.ext.dom.NodeModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads menu items from the configuration file.
 */
public class MenuLoader {
	
	static final NodeModel  loadMenuXml() {
		URL url = ClassLoaderUtil.getResource("views/admin/navigation/menuItems.xml", MenuAction.class);
		// The resource is read through its URL stream, so it works on disk and inside a jar;
		// a missing resource makes url null and fails with NullPointerException.
		try (Reader br = new BufferedReader(new InputStreamReader(url.openStream()))) {
			return NodeModel.parse(new InputSource(br));
		} catch (IOException e) {
			throw new IllegalStateException("Failed to load menu XML.", e);
		} catch (SAXException e) {
			throw new IllegalStateException("Error parsing menu XML.", e);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException("Unable to load XML parser.", e);
		}
	}
}
