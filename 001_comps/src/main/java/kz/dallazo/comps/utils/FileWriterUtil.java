package kz.dallazo.comps.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class FileWriterUtil {
	public static final String UTF_8 = StandardCharsets.UTF_8.name();
	public static final String CP_1251 = "cp1251";
	
	public interface FileOutputStreamConsumer {
		void accept(FileOutputStream outputFile) throws IOException;
	}
	
	@Deprecated
	public static void saveToFile(String fileName, String content) throws IOException {
		saveToFile(fileName, content, Charset.defaultCharset());
	}

	public static void saveToFile(String fileName, String charsetName, String content) throws IOException {
		saveToFile(fileName, content, Charset.forName(charsetName));
	}

	public static void saveToFile(String fileName, String content, Charset charset) throws IOException {
		saveToFile(new File(fileName), content, charset);
	}
	
	/**
	 * The encoder uses REPORT, so a character the charset cannot encode throws instead of being
	 * silently replaced with '?'.
	 */
	public static void saveToFile(File file, String content, Charset charset) throws IOException {
		CharsetEncoder encoder = charset.newEncoder();
		encoder.onMalformedInput(CodingErrorAction.REPORT);
	    encoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		
		try (BufferedWriter bufferedwriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), encoder))) {
			bufferedwriter.write(content);
		}
	}

	/**
	 * Сохранить в файл
	 * 
	 * @param fileName
	 *            Полный путь к файлу сохранения документа
	 * @param content
	 *            Содержимое файла
	 * @throws IOException
	 */
	public static void saveToFile(String fileName, byte[] content) throws IOException {
		// The catch block only rethrows. The finally block guarantees the stream is closed either
		// way.
		FileOutputStream fos = new FileOutputStream(fileName);
		
			try {
				fos.write(content);
			} catch (IOException e) {
				throw e;
			} finally {
				fos.close();
			}
			
	}

	public static void withFileOutputStream(String fileName, FileOutputStreamConsumer action) throws IOException {
		FileOutputStream fos = new FileOutputStream(fileName);
		
			try {
				action.accept(fos);
			} finally {
				fos.close();
			}
			
	}	

	/**
	 * Скачать файл по ссылке и сохранить его
	 * 
	 * @param pageUrl
	 *            Ссылка на файл
	 * @param fileName
	 *            Полный путь к файлу сохранения
	 * @throws IOException
	 */
	public static void saveUrlToFile(String pageUrl, String fileName) throws IOException {
		URL url = new URL(pageUrl);
		try (InputStream urlStream = url.openStream(); FileOutputStream fos = new FileOutputStream(new File(fileName))) {
			byte[] buf = new byte[BUFFER_SIZE];
			int bytesRead = urlStream.read(buf);
			while (bytesRead != -1) {
				fos.write(buf, 0, bytesRead);
				bytesRead = urlStream.read(buf);
			}
		}
	}

	/**
	 * Считать из файла
	 * 
	 * @param fileName
	 *            Полный путь к файлу
	 * @return Содержимое файла
	 * @throws IOException
	 */
	public static String readFromFile(String fileName) throws IOException {
		return readFromFile(fileName, Charset.defaultCharset());
	}

	/**
	 * Считать из файла
	 * 
	 * @param fileName Полный путь к файлу
	 * @return Содержимое файла
	 * @throws IOException
	 */
	public static String readFromFile(String fileName, String charsetName) throws IOException {
		return readFromFile(fileName, Charset.forName(charsetName));
	}

	/**
	 * Считать из файла
	 * 
	 * @param fileName Полный путь к файлу
	 * @return Lines of the file as a list
	 * @throws IOException
	 */
	public static List<String> readLinesFromFile(String fileName, boolean includeEmptyLines) throws IOException {
		return readLinesFromFile(fileName, Charset.defaultCharset(), includeEmptyLines);
	}

	/**
	 * Считать из файла
	 * 
	 * @param fileName Полный путь к файлу
	 * @return Lines of the file as a list
	 * @throws IOException
	 */
	public static List<String> readLinesFromFile(String fileName, String charsetName, boolean includeEmptyLines) throws IOException {
		return readLinesFromFile(fileName, Charset.forName(charsetName), includeEmptyLines);
	}
	
	/**
	 * Считать из файла
	 * 
	 * @param fileName Полный путь к файлу
	 * @return Lines of the file as a list
	 * @throws IOException
	 */
	public static List<String> readLinesFromFile(String fileName, Charset cs, boolean includeEmptyLines) throws IOException {
		// A blank line is one containing only whitespace (isBlank), not just an empty one. Such
		// lines are dropped unless includeEmptyLines is true.
		return Files.readAllLines(Path.of(fileName), cs)
				.stream()
					.filter(s -> !s.isBlank() || includeEmptyLines)
					.collect(Collectors.toList());
	}
	
	/**
	 * Считать из файла
	 * 
	 * @param fileName
	 *            Полный путь к файлу
	 * @return Содержимое файла
	 * @throws IOException
	 */
	public static String readFromFile(String fileName, Charset charset) throws IOException {
		String line = "";
		StringBuilder sb = new StringBuilder();
		
		try(BufferedReader bfr = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), charset))) {
			// This reads one char at a time, and the != null check is always true. The loop ends
			// only at the sentinel below, so a real U+FFFF character in the file also stops the
			// read.
			while ((line = String.valueOf((char) bfr.read())) != null) {
				// end of stream (-1) becomes 0xFFFF after the char cast
				if(line.charAt(0) == Character.MAX_VALUE)
					break;
				sb.append(line.charAt(0));
			}
		}
		
		return sb.toString();
	}

	
	@Deprecated
	public static byte[] readFileToByteArray(String fileName) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream fis = new FileInputStream(fileName);
		try {
			byte[] buf = new byte[BUFFER_SIZE];
			int bytesRead = fis.read(buf);
			while (bytesRead != -1) {
				baos.write(buf, 0, bytesRead);
				bytesRead = fis.read(buf);
			}
		} finally {
			fis.close();
		}
		return baos.toByteArray();
	}

	
	
	/**
	 * Загрузить все содержимое страницы в ввиде строки.
	 * Название кодовой таблицы по умолчанию UTF8
	 */
	public static String loadPageFromUrl(String pageUrl) throws IOException
	{		
		return loadPageFromUrl(pageUrl, UTF_8);
	}
	
	
	/**
	 * Загрузить все содержимое страницы в ввиде строки.
	 */
	public static String loadPageFromUrl(String pageUrl, String codePage) throws IOException
	{
		String html=null;
		URL url = new URL(pageUrl);
		try (InputStream urlStream = url.openStream();)
		{// Создать указатель входного потока.
		        
		      InputStreamReader in = new InputStreamReader(urlStream, codePage);
		      BufferedReader br = new BufferedReader(in);
		      StringBuilder sb = new StringBuilder();
		      String line;
		      // readLine strips line terminators and none are appended back, so the returned text
		      // has all lines joined together.
		      while ((line = br.readLine()) != null)
		      {
		        sb.append(line);
		      }
		      br.close();
		      html = sb.toString();
		}
	     
	    return html;
	}

	/**
	 * The match is greedy, so any text up to the last quote in the header is captured. The
	 * filename*= form is not matched.
	 */
	private static final Pattern CONTENT_DISPOSITION_PATTERN = Pattern.compile("filename=\"(.*)\"");
	private static final String CONTENT_DISPOSITION_FIELD = "Content-Disposition";
	
	public static FileMetaData loadFileFromUrlToByteArray(String pageUrl) throws IOException
	{
		URL url = new URL(pageUrl);

		FileMetaData file = new FileMetaData();

		HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		file.setContentType(connection.getContentType());
		file.setContentLength(connection.getContentLength());
		// getResponseCode sends the request. For error codes, getInputStream below throws
		// IOException and no metadata is returned.
		file.setResponseCode(connection.getResponseCode());

		String contentDisposition = connection.getHeaderField(CONTENT_DISPOSITION_FIELD);
		if (contentDisposition != null)
		{
			Matcher m = CONTENT_DISPOSITION_PATTERN.matcher(contentDisposition);
			if(m.find())
			{
				String name = m.group(1);
				if(name != null && !name.trim().isEmpty())
				{
					file.setFileName(name);
				}
			}
		}

		InputStream urlStream = connection.getInputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
			byte[] buf = new byte[BUFFER_SIZE];
			int bytesRead = urlStream.read(buf);
			while (bytesRead != -1) 
			{
				baos.write(buf, 0, bytesRead);
				bytesRead = urlStream.read(buf);
			}
		} 
		finally
		{
			urlStream.close();
		}
		file.setContent(baos.toByteArray());
		return file;
	}
	
	/**
	 * Перезаписать данные исходного файла в файл назначения
	 * 
	 * @return Результат перезаписи. true - данные перезаписаны, false - нет
	 */
	public static boolean copyFile(String srcFileName, String dstFileName, boolean override)
	{
		boolean result = false;

		File srcFile = new File(srcFileName);
		if ((srcFile.exists()) && (!srcFile.isDirectory()))
		{
			File dstFile = new File(dstFileName);
			// An existing destination is overwritten only when override is true. A missing parent
			// directory is created first, and the copy is skipped if that creation fails.
			if ((!dstFile.exists()) || (override))
			{
				// проверить для целевого файла существует ли директория для него
				File dstDir = dstFile.getParentFile();
				if (dstDir == null || dstDir.exists())
				{
					result = copyFile(srcFile, dstFile);
				} else
				{
					if (dstDir.mkdirs())
					{
						result = copyFile(srcFile, dstFile);
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * Any failure is printed and reported as false rather than thrown. A partially written
	 * destination may be left behind.
	 */
	private static boolean copyFile(File srcFile, File dstFile)
	{
		boolean result = true;

		try
		{
			try (FileInputStream inStream = new FileInputStream(srcFile); FileOutputStream outStream = new FileOutputStream(dstFile))
			{
				byte[] buffer = new byte[1024];
				int length;
				while ((length = inStream.read(buffer)) > 0)
				{
					outStream.write(buffer, 0, length);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	public static boolean compareFiles(Path firstFile, Path secondFile) throws IOException {
		return compareFiles(firstFile.toFile(), secondFile.toFile());
	}
	
	public static boolean compareFiles(String firstFile, String secondFile) throws IOException {
		return compareFiles(new File(firstFile), new File(secondFile));
	}
	
	public static boolean compareFiles(File firstFile, File secondFile) throws IOException {
		// Unequal lengths return false without opening either file. Otherwise the files are
		// compared byte by byte, one byte per read call.
		if(firstFile.length() != secondFile.length())
			return false;
		
		try (FileInputStream fis1 = new FileInputStream(firstFile); FileInputStream fis2 = new FileInputStream(secondFile)) {
			int byte1;
			int byte2;
			
			while ((byte1 = fis1.read()) != -1) {
				byte2 = fis2.read();
				
				if(byte1 != byte2)
					return false;
			}
		}

		return true;
	}
	
	private static final int BUFFER_SIZE = 16384;
}
