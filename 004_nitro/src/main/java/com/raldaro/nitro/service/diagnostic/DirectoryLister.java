/*
 * Writes a recursive text listing of a directory tree to an Appendable by extending the commons-io
 * DirectoryWalker. Each directory gets a header line, and each file gets a line with its
 * permissions, size, modification date and time, and name. The listing ends with the free and
 * total space of the partition.
 */
package com.raldaro.nitro.service.diagnostic;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.Formatter;

import org.apache.commons.io.DirectoryWalker;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.IOFileFilter;

public class DirectoryLister extends DirectoryWalker {
	/**
	 * Set by list before walking; the handle methods write to it, so a walk started without list
	 * hits a null output, and one instance should not list two trees at once.
	 */
	private Appendable output;

	public DirectoryLister(FileFilter filter, int depthLimit) {
		super(filter, depthLimit);
	}

	public DirectoryLister(IOFileFilter directoryFilter,
			IOFileFilter fileFilter, int depthLimit) {
		super(directoryFilter, fileFilter, depthLimit);
	}

	public DirectoryLister() {
		super();
	}

	@Override
	protected boolean handleDirectory(File directory, int depth,
			Collection results) throws IOException {
		output.append("\nDirectory of: " + directory + "\n");
		return super.handleDirectory(directory, depth, results);
	}

	@Override
	protected void handleFile(File file, int depth, Collection results)
			throws IOException {
		// The flags print in r, w, x order regardless of the order they are declared in; for
		// example, a readable, writable, non-executable file shows rw-.
		char x = file.canExecute() ? 'x' : '-';
		char r = file.canRead() ? 'r' : '-';
		char w = file.canWrite() ? 'w' : '-';
		Date lastModified = new Date(file.lastModified());
		// A human-readable size in whole units, such as 1 KB for 1536 bytes, right-aligned in 15
		// columns by the format below.
		String size = FileUtils.byteCountToDisplaySize(file.length());
		String fName = FilenameUtils.getName(file.getCanonicalPath());
		StringBuilder sb = new StringBuilder();
		Formatter fmt = new Formatter(sb);
		fmt.format("%c%c%c %15s %tF %tR %s\n", r, w, x, size, lastModified,
				lastModified, fName);
		output.append(sb);
		super.handleFile(file, depth, results);
	}

	public void list(File startDirectory, Appendable output) throws IOException {
		this.output = output;
		// A null results collection is passed, since only the appended output is wanted.
		walk(startDirectory, null);
		// The space figures describe the partition that holds the start directory, not the total
		// of the listed files.
		String usableSpace = FileUtils.byteCountToDisplaySize(startDirectory
				.getUsableSpace());
		output.append("\nFree space: " + usableSpace);
		String totalSpace = FileUtils.byteCountToDisplaySize(startDirectory
				.getTotalSpace());
		output.append("\nTotal space: " + totalSpace);
	}
}
