package com.raldaro.nitro.service.cartridge.api;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Parsed version name utilities. Version number are unlimited sequence of dot
 * separated non-negative integer numbers. Simple cast to string separates
 * numerical members of version array with '.'. VersionName can be followed by
 * optional buildId prefixed by single space character.
 *
 */
public class VersionName implements Serializable, Comparable
{
	/**
	 * @return serializable presentation of this object
	 */
	public static String serializeVersionName(VersionName vn)
	{
		// Passing the result to create gives an equal VersionName, because toString writes the
		// already normalized numbers and build id.
		return vn.toString();
	}

	public static VersionName deserializeVersionName(String s)
	{
		return create(s);
	}

	/**
	 * @return null if not exist, otherwise non-empty string
	 */
	public String getBuildId() {
		return mBuildId.length() == 0 ? null : mBuildId;
	}

	/**
	 * The build id counts here, so "1.0 b1" and "1.0" are not equal, although isExactMatch treats
	 * them as matching.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		VersionName that = (VersionName) o;

		if (!mBuildId.equals(that.mBuildId)) return false;
		return Arrays.equals(versionArray, that.versionArray);
	}

	public int hashCode()
	{
		int result = Arrays.hashCode(versionArray);
		result = 31 * result + mBuildId.hashCode();
		return result;
	}


	/**
	 * Implementation if {@link Comparable#compareTo(Object)}.
	 *
	 * @see {@link Comparable}
	 */
	public int compareTo(Object o)
	{
		if (this == o)
		{
			return 0;
		}
		else if ((o == null) || (o.getClass() != getClass()))
		{
			// Null or another class gives IllegalArgumentException, not NullPointerException or
			// ClassCastException.
			throw new IllegalArgumentException();
		}

		Integer[] thatVersions = ((VersionName)o).versionArray;

		for (int i = 0; i < versionArray.length; i++)
		{
			if (i >= thatVersions.length)
			{
				return +1;
			}
			if (versionArray[i] > thatVersions[i])
			{
				return +1;
			}
			if (versionArray[i] < thatVersions[i])
			{
				return -1;
			}
		}
		if (thatVersions.length > versionArray.length)
		{
			return -1;
		}
		return 0;
	}

	/**
	 * Copies the array as given, without the padding, truncation or checks of the string
	 * constructor. For {1}, toString gives "1", while create("1") gives "1.0.0", and the two are
	 * not equal.
	 */
	private VersionName(Integer[] theVersion)
	{
		versionArray = new Integer[theVersion.length];
        mBuildId = "";
        System.arraycopy(theVersion, 0, versionArray, 0, theVersion.length);
	}

    private static final int NORMAL_VERSION_SIZE = 3;
    private final Integer[] versionArray;
    private final String mBuildId;

	private VersionName(String s)
	{
		// Null and "" both give an empty version with no build id.
		if (s == null || s.length() == 0)
		{
            versionArray = new Integer[0];
			mBuildId = "";
		}
		else
		{
			String version = s;
			// find separator between digital version and build id
			int sep = version.indexOf(' ');
			if (sep >= 0)
			{
				// replace dashes in the build id and trim it
				mBuildId = version.substring(sep).replace('-', '_').trim();
				// Only the part before the first space holds numbers: "1.2 build-7" gives numbers
				// "1.2" and build id "build_7".
				version = version.substring(0, sep);
			}
			else
			{
				mBuildId = "";
			}

			if (version.length() == 0)
			{
				// Reached when the string starts with a space, as in " b1".
				throw new IllegalArgumentException("Version number cannot be zero lenght");
			}

			// A trailing separator, as in "1.2.", is rejected. Empty tokens elsewhere are dropped,
			// so "1..2" and ".1.2" both parse as 1.2.0.
			if (!Character.isDigit(version.charAt(version.length() - 1)))
			{
				throw new IllegalArgumentException("Version numbers cannot end with non-digital character:" + s);
			}

            final ArrayList<Integer> list = new ArrayList<Integer>();
			// Both '.' and '_' separate, so the file-system form "1_2_0" parses back to the same
			// version.
			StringTokenizer tokenizer = new StringTokenizer(version, "._");
			while (tokenizer.hasMoreTokens())
			{
				String token = tokenizer.nextToken();
				Integer num;
				try
				{
					// Values outside int range fail here with NumberFormatException. The
					// negative-number IllegalArgumentException is not caught by that handler.
					num = new Integer(token);
					if (num < 0)
					{
                        throw new IllegalArgumentException("Version : " + s + " should not contain negative number: " + num);
					}
				}
				catch (NumberFormatException nfe)
				{
					throw new IllegalArgumentException("Version : " + s + " Could not be parsed.  Invalid Number: " + token, nfe);
				}
				list.add(num);
			}

			if (list.size() == 0)
			{
				throw new IllegalArgumentException("Version : " + s + " should start with at least one number");
			}

			// extend array to normal size if necessary
			for (int i = list.size(); i < NORMAL_VERSION_SIZE; i++)
			{
				list.add(0);
			}

			// truncate array to least significant non-zero number
			for (int i = list.size()-1; i >= NORMAL_VERSION_SIZE; i--)
			{
				if (list.get(i) != 0)
				{
					break;
				}
				list.remove(i);
			}

			versionArray = list.toArray(new Integer[list.size()]);

			// check if this version can be used as file name
			validateFileSystemSafeName();
		}
    }

	public static VersionName create(String s)
	{
		return new VersionName(s);
	}

	/**
	 * Creates version by array of version numbers
	 *
	 * @param versionArray - vector of integer version numbers
	 * @return version object
	 */
	public static VersionName createByVersionArray(Integer[] versionArray) {
		return new VersionName(versionArray);
	}

	public Integer[] getArray()
	{
        // Returns a copy, so callers cannot change this version.
        final Integer[] result = new Integer[versionArray.length];
        System.arraycopy(versionArray, 0, result, 0, versionArray.length);
		return result;
	}

	public boolean isEmpty()
	{
		return versionArray.length == 0;
	}

	/**
	 * Get a member of version array. If versionArray contains fewer members,
	 * treats absent members as zeros.
	 *
	 * @param which Index of a member to be get from array.
	 * @return Value of the indexed member, or zero if versionArray contains
	 * fewer members.
	 */
	int getVersionNumber(int which)
	{
		assert (which >= 0);
		// Missing members read as 0, so member 5 of 1.2.0 is 0.
		if (which >= versionArray.length) return 0;
        return versionArray[which];
	}

	public String toString()
	{
		return getVersionNumbers(".") + (mBuildId.length() == 0 ? "" : " " + mBuildId);
	}

	public String getFileSystemSafeName()
	{
		return getVersionNumbers("_") + (mBuildId.length() == 0 ? "" : " " + mBuildId);
	}


	private void validateFileSystemSafeName() {
		String pathname = getFileSystemSafeName();

		// The name must also resolve directly inside the working directory. This check uses the
		// file system, so its result depends on the platform.
		if (pathname.contains(":") || pathname.contains("\\") || pathname.contains("/"))
			throw new IllegalArgumentException("Version name does not make valid file name: " + pathname);
		try {
			if (!new File(pathname).getCanonicalFile().getParentFile().equals(new File(".").getCanonicalFile()))
				throw new IllegalArgumentException("Version name does not make valid file name: " + pathname);
		} catch (IOException e) {
			throw new IllegalArgumentException("Version name does not make valid file name: " + pathname, e);
		}
	}

	public String getVersionNumbers(String separator) {
		final StringBuffer buffer = new StringBuffer();

		for (Integer num : versionArray) {
			buffer.append(num).append(separator);
		}
		// Removes only a single character, so only one-character separators give clean output. An
		// empty version gives "".
		if (buffer.length()>0) buffer.deleteCharAt(buffer.length()-separator.length());

	return buffer.toString();
	}
	/**
	 * Check for exact match.
	 *
	 * @param otherVersion Rhs version for match.
	 * @return Success.
	 */
	public boolean isExactMatch(VersionName otherVersion)
	{
		// Build ids are ignored, and since parsing pads, "1" and "1.0.0" match.
		return getVersionNumbers(".").equals(otherVersion.getVersionNumbers("."));
	}

	/**
	 * Check if can be similar.
	 *
	 * @param otherVersion Rhs version for match.
	 * @return Success.
	 */
	public boolean isSimilarMatch(VersionName otherVersion)
	{
		return isExactMatch(otherVersion) || otherVersion.getVersionNumbers(".").startsWith(getVersionNumbers(".") + ".");
	}

	/**
	 * Check if can be minor-latest.
	 *
	 * @param otherVersion Rhs version for match.
	 * @return Success.
	 */

	public boolean isMinorLatestMatch(VersionName otherVersion)
	{
		final Integer[] otherArray = otherVersion.versionArray;
		if (versionArray.length > otherArray.length)
		{
			return false;
		}
		int i;
        for (i = 0; i < versionArray.length - 1; i++)
		{
			if (otherArray[i].intValue() != versionArray[i].intValue())
			{
				return false;
			}
		}

        if (i < versionArray.length && versionArray[i] > otherArray[i])
		{
			return false;
		}

		return true;
	}

	/**
	 * Check if can be latest.
	 *
	 * @param otherVersion Rhs version for match.
	 * @return Success.
	 */
	public boolean isLatestMatch(VersionName otherVersion)
	{
		// True when the other is not lower in member order: 1.2.0 matches 1.3.0 and 2.0.0, but not
		// 1.1.9. An empty version matches everything. An other that is shorter with an equal
		// prefix gives false.
		final Integer[] otherArray = otherVersion.versionArray;
		for (int i = 0; i < versionArray.length; i++)
		{
			if (i >= otherArray.length)   
			{
				return false;
			}
			if (versionArray[i] > otherArray[i])
			{
				return false;
			}
			if (versionArray[i] < otherArray[i])
			{
				return true;
			}
		}
		return true;
	}

}
