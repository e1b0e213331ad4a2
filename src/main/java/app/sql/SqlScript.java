package app.sql;

import android.content.Context;

import app.util.CursorUtils;
import app.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple reader and splitter for assets containing sql statements. This reads a
 * file and splits it into individual statements on ";;" followed by
 * whitespace characters
 */
public class SqlScript implements Iterable<String> {

	private static class SqlStatementIterator implements Iterator<String> {
		private int position = 0;
		private String[] statements = null;

		private SqlStatementIterator(String[] statements) {
			this.statements = statements;
		}

		@Override
		public void remove() {
			// do nothing
		}

		@Override
		public String next() {
			// Past the end, or when loading failed, this returns null instead of throwing
			// NoSuchElementException.
			if (statements != null && position < statements.length) {
				return statements[position++];
			}
			return null;
		}

		@Override
		public boolean hasNext() {
			return (statements != null && position < statements.length);
		}
	}

	/**
	 * Iterator over the SQL statements from the file
	 */
	private SqlStatementIterator statements;

	/**
	 * Loads the SQL statements of an asset file
	 * 
	 * @param context
	 *            Context to access assets with
	 * @param fileName
	 *            filename to load in assets directory
	 */
	public SqlScript(Context context, String fileName) {
		statements = new SqlStatementIterator(
				loadStatements(context, fileName));
	}

	/**
	 * Loads the commands in the given asset
	 * 
	 * @param context
	 *            Context to access assets with
	 * @param fileName
	 *            filename to load in assets directory
	 * @return the statements, or null if the asset could not be read
	 */
	private static String[] loadStatements(Context context, String fileName) {
		StringBuilder statements = null;
		InputStream inputStream = null;
		InputStreamReader r = null;
		int charsRead;
		try {
			inputStream = context.getAssets().open(fileName);
			r = new InputStreamReader(inputStream);
			statements = new StringBuilder();
			char[] buffer = new char[256];
			// read returns -1 at end of stream; a zero read would also stop the loop.
			while ((charsRead = r.read(buffer)) > 0) {
				statements.append(buffer, 0, charsRead);
			}
		} catch (FileNotFoundException e) {
			// missing asset: no statements
		} catch (IOException e) {
			statements = null;
			Logger.warn(SqlScript.class, "Error loading commands from " + fileName,
					e);
		} finally {
			CursorUtils.closeQuietly(r);
			CursorUtils.closeQuietly(inputStream);
		}
		if (statements == null) {
			return null;
		}

		// remove comments
		String c = statements.toString();
		// With MULTILINE, $ matches at each line end, so a line comment ends with its line.
		Pattern cComment = Pattern.compile("(/\\*.*?\\*/|//.*?$)",
				Pattern.DOTALL | Pattern.MULTILINE);
		Matcher removeMatcher = cComment.matcher(c);
		c = removeMatcher.replaceAll("");

		// return split statement commands
		return c.split(";;\\s+");
	}

	@Override
	public Iterator<String> iterator() {
		// The same iterator is returned on every call, so a SqlScript can be iterated only once.
		return statements;
	}
}
