package com.raldaro.common.log;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Opening a {@link FileLogTarget} whose log file cannot be created.
 */
public class FileLogTargetTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test(timeout = 10000)
    public void openFailsWhenTheDirectoryCannotBeCreated() throws IOException {
        // A plain file stands where the log directory should be, so the directory cannot be made.
        File notADirectory = mFolder.newFile("logs");
        if (System.getProperty("quest.home") == null) {
            System.setProperty("quest.home", mFolder.getRoot().getAbsolutePath());
        }
        FormattedFileLogTarget target =
            new FormattedFileLogTarget(LogLevel.INFO, new DefaultLogMessageFormatter(), "Test");
        target.setDirectory(new File(notADirectory, "server").getAbsolutePath());
        try {
            target.open();
            fail("a log file that cannot be created must be reported");
        } catch (IOException expected) {
            // reported to the caller, which drops the target
        }
    }
}
