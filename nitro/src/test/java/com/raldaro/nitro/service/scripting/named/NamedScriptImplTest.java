package com.raldaro.nitro.service.scripting.named;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.raldaro.nitro.service.scripting.PersistableScript;
import com.raldaro.nitro.util.JibxHelper;

/**
 * A named script read from its XML form.
 */
public class NamedScriptImplTest {

    @Test
    public void scriptDocumentedWithoutExamplesHasNoExamples() throws Exception {
        String xml = "<persistable-script name=\"load\"><signature/>"
            + "<documentation><description>Current load</description></documentation>"
            + "<body>return 1</body></persistable-script>";

        PersistableScript script = (PersistableScript) JibxHelper.unmarshalXML(xml, PersistableScript.class);

        assertEquals("Current load", script.getDescription());
        assertEquals(0, script.getExamples().length);
    }
}
