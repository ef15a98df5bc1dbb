package com.raldaro.nitro.service.cartridge.api;

/**
 * Defines relationships between a dependency relationship and a cartridge. Enum
 * defines the relationships between a dependency relation expression and a
 * cartridge.
 * 
 * Defined as:
 * <table rules=all frame=border cellpadding="5">
 * <tr><td>exactbuild</td><td>Dependency version matches exactly, and build
 * string exactly matach, no less, no more</td></tr> 
 * <tr><td>exact</td><td>Dependency version matches exactly, no less, no more</td></tr>
 * <tr><td>similar</td><td>Major and minor version numbers match exactly, revision >= required
 * revision </td></tr>
 * <tr><td>minorlatest</td><td>Major version matches exactly, minor version >=
 * required version, revision >= required revision</td></tr>
 * <tr><td>latest</td><td>Major version >= required version, minor version >=
 * required version, revision >= required revision</td></tr>
 * <tr><td>older</td><td>Anything before compatible</td></tr>
 * <tr><td>olderonly</td><td>Anything before, excluding compatible</td></tr>
 * <tr><td>all</td><td>All, include all older, compatible, and future
 * versions</td></tr>
 * </table>
 */
public enum DependencyMatchType {

	/**
	 * Dependency version matches exactly, and build string exactly matach, no
	 * less, no more
	 */
	EXACTBUILD,
	
	/**
	 * Dependency version matches exactly, no less, no more
	 */
	EXACT,

	/**
	 * Major and minor version numbers match exactly, revision >= required
	 * revision
	 */
	SIMILAR,

	/**
	 * Major version matches exactly, minor version >= required version,
	 * revision >= required revision
	 */
	MINORLATEST,

	/**
	 * Major version >= required version, minor version >= required version,
	 * revision >= required revision
	 */
	LATEST,

	/**
	 * Anything before compatible
	 */
	OLDER,

	/**
	 * Anything before, excluding compatible
	 */
	OLDERONLY,

	/**
	 * All, include all older, compatible, and future versions
	 */
	ALL

}
