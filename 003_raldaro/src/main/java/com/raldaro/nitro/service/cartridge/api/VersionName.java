package com.raldaro.nitro.service.cartridge.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Sequence of version numbers.
 */
public class VersionName implements Serializable, Comparable {
   /**
    * Avoid class incompatibility when upgrading the product.
    */
   private static final long serialVersionUID = -3609586959386976575L;

   /**
    * Serialize a VersionName.
    *
    * @param vn the version name.
    * @return a string representing the version.
    */
   public static String serializeVersionName(VersionName vn) {
      return vn.toString();
   }

   /**
    * Deserialize a version name.
    *
    * @param s a serialized version name.
    * @return the version name.
    */
   public static VersionName deserializeVersionName(String s) {
      return VersionName.create(s);
   }

   /**
    * Returns the build ID of the {@link VersionName} or null if the build ID was not specified
    *
    * @return the build ID of the version name
    */
   public String getBuildId() {
      // An empty build ID is stored as "" so equals, hashCode and toString never meet null;
      // callers get null instead.
      return mBuildId.length() == 0 ? null : mBuildId;
   }

   /**
    * Compares the normalized number array and the build ID. "1" equals "1.0.0", but "1.2 b1" does
    * not equal "1.2".
    */
   public boolean equals(Object o) {
      if (this == o)
         return true;
      if (o == null || getClass() != o.getClass())
         return false;

      VersionName that = (VersionName)o;

      if (!mBuildId.equals(that.mBuildId))
         return false;
      if (!Arrays.equals(versionArray, that.versionArray))
         return false;

      return true;
   }

   /**
    * Uses the same two fields as equals, so equal names hash alike.
    */
   public int hashCode() {
      int result;
      result = Arrays.hashCode(versionArray);
      result = 31 * result + mBuildId.hashCode();
      return result;
   }

   public int compareTo(Object o) {
      if (this == o)
         return 0;

      if (o == null || getClass() != o.getClass()) {
         throw new IllegalArgumentException();
      }
      Integer[] thatVersions = ((VersionName)o).versionArray;

      for (int i = 0; i < versionArray.length; i++) {
         // if the number of components in o is less than this then it is automatically less than this (this is newer)
         if (i >= thatVersions.length) {
            return 1;
         }

         if (versionArray[i] > thatVersions[i]) {
            return 1;
         }
         else if (versionArray[i] < thatVersions[i]) {
            return -1;
         }
      }

      // if the number of components in o is greater than this then it is automatically greater than this (this is older)
      if (thatVersions.length > versionArray.length) {
         return -1;
      }
      return 0;
   }

   private static final int NORMAL_VERSION_SIZE = 3;

   private final Integer[] versionArray;
   private final String mBuildId; // also store the built id of the system (e.g. 2640)

   /**
    * This path neither pads nor trims. createByVersionArray({1}) stays [1] and does not equal
    * create("1"), which becomes [1,0,0].
    */
   private VersionName(Integer[] versionArray) {
      // make a defensive copy since the user of this class shouldn't have access to the internal array
      this.versionArray = new Integer[versionArray.length];
      mBuildId = "";
      System.arraycopy(versionArray, 0, this.versionArray, 0, versionArray.length);
   }

   /**
    * A null or empty string gives an empty version, for which isEmpty() is true.
    */
   private VersionName(String versionString) {
      // just return a zero length array if a null string is passed in.
      if ((versionString == null) || (versionString.length() == 0)) {
         versionArray = new Integer[0];
         mBuildId = "";
         return;
      }

      String version = versionString;

      // split the build Id from the version
      final int sep = version.indexOf(' ');
      if (sep >= 0) {
         // save a copy, and make sure there are no spaces in the string
         mBuildId = version.substring(sep).replace('-', '_').trim();
         version = version.substring(0, sep);
      }
      else {
         mBuildId = "";
      }

      // version can be zero lenght after we split if the version string was " foo"
      if (version.length() == 0) {
         throw new IllegalArgumentException("Version number cannot be zero lenght");
      }

      // Check for meaningful version string
      if (!Character.isDigit(version.charAt(version.length() - 1))) {
         throw new IllegalArgumentException("Version numbers cannot end with non-digital character:"
               + versionString);
      }

      ArrayList<Integer> list = new ArrayList<Integer>();
      // '.' and '_' both separate numbers, so "1_2_3" parses like "1.2.3" and the numbers written
      // by getFileSystemSafeName read back. Empty tokens are skipped, so "1..2" becomes 1.2.0.
      StringTokenizer tokenizer = new StringTokenizer(version, "._");
      while (tokenizer.hasMoreTokens()) {
         String token = tokenizer.nextToken();
         Integer num;
         try {
            // A value above Integer.MAX_VALUE throws NumberFormatException, which is rethrown
            // below. The negative-number IllegalArgumentException is not a NumberFormatException,
            // so it passes the catch unchanged.
            num = new Integer(token);

            // A version should not contain a - sign
            if (num < 0) {
               throw new IllegalArgumentException("Version : " + versionString +
                     " should not contain negative number: " + num);
            }
         }
         catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("Version : " + versionString +
                  " Could not be parsed.  Invalid Number: " + token, nfe);
         }
         list.add(num);
      }

      if (list.size() == 0) {
         throw new IllegalArgumentException("Version : " + versionString +
               " should start with at least one number");
      }

      // Pads to three numbers so "1" and "1.3" equal "1.0.0" and "1.3.0".
      for (int i = list.size(); i < NORMAL_VERSION_SIZE; i++) {
         // If less than three components, padding with zeros
         // So "1" == "1.0.0" and "1.3" == "1.3.0"
         list.add(0);
      }

      // Truncate the version by removing any zeros at the end of the
      // integer array beyond the normal version size.
      for (int i = list.size() - 1; i >= NORMAL_VERSION_SIZE; --i) {
         if (list.get(i) != 0) {
            break; // Bail when we hit the first non-zero number
         }

         // Remove all of the trailing zeros
         list.remove(i);
      }

      versionArray = list.toArray(new Integer[list.size()]);
   }


   /**
    * Create a version name from version string.
    *
    * @param version version string.
    * @return the corresponding version name.
    * @throws IllegalArgumentException invalid version string
    */
   public static VersionName create(String version) {
      return new VersionName(version);
   }

   /**
    * Create a version name from a version string and build ID
    *
    * @param version version string
    * @param buildId build ID to be set.  can be null if the build ID isn't supplied
    * @return the new version name
    */
   public static VersionName create(String version, String buildId) {
      if (buildId == null)
         return new VersionName(version);
      // Joins with a space so the string constructor does the split. Any space already inside
      // version would move its tail into the build ID.
      return new VersionName(version + ' ' + buildId);
   }

   /**
    * Helper to create version name and run some checks.  If a check fails,
    * then IllegalArgumentException is thrown.
    *
    * @param version version string, must not be null or contain a space
    * @param buildId build ID, can be null
    * @return the new version name
    */
   public static VersionName createAndCheck(String version, String buildId) {

      // Rejecting spaces makes the buildId argument the only source of a build ID.
      if (version == null || version.indexOf(' ') >= 0) {
         throw new IllegalArgumentException("Version string cannot be null or contain space: " + version);
      }

      return create(version, buildId);
   }

   /**
    * Create a version name by copying the version array.
    *
    * @param versionArray array of integers representing the version name.
    * @return a version name initialized with the given array.
    */
   public static VersionName createByVersionArray(Integer[] versionArray) {
      return new VersionName(versionArray);
   }

   /**
    * Return a copy of the version name array.
    *
    * @return the version name array.
    */
   public Integer[] getArray() {
      Integer[] result = new Integer[versionArray.length];
      System.arraycopy(versionArray, 0, result, 0, versionArray.length);

      return result;
   }

   /**
    * Determine if this version is empty
    *
    * @return true if this version is empty, false if not.
    */
   public boolean isEmpty() {
      return versionArray.length == 0;
   }

   /**
    * Return the version number for the given index.
    *
    * @param versionNumber index.
    * @return the version number for the given index.
    */
   int getVersionNumber(int versionNumber) {
      // The assert runs only when assertions are enabled. Indexes past the end return 0, which
      // matches the zero padding.
      assert (versionNumber >= 0);

      if (versionNumber < versionArray.length) {
         return versionArray[versionNumber];
      }

      return 0;
   }

   /**
    * Get a String representation of this object.
    *
    * @return representation.
    */
   public String toString() {
      // Produces the form that create and deserializeVersionName parse back, e.g. "1.2.3 b_7".
      return getVersionNumbers(".") + (mBuildId.length() == 0 ? "" : " " + mBuildId);
   }

   public String getFileSystemSafeName() {
      // Uses '_' between numbers, which the parser accepts. The build ID still follows a space.
      String path = getVersionNumbers("_") + (mBuildId.length() == 0 ? "" : " " + mBuildId);
      // replace characters that are not file-systemn / windows friendly
      path = path.replace(':', '_').replace('/', '_').replace('\\', '_');
      return path;
   }

   /**
    * Get a String representation of the version numbers.
    *
    * @param separator separator placed between the numbers.
    * @return representation.
    */
   public String getVersionNumbers(String separator) {
      StringBuffer buffer = new StringBuffer();
      for (Integer i : versionArray) {
         buffer.append(i);
         buffer.append(separator);
      }
      if (buffer.length() > 0) {
         // With a one-character separator this drops the trailing one: [1,2,3] with "." gives
         // "1.2.3".
         buffer.deleteCharAt(buffer.length() - separator.length());
      }
      return buffer.toString();
   }

   /**
    * Check this is same as the parameter version number.
    *
    * @param otherVersion the version number we check with {@link #getVersionNumbers(String)} ignoring the build number
    * @return true if and only if, only if the proveded version is exactly the same
    */
   public boolean isExactMatch(VersionName otherVersion) {
      // Compares normalized numbers as text and ignores the build ID.
      return getVersionNumbers(".").equals(otherVersion.getVersionNumbers("."));
   }

   public boolean isExactBuildMatch(VersionName otherVersion) {
      // Unlike isExactMatch, this also requires the same build ID.
      return toString().equals(otherVersion.toString());
   }

   /**
    * Check if the parameter version number is the same as or starts with this version number,
    * ignoring the build ID
    *
    * @param otherVersion the version number we check with
    * @return similar match
    */
   public boolean isSimilarMatch(VersionName otherVersion) {
      // The appended "." stops 1.2.1 from matching 1.2.10 while letting 1.2.0 match 1.2.0.5.
      return isExactMatch(otherVersion)
            || otherVersion.getVersionNumbers(".").startsWith(getVersionNumbers(".") + ".");
   }

   /**
    * Check whether the provided version matches the lastest minor match
    *
    * @param otherVersion the version number we check with
    * @return true if all but the last number are equal and the last number is not older
    */
   public boolean isMinorLatestMatch(VersionName otherVersion) {
      Integer[] otherArray = otherVersion.versionArray;

      if (versionArray.length > otherArray.length) {
         return false;
      }

      int i;

      // Check all but the last digit for an exact match
      for (i = 0; i < versionArray.length - 1; i++) {
         if (otherArray[i].intValue() != versionArray[i].intValue()) {
            return false;
         }
      }

      // Check the last digit and see if the existing is less
      // than the other array
      if (i < versionArray.length && versionArray[i] > otherArray[i]) {
         return false;
      }

      return true;
   }

   /**
    * Check whether the provided version matches the latest match
    *
    * @param otherVersion the version number we check with
    * @return true if the provided version is the same or newer
    */
   public boolean isLatestMatch(VersionName otherVersion) {

      Integer[] otherArray = otherVersion.versionArray;
      // True exactly when compareTo would return 0 or -1, i.e. the other version is the same or
      // newer.
      for (int i = 0; i < versionArray.length; i++) {
         if (i >= otherArray.length) {
            // automatically less than version array if excess numbers
            return false;
         }
         if (versionArray[i] > otherArray[i]) {
            return false;
         }
         else if (versionArray[i] < otherArray[i]) {
            return true;
         }
      }

      return true; // Can't find a difference
   }

   /**
    * Check this is a older version than the parameter version number.
    *
    * @param otherVersion the version number we check with
    * @return true if is and only if the provided version is newer
    */
   public boolean isOlderVersion(VersionName otherVersion) {

      Integer[] otherArray = otherVersion.versionArray;
      // True only when the other version is strictly newer, as in compareTo < 0.
      for (int i = 0; i < versionArray.length; i++) {
         if (i >= otherArray.length) {
            // automatically less than version array if excess numbers
            return false;
         }
         if (versionArray[i] > otherArray[i]) {
            return false;
         }
         else if (versionArray[i] < otherArray[i]) {
            return true;
         }
      }

      // If the thing we are testing against has more numbers, it is newer
      if (otherArray.length > versionArray.length) {
         return true;
      }

      return false;
   }
}
