/*
 * Checks a licence kept as text lines in a file in the user's home directory. It hashes values
 * with SHA-256 behind a fixed salt prefix and compares lowercase hex digests. writeLicenseFile
 * stores the lines and readLicenseFile returns the first five. checkLicence returns 100 when the
 * fifth line matches one stored digest, and 1 when the first line matches the other and the third
 * equals the digest of the first two joined. It returns 0 otherwise and -1 when SHA-256 is
 * unavailable.
 */
package com.norrenix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class H001_LicenceKey {

	static final String algorithmName = "SHA-256";
	static final String saltStr = ".....,,,,,....123.......";

 	/**
 	 * Masks each byte with 0xff so negative bytes print as two hex digits, e.g. -1 becomes 255 and
 	 * then ff; a 32-byte SHA-256 digest gives 64 characters.
 	 */
 	public static String hex2string(byte[] bytes) {
 		StringBuilder sb = new StringBuilder();
 	    for(Byte b : bytes) {
 	    	sb.append( String.format("%02x", b & 0xff ) );
 	    }
 	   return sb.toString();
 	}

 	private static String licence1 = "9da6a803a5b6ec68c557f90b516334e650d981682d9eb573c62ce354c8cc1925";
 	private static String licence2 = "0b1b6b84aaef0e2422beaddb3b1c3a4f3f2c857c27f8f9886bf39f4a2bd768b8";
 	public static String conv(String src) throws NoSuchAlgorithmException {
 		String str = saltStr + src;
		MessageDigest md = MessageDigest.getInstance(algorithmName);
		// getBytes uses the platform default charset, so input outside ASCII can hash differently
		// on different systems.
		md.update(str.getBytes());
		return hex2string(md.digest());
 	}


 	/**
 	 * ライセンスキーの保存ファイル名
 	 */
	static final File  licenceFile = new File(System.getProperty("user.home"), ".fusenapp.licence.0");



 	public static void writeLicenseFile( String[] inputs ) throws IOException {
 			FileWriter fw = new FileWriter( licenceFile );
 			BufferedWriter bw = new BufferedWriter( fw );
 			PrintWriter pw = new PrintWriter( bw );
			for ( int i = 0; i < inputs.length ; i++ ) {
				pw.println(inputs[i]);
			}
			pw.close();
	}


 	public static String[] readLicenseFile() {

		FileReader fr;
		try {
			fr = new FileReader( licenceFile );
		} catch (FileNotFoundException e) {
			// A missing file yields five empty strings rather than null, the same shape as a file
			// of blank lines.
			return new String[]{ "", "" ,"" ,"","" };
		}
		BufferedReader br = new BufferedReader(fr);

 		String[] lines = new String[5];
 		try {
			for ( int i=0; i<5; i++ ) {
				lines[i] = br.readLine();
				// A file with fewer than five lines is padded with empty strings, so every element
				// returned is non-null.
				lines[i] = (lines[i]==null) ?  "" : lines[i];
			}
		} catch (IOException e) {
			return null;
		} finally {
			if ( br != null )	try { br.close(); }	catch (IOException e) {}
			if ( fr != null )	try { fr.close(); }	catch (IOException e) {}
		}

 		return lines;
 	}



	public static int checkLicence() {

		String lines[] = readLicenseFile();
		if (lines == null) {
			return 0;
		}

		try {

			if (lines[4]!=null && conv(lines[4]).equals(licence2) ) {
				return 100;
			}

			if (lines[2]==null) {
				return 0;
			} else if ( !conv(lines[0]).equals(licence1)) {
				return 0;
			} else if ( !conv(lines[0] +lines[1]).equals(lines[2])) {
				return 0;
			} else {
				return 1;
			}

		} catch (NoSuchAlgorithmException e) {
			return -1;
		}
	}




	/**
	 * Reads only the first three lines straight from the same file and applies the two checks that
	 * give 1. A missing line reads as null, which concatenation turns into the text null before
	 * hashing.
	 */
	public static int checkLicence_trial() {


		FileReader fr;
		try {
			fr = new FileReader( new File(System.getProperty("user.home"), ".fusenapp.licence.0") );
		} catch (FileNotFoundException e) {
			return 0;
		}
		BufferedReader br = new BufferedReader(fr);


		try {

			String line1 = br.readLine();
			String line2 = br.readLine();
			String line3 = br.readLine();

			try {
				if ( !conv(line1).equals(licence1)) return 0;
				if ( !conv(line1 +line2).equals(line3)) return 0;
				return 1;
			} catch (NoSuchAlgorithmException e) {
				return -1;
			}


		} catch (IOException e1) {
			e1.printStackTrace();
			return 0;
		} finally {
			if ( br != null )	try { br.close(); }	catch (IOException e) {}
			if ( fr != null )	try { fr.close(); }	catch (IOException e) {}
		}

	}




	public static void main(String[] args) {

		if (args.length==0) {
			C004_Util_Debug.println("check(tiral) is ... " + checkLicence_trial() );
			C004_Util_Debug.println("check is ... " + checkLicence() );
			return;
		}



		String str = saltStr+args[0];
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			C004_Util_Debug.println("Sorry, this progoram does not support this environment.");
			return;
		}
		md.update(str.getBytes());
		C004_Util_Debug.println(hex2string(md.digest()));
	}

}
