/*
 * Builds a Content-Disposition value carrying a transliterated filename and a percent-encoded
 * UTF-8 filename* parameter.
 */
package kz.dallazo.comps.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HTTPHeaderUtils 
{
	public static String formatContentDisposition(String disposition, String fileName) throws UnsupportedEncodingException 
	{
		// Spaces become underscores first, so URLEncoder never turns them into plus signs.
		String fileNameWOSpace = fileName.replace(' ', '_');
		String translitFileName = TranslitTable.transliterateString(fileNameWOSpace);
		String encodedFileName = URLEncoder.encode(fileNameWOSpace, "UTF-8");
		return String.format("%s; filename=\"%s\"; filename*=utf-8''%s", disposition, translitFileName, encodedFileName); 
	}
}
