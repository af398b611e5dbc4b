/*
 * Parses version strings such as "1.1.14 BETA 5" into major, minor, patch and beta numbers and
 * orders them; a beta number of 0 means a release. normalize cleans the dotted part before the
 * constructor splits it at its first two dots. Any parse failure sets all four fields to 0, which
 * isZero detects, and toString gives back the same text format.
 */
package de.a.remote;

import app.logging.Logger;
import app.logging.LoggerFactory;

/**
 * Version
 * 
 * Can be used to compare version strings, either beta or non beta.
 */
public class Version {

	private static Logger logger = LoggerFactory.getLogger(Version.class);

	// class variables
	public int major;
	public int minor;
	public int patch;
	public int betaNumber;
	
	/**
	 * Constructs a version object from the given string. <br>
	 * Format e.g. "1.1.14 BETA 5"
	 * @param version the version string
	 */
	public Version(String version) {
		// Example "1.1.14 BETA 5": "BETA" is found at 7, the beta number is read from 12 ("5"),
		// and the version is cut at 6 to "1.1.14", dropping the space.
		try {
			String beta = "0";
			int betaIndex = version.indexOf("BETA");
			if (betaIndex >= 0) {
				beta = version.substring(betaIndex + 5);
				version = version.substring(0, betaIndex - 1);
			}
			String normalizedVersion = normalize(version);
			int numberEnd = normalizedVersion.indexOf(".");
			// With fewer than two dots indexOf gives -1, substring throws, and the catch below
			// sets every field to 0.
			major = Integer.parseInt(normalizedVersion.substring(0, numberEnd));
			normalizedVersion = normalizedVersion.substring(numberEnd + 1);
			numberEnd = normalizedVersion.indexOf(".");
			minor = Integer.parseInt(normalizedVersion.substring(0, numberEnd));
			normalizedVersion = normalizedVersion.substring(numberEnd + 1);
			patch = Integer.parseInt(normalizedVersion);
			betaNumber = Integer.parseInt(beta);
		} catch (Exception e) {
			major = 0;
			minor = 0;
			patch = 0;
			betaNumber = 0;
			e.printStackTrace();
		}
	}

	/**
	 * Normalizes the passed string-version of a version to the 
	 * format that can be parsed into major, minor, patch:
	 * leading zeros of the dot separated numbers are removed
	 * and empty numbers become "0".
	 * @param version the version string
	 * @return the normalized version string
	 */
	private static String normalize(String version) {
		version = version.trim();
		String normalizedVersion = "";
		int numberBegin = 0;
		int numberEnd = 0;
		// Each part before a dot loses its leading zeros and an empty part becomes "0": "01..007"
		// becomes "1.0.7".
		while ((numberEnd = version.indexOf(".", numberBegin)) >= 0) {
			if (numberEnd == numberBegin) {
				normalizedVersion += "0";
			} else {
				String number = version.substring(numberBegin, numberEnd);
				// The length check keeps one digit, so "00" turns into "0", not an empty string.
				while (number.length() > 1 && number.charAt(0) == '0')
					number = number.substring(1);
				normalizedVersion += number;
			}
			normalizedVersion += ".";
			numberBegin = numberEnd + 1;
		}
		// the last part may contain more than digits, so a zero is only removed if a digit follows
		version = version.substring(numberBegin);
		// Here a zero is dropped only when a digit follows, so "05" becomes "5" while "0" stays;
		// an empty last part, as in "1.2.", stays empty and makes the parse fail.
		while (version.length() > 1 && 
				version.charAt(0) == '0' && 
				version.charAt(1) >= '0' && 
				version.charAt(1) <= '9') {
			version = version.substring(1);
		}
		normalizedVersion += version;
		return normalizedVersion;
	}

	/**
	 * Compares this version to otherVersion and returns -1 if current version is
	 * smaller, 0 if current version is the same and 1 if current version is greater
	 * than otherVersion. A beta version is smaller than the release of the same
	 * major, minor and patch.
	 * @param otherVersion the version to compare with
	 * @return an int that indicates whether this version is smaller, equal or bigger 
	 * than passed version.
	 */
	public final int compareTo(Version otherVersion) {
		if (major < otherVersion.major) return -1;
		else if (major > otherVersion.major) return 1;
		else if (minor < otherVersion.minor) return -1;
		else if (minor > otherVersion.minor) return 1;
		else if (patch < otherVersion.patch) return -1;
		else if (patch > otherVersion.patch) return 1;
		else if (betaNumber == 0 && otherVersion.betaNumber != 0) return 1;
		else if (betaNumber != 0 && otherVersion.betaNumber == 0) return -1;
		else if (betaNumber < otherVersion.betaNumber) return -1;
		else if (betaNumber > otherVersion.betaNumber) return 1;
		else return 0;
	}
	
	public final boolean isZero() {
		// True for versions that could not be parsed, and also for a version written as 0.0.0.
		return major == 0 && minor == 0 && patch == 0;
	}
	
	public final boolean isBeta() {
		return betaNumber != 0;
	}
	
	public final boolean isSameAs(Version otherVersion) {
		return compareTo(otherVersion) == 0;
	}
	
	public final String getMajorMinor() {
		// Example: 1.1.14 gives "1.1".
		return "" + major + "." + minor;
	}
	
	public final String getFullVersion() {
		return "" + major + "." + minor + "." + patch;
	}

	@Override
	public String toString() {
		String s = getFullVersion();
		if (betaNumber != 0) {
			// Rebuilds the input format, so 1.1.14 with beta 5 prints as "1.1.14 BETA 5".
			s += " BETA " + betaNumber;
		}
		return s;
	}

}
