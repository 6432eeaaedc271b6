/*
 * Moves a chart workspace between this program and an HTTP server, in both directions. Network
 * calls go through openConnection, which walks app.servers in a ring starting at the last server
 * that answered and updates the connection state shown to the user. The reply is read in chunks
 * guarded by retryDelay and checkReadCount, and the outcome becomes a status code that getData and
 * postRequest use to decide whether another attempt is worth making. The read methods turn the
 * columns of a parsed SectionDocument into texts, drawing objects, lines, templates, stocks,
 * indicators, backtests and orders held in collections on app, and on failure they empty or reset
 * an app collection. The write methods do the reverse, appending one value per row to each named
 * column list so that the columns of a section stay the same length, while failures append a
 * labelled message to the static errorLog shown by the import and export dialogs.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;

// Reads and writes the workspace sections (texts, objects, lines, templates, indicators, ...) exchanged with the server
public abstract class WorkspaceSync {
	/**
	 * Shared by every method here. URLs and reply bodies are logged only at FINER or FINEST, while
	 * read failures are logged as warnings, with the stack trace at FINEST.
	 */
	public static final Logger logger = Logger.getLogger(app.ui.WorkspaceSync.class
			.getName());

	public static String messageLog = new String();

	/**
	 * Static and shared by all instances. Each failure appends a label and the exception message,
	 * and nothing here ever resets it, so the text keeps growing for the life of the program.
	 * exportData and importData put the whole accumulated text into their failure dialogs, so
	 * earlier, unrelated failures show up there too.
	 */
	public static String errorLog = new String();

	public static boolean active = false;

	/**
	 * The controller whose collections the read methods fill and the write methods walk. It must
	 * be set before any instance method runs, because almost every one of them dereferences it.
	 */
	public ChartController app;

	private int status;

	private boolean connected = false;

	/**
	 * Static flag that limits the popup in verifyExpirationDate to at most once per run, however
	 * many times that method is called.
	 */
	private static boolean expired = false;

	/**
	 * Compares a packed date value against two fixed thresholds. The first time the earlier
	 * threshold is crossed, it logs a severe message, opens a popup through TaskThread and sets
	 * expired, so later calls skip that step. Past the later threshold, app.mainPanel is hidden on
	 * every call, whether or not the popup was shown.
	 */
	public static void verifyExpirationDate(ChartController app, long date) {
		if ((!WorkspaceSync.expired) && (date > 20260215L)) {
			WorkspaceSync.logger
					.severe("Software License Error : Your software license is no longer valid. Contact us for more information (20260215).");
			new TaskThread(app).startSelection(
					TextsManager.getString("common.ExpirationPopupTitle"),
							TextsManager.getString("common.ExpirationPopupMessage"), 0);

			WorkspaceSync.expired = true;
		}
		if (date > 20260301L)
			app.mainPanel.setVisible(false);
	}

	/**
	 * Repairs a bar in place so that max and min enclose both first and last, and clamps a
	 * negative volume to 0. Example: first 10, last 12, max 11, min 9. max is below last, so it
	 * becomes max(10, 12) = 12; min 9 is below both, so it stays; a volume of -5 becomes 0. When
	 * max or min is replaced, only first and last are candidates and the old value is discarded.
	 */
	public static void adjustQuoteValues(Quote bar) {
		if ((bar.max < bar.first) || (bar.max < bar.last))
			bar.max = Math.max(bar.first, bar.last);
		if ((bar.min > bar.first) || (bar.min > bar.last))
			bar.min = Math.min(bar.first, bar.last);
		bar.volume = Math.max(bar.volume, 0L);
	}

	// true when the time of day part of the packed timestamp is zero
	private static boolean isIntraDayMark(long index) {
		// The remainder keeps the low six decimal digits, which formatTimestamp prints after the
		// colon. The remainder of a long by 1000000 always fits in an int, so the cast loses
		// nothing. A value whose low digits are 000123 gives false, and one ending in six zeros
		// gives true.
		return (int) (index % 1000000L) == 0;
	}

	// convert timestamp to text
	public static String formatTimestamp(long timestamp) {
		// Builds "<date>:<time>". The date part is DateUtils.toDateInt of the value with its first
		// two characters dropped. The time part is the low six digits, zero-padded by adding
		// 1000000 and cutting the leading "1": low digits 930 give "1000930" and then "000930".
		// Zero is special-cased to a fixed placeholder. parseTimeValue splits this text again at
		// the colon, so the two methods must keep the same layout.
		String s = "000000:000000";
		if (timestamp == 0L)
			return s;
		return (new StringBuffer()
				.append(String.valueOf(DateUtils.toDateInt(timestamp))
						.substring(2)).append(":")).toString()
				+ String.valueOf(
						1000000 + (int) (timestamp % 1000000L))
						.substring(1);
	}

	public static long parseDate(String date) {
		return RomanNumerals.parse(date);
	}

	public static long xorKey(long timestamp) {
		// Applies a fixed XOR mask. XOR is its own inverse, so calling this twice returns the
		// original value, and the same method both masks and unmasks.
		return timestamp ^ 99999999L;
	}

	/**
	 * Returns the text unchanged only if the encoder reports the charset as unsupported; the Java
	 * platform must support UTF-8, so in practice the encoded form comes back. Spaces become "+"
	 * and reserved characters such as & and = become %XX escapes, which keeps them from splitting
	 * form fields.
	 */
	public static String urlEncode(String text) {
		String str = text;
		try {
			str = URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}

	/**
	 * Inverse of urlEncode: "+" turns back into a space and %XX escapes into UTF-8 characters.
	 * Only the unsupported-charset exception is caught here. A malformed escape makes URLDecoder
	 * throw IllegalArgumentException, which reaches the caller and, in the read methods, ends the
	 * whole section.
	 */
	public static String urlDecode(String text) {
		String str = text;
		try {
			str = URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return str;
	}

	/**
	 * Replaces each of the nine characters < > ? / \ | * " : with an underscore and leaves
	 * everything else, so "a/b:c?" becomes "a_b_c_". The indexOf tests only skip a replace call
	 * when the character is absent, and the result is the same either way. null and the empty
	 * string are returned as given.
	 */
	public static String sanitizeFileName(String path) {
		String name = path;
		if ((name == null) || (name.length() == 0))
			return name;
		if (name.indexOf('<') != -1)
			name = name.replace('<', '_');
		if (name.indexOf('>') != -1)
			name = name.replace('>', '_');
		if (name.indexOf('?') != -1)
			name = name.replace('?', '_');
		if (name.indexOf('/') != -1)
			name = name.replace('/', '_');
		if (name.indexOf('\\') != -1)
			name = name.replace('\\', '_');
		if (name.indexOf('|') != -1)
			name = name.replace('|', '_');
		if (name.indexOf('*') != -1)
			name = name.replace('*', '_');
		if (name.indexOf('"') != -1)
			name = name.replace('"', '_');
		if (name.indexOf(':') != -1)
			name = name.replace(':', '_');
		return name;
	}

	public static long parseTimeValue(String line, boolean license) {
		// Parses the "<a>:<b>" text made by formatTimestamp. The digits before the colon go to
		// year and those after it to day, and each stays 0 when its side is empty: ":15" gives
		// year 0 and day 15, and "42:" gives year 42 and day 0. Text with no colon is parsed whole
		// into year, and null or empty text leaves both at 0. Non-numeric text throws
		// NumberFormatException to the caller.
		int year = 0;
		int day = 0;
		if ((line != null) && (line.length() > 0)) {
			int split = line.indexOf(':');
			if (split != -1) {
				if (split > 0)
					year = Integer.parseInt(line.substring(0, split));
				if (split + 1 < line.length())
					day = Integer.parseInt(line.substring(split + 1));
			} else {
				year = Integer.parseInt(line);
			}
		}
		year = DateUtils.normalizeYear(year);
		// With license set, the normalized year first goes through verifyExpirationDate and is
		// then replaced by 0 when it exceeds a fixed limit, before DateUtils.toPackedDate combines
		// the two parts.
		if (license) {
			WorkspaceSync.verifyExpirationDate(null, year);
			if (year > (99999999L ^ 79742233L))
				year = 0;
		}
		return DateUtils.toPackedDate(year, day);
	}

	/**
	 * Counts zero-byte reads. Only when count is 0 does it sleep 50 ms and add one. A read that
	 * returns data leaves the counter as it is, so it counts empty reads over the whole transfer
	 * rather than in a row. Every read loop here stops when the counter reaches 20 and then calls
	 * checkReadCount, which throws at exactly 20, so twenty empty reads in total (about one second
	 * of sleeping) abort a transfer. An interrupt during the sleep is swallowed.
	 */
	public static int retryDelay(int count, int iterations) {
		try {
			if (count == 0) {
				Thread.sleep(50L);
				iterations++;
			}
		} catch (Exception localException) {
		}
		return iterations;
	}

	/**
	 * Must use the same limit as the read loops. They stop once the counter reaches 20 and never
	 * let it exceed that, so testing for equality is enough. Changing the loop limit without
	 * changing this number would let a stalled transfer pass as complete.
	 */
	public static void checkReadCount(int iterations) throws Exception {
		if (iterations == 20) {
			WorkspaceSync.logger.warning("Error : 0 bytes read several times");
			throw new Exception();
		}
	}

	/**
	 * Same as the five-argument form with modifyServer true, so a failed request may move to
	 * another server and change the connection state shown to the user.
	 */
	public int getData(boolean compression, String script,
			BackgroundIndicator tracker, String[] read) {
		return getData(compression, script, tracker, read, true);
	}

	public int getData(boolean compression, String script,
			BackgroundIndicator tracker, String[] read, boolean modifyServer) {
		// Makes up to three attempts. It stops early on 0 (success), on -4 (openConnection
		// returned null, so every server was already tried) and on -8 (the server answered
		// FAILED). Only -1, an exception during the transfer, leads to another attempt.
		int status = -1;
		for (int k = 0; (k < 3) && (status != 0)
				&& (status != -4)
				&& (status != -8); k++) {
			// From the second attempt on, a "&readallcount=0" parameter is rewritten to the
			// attempt index, so the server sees a nonzero count on a retry. Because script itself
			// is replaced, the third attempt no longer finds "=0" and sends the "=1" text of the
			// second attempt again. The pattern holds no regex metacharacters, so replaceAll acts
			// as a plain replace.
			if ((k > 0)
					&& (script.indexOf("&readallcount=0") != -1))
				script = script.replaceAll("&readallcount=0",
						(new StringBuffer()).append("&readallcount=")
								.append(k).toString());
			status = getData_(compression, script, tracker, read, modifyServer);
		}

		return status;
	}

	/**
	 * Performs one GET and hands its text back through read[0]. With compression, the body is a
	 * nine-byte "ITFINANCE" header followed by a gzip stream whose first sixteen bytes are
	 * scrambled. The header is read first; the rest is then collected, checked against the
	 * announced length, unscrambled and inflated. Without compression, the body is taken as is.
	 * Status is 0 on success, -4 when no connection opened, -1 on any exception and -8 when the
	 * text is "FAILED".
	 */
	private int getData_(boolean compression, String script,
			BackgroundIndicator tracker, String[] read, boolean modifyServer) {
		URLConnection conn = null;
		InputStream stream = null;
		int status = -1;
		byte[] content = new byte[0];
		try {
			// GET request (postRequest false, no content type). With modifyServer, the host may be
			// swapped for another entry of app.servers.
			conn = openConnection(script, false, null, modifyServer);
			if (conn != null) {
				stream = conn.getInputStream();
				int iterations = 0;
				int totalRead = 0;
				if (compression) {
					// the compressed reply starts with an ITFINANCE header
					int size = conn.getContentLength() - "ITFINANCE".length();
					// size is the content length minus the nine header bytes, so a content length
					// of 1009 leaves 1000 payload bytes. getContentLength returns -1 when the
					// server sends no length, which makes size negative. A negative size gives a
					// 10000-byte buffer, skips the tracker setup and disables the exact-length
					// check below.
					if ((tracker != null) && (size > 0)) {
						tracker.size = size;
						if (tracker.windowControl != null)
							tracker.windowControl.setMaximum(size);
					}
					int count = 0;
					int newlyRead = 0;
					byte[] buffer = new byte[size > 0 ? size : 10000];
					// Asks only for the header bytes still missing, so no payload byte is consumed
					// here even when the header arrives in pieces: after a first read of 4 bytes,
					// the second request is for 9 - 4 = 5. If the stream ends early, newlyRead
					// stays below 9 and the header comparison below fails.
					while ((iterations < 20)
							&& ("ITFINANCE".length() - newlyRead > 0)
							&& ((count = stream.read(buffer, newlyRead,
									"ITFINANCE".length() - newlyRead)) >= 0)) {
						iterations = retryDelay(count, iterations);
						newlyRead += count;
					}
					checkReadCount(iterations);
					// Decoded with the platform default charset; it only has to compare equal to
					// the ASCII header.
					String textHeader = new String(buffer, 0,
							newlyRead);
					content = new byte[0];
					totalRead = 0;
					iterations = 0;
					// Each chunk is appended by allocating an array of the combined length and
					// copying both parts, so content always holds exactly the bytes read so far.
					// The tracker's progress is the running byte count.
					while ((iterations < 20)
							&& ((count = stream.read(buffer, 0, buffer.length)) >= 0)) {
						iterations = retryDelay(count, iterations);
						totalRead += count;
						if ((tracker != null) && (size > 0)
								&& (tracker.windowControl != null)) {
							tracker.windowControl.setProgress(totalRead);
						}
						byte[] tmp = new byte[content.length + count];
						System.arraycopy(content, 0, tmp, 0, content.length);
						System.arraycopy(buffer, 0, tmp, content.length, count);
						content = tmp;
					}
					checkReadCount(iterations);
					// The payload is accepted only when the header matches and, if a length was
					// announced, exactly that many bytes arrived. Otherwise an exception gives
					// status -1, which getData answers with another attempt.
					if (("ITFINANCE".equals(textHeader))
							&& ((size <= 0) || (totalRead == size))) {
						// unscramble the first 16 bytes before decompressing
						int i = 15;
						// Restores the first sixteen bytes before inflating. Java's + binds
						// tighter than ^, so each step is content[i] = content[i] ^ (content[k] +
						// (i ^ k) + k); for i 15 and k 14 that is content[15] ^ (content[14] + 1 +
						// 14). Both loops run downwards and use bytes already changed by earlier
						// steps, so the order of i and k must stay as it is. A body shorter than
						// sixteen bytes makes the indexing throw, giving status -1.
						while (i >= 0) {
							int k = 15;
							while (k >= 0) {
								if (i != k)
									content[i] = (byte) (content[i] ^ content[k]
											+ (i ^ k) + k);
								k--;
							}
							i--;
						}
						// The network stream is closed here and replaced by an in-memory stream
						// over the restored bytes, so the close after the branches acts on that
						// in-memory stream.
						stream.close();
						stream = new ByteArrayInputStream(content);
						buffer = new byte[size > 0 ? size : 10000];
						// The inflater's internal buffer is sized like the read buffer. content is
						// reset so that it ends up holding only inflated bytes, and the same
						// zero-read counter guards this loop.
						GZIPInputStream decompressedStream = new GZIPInputStream(
								stream, buffer.length);
						content = new byte[0];
						iterations = 0;
						while ((iterations < 20)
								&& ((count = decompressedStream.read(buffer, 0,
										buffer.length)) >= 0)) {
							iterations = retryDelay(count, iterations);
							byte[] tmp = new byte[content.length + count];
							System
									.arraycopy(content, 0, tmp, 0,
											content.length);
							System.arraycopy(buffer, 0, tmp, content.length,
									count);
							content = tmp;
						}
						decompressedStream.close();
					} else {
						WorkspaceSync.logger.warning("Error : size does not match");
						throw new Exception();
					}
				} else {
					// No header, no length check and no tracker updates: the body is read in
					// 10000-byte chunks until end of stream.
					byte[] buffer = new byte[10000];
					content = new byte[0];
					iterations = 0;
					int count = 0;
					while ((iterations < 20)
							&& ((count = stream.read(buffer, 0, buffer.length)) >= 0)) {
						iterations = retryDelay(count, iterations);
						byte[] tmp = new byte[content.length + count];
						System
								.arraycopy(content, 0, tmp, 0, content.length);
						System.arraycopy(buffer, 0, tmp, content.length, count);
						content = tmp;
					}
				}
				checkReadCount(iterations);
				stream.close();
				status = 0;
			} else {
				status = -4;
			}
		} catch (Exception e) {
			status = -1;
			ErrorLog.logWarning(WorkspaceSync.logger,
					"GetData - Error while reading data", e);
		}
		// read[0] is set on every path, failures included. It holds whatever content contained
		// when control reached here, decoded as UTF-8, or "" when nothing was collected. The text
		// comes back through this one-element array because the return value carries the status.
		try {
			read[0] = content.length > 0 ? new String(content, "UTF-8") : "";
		} catch (UnsupportedEncodingException e1) {
			read[0] = content.length > 0 ? new String(content) : "";
		}
		if (WorkspaceSync.logger.isLoggable(Level.FINEST))
			WorkspaceSync.logger.finest(read[0]);
		// A body of "FAILED", ignoring case and surrounding whitespace, overrides even a
		// successful status with -8, which makes getData stop retrying.
		if (read[0].trim().toUpperCase().equals("FAILED"))
			status = -8;
		return status;
	}

	/**
	 * Tries only the first entry of app.servers, over plain http with an empty path and a single
	 * attempt, and never reads a reply. Any exception, such as an empty server list or an invalid
	 * host, counts as unreachable. connect itself logs connection failures and returns null for
	 * them.
	 */
	public final boolean isServerReachable() {
		URLConnection conn = null;
		try {
			URL url = new URL((new StringBuffer()).append("http://")
					.append((String) app.servers.get(0)).toString());
			conn = connect(url, false, null, 1);
		} catch (Exception e) {
		}
		if (conn != null)
			return true;
		return false;
	}

	/**
	 * Opens a connection through openConnection and drops it without reading any reply. Because
	 * modifyServer is true, the call can still move app.serverIndex and switch the connection
	 * state shown to the user.
	 */
	public final void pingUrl(String script) {
		try {
			openConnection(script, false, null, true);
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns a connected URLConnection, or null when none could be made. When modifyServer is set
	 * and the URL's host is one of app.servers, each server is tried in turn; otherwise only the
	 * given URL is tried. With modifyServer, the result also drives the connection state: an error
	 * dialog and errorLog entry on the first failure, and the dialog hidden again on recovery.
	 */
	public final URLConnection openConnection(String script,
			boolean postRequest, String contentType, boolean modifyServer) {
		URLConnection conn = null;
		try {
			if (WorkspaceSync.logger.isLoggable(Level.FINER))
				WorkspaceSync.logger.finer((new StringBuffer()).append("url ")
						.append(script).toString());
			URL url = new URL(script);
			// Rotation applies only to hosts listed in app.servers. Any other host, or
			// modifyServer false, gets one connect call with three tries on the URL exactly as
			// given.
			if ((modifyServer) && (app.servers.contains(url.getHost()))) {
				// serverIndexReset makes the next rotating request start again from the first
				// server instead of the last one that answered.
				if (app.serverIndexReset) {
					app.serverIndex = 0;
					app.serverIndexReset = false;
				}
				// Walks the list as a ring from the last good index, giving each server three
				// tries with 2-second pauses between them. Example with three servers and
				// serverIndex 1: servers 1, 2 and 0 are tried, then the index comes back to 1,
				// equal to startIndex, and the loop ends with conn still null.
				int startIndex = app.serverIndex;
				int index = startIndex;
				while (conn == null) {
					// Only the host changes; protocol, port, path and query string of the original
					// URL are kept.
					url = new URL(url.getProtocol(), (String) app.servers
							.get(index), url.getPort(), url.getFile());
					conn = connect(url, postRequest, contentType, 3);
					if (conn == null) {
						index++;
						if (index >= app.servers.size())
							index = 0;
						if (startIndex == index)
							break;
					}
				}
				// Remembers the server that answered so later requests start there.
				if (conn != null)
					app.serverIndex = index;
			} else {
				conn = connect(url, postRequest, contentType, 3);
			}
			// Only calls with modifyServer report on the connection. A failure while app.connected
			// is true shows the error dialog, appends its text to errorLog and marks the program
			// disconnected, and further failures while disconnected stay silent. The first success
			// afterwards hides the dialog and marks the program connected again.
			if (modifyServer)
				if (conn == null) {
					if (app.connected) {
						app.messageDialogs.showMessageDetailed(TextsManager
								.getString("help.HelpGetDataErrorMessage"),
										TextsManager.getString("common.connectionerrortitle"), false, 2,
										null);

						errorLog = new StringBuffer().append(errorLog)
								.append(
												TextsManager
														.getString("help.HelpGetDataErrorMessage"))
								.toString();

						app.setConnectionStatus(false);
					}
				} else if (!app.connected) {
					app.messageDialogs.setVisible(false);
					app.setConnectionStatus(true);
				}
		} catch (Exception e) {
			// Exceptions such as an invalid URL in script are logged here and null is returned,
			// which getData_ and postRequest_ turn into status -4.
			ErrorLog.logWarning(WorkspaceSync.logger,
					(new StringBuffer()).append("unable to open connection to ")
							.append(script).toString(), e);
		}
		return conn;
	}

	/**
	 * Makes up to maxRetries attempts, sleeping 2 seconds before every attempt but the first, and
	 * returns the first connection whose connect() succeeds, or null. A maxRetries of 0 or less
	 * returns null at once. The POST method is set only on an HttpURLConnection; other connection
	 * types with postRequest just get output enabled. Failures are logged, never thrown.
	 */
	public static URLConnection connect(URL url, boolean postRequest,
			String contentType, int maxRetries) {
		URLConnection conn = null;
		for (int k = 0; (k < maxRetries) && (conn == null); k++) {
			if (k > 0)
				try {
					Thread.sleep(2000L);
				} catch (Exception localException) {
				}
			try {
				// Caching and user interaction are turned off on every attempt, and the
				// Content-Type header is set only when a type is given.
				conn = url.openConnection();
				conn.setDoInput(true);
				if (postRequest)
					conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setAllowUserInteraction(false);
				if ((postRequest) && ((conn instanceof HttpURLConnection))) {
					HttpURLConnection httpConn = (HttpURLConnection) conn;
					httpConn.setRequestMethod("POST");
				}
				if (contentType != null)
					conn.setRequestProperty("Content-Type", contentType);
				conn.connect();
			} catch (Exception e) {
				// DateUtils.calendar is shared and currentDate fills it in place, hence the lock
				// while reading the time. A static caller (ITChartsAPI.getKey) may come before the
				// program has initialized it.
				if (!DateUtils.initialized)
					DateUtils.initialize();
				synchronized (DateUtils.calendar) {
					DateUtils.currentDate(DateUtils.calendar);
					long date = DateUtils.packCalendar(DateUtils.calendar);
					// The query string is cut from the URL before it is logged, so request
					// parameters never reach the log; only the part before "?" appears.
					String script = url.toExternalForm();
					int cut = script.indexOf("?");
					if (cut > 0)
						script = script.substring(0, cut);
					ErrorLog.logWarning(WorkspaceSync.logger, (new StringBuffer())
							.append("URL connection failed at ").append(
									DateUtils.toDateInt(date)).append(":")
							.append((int) (date % 1000000L))
							.append(" - ").append("Destination URL=").append(
									script).toString(), e);

					// conn may already hold an object from openConnection when connect() fails.
					// Clearing it makes the loop try again and keeps a failed connection from
					// being returned.
					conn = null;
				}
			}
		}
		return conn;
	}

	/**
	 * Parses data into sections and selects the first STANDARD section, so the caller can read the
	 * document afterwards. Returns 0 when the reply has no ERROR section and the first "num" value
	 * of that section otherwise. It returns -1 when parsing or reading the error fails, with the
	 * exception message appended to buffer. Callers treat any non-zero result as failure.
	 */
	public static int readResponseStatus(SectionDocument sections,
			String data, StringBuffer buffer, ChartController app) {
		int num = 0;
		try {
			sections.parse(data);
			sections.selectSection("STANDARD", 0);
			if (sections.hasSection("ERROR")) {
				num = Integer.parseInt((String) sections.getColumn("ERROR",
						"num").get(0));
				// Numbers 3 and 5 always call app.showLoginError, but their text is appended only
				// while app.keyErrorShown is false. The else belongs to the inner if, so
				// keyErrorShown guards both texts: a login prompt when app.loginRequired is set,
				// otherwise the key-in-use message in its compact or normal form. Any other number
				// appends the server's own message.
				if ((num == 3)
						|| (num == 5)) {
					if (!app.keyErrorShown)
						if (app.loginRequired)
							buffer.append(TextsManager
									.getString("help.HelpReadEnterLoginMessage"));
						else
							buffer
									.append(app.applet.compactMode ? TextsManager
											.getString("help.HelpKeyAlreadyUsedCompactModeMessage")
											: TextsManager.getString("help.HelpKeyAlreadyUsedMessage"));
					app.showLoginError();
				} else {
					buffer.append((String) sections.getColumn("ERROR",
							"message").get(0));
				}
			}
		} catch (Exception e) {
			// getMessage may return null, which StringBuffer.append writes as the text "null".
			buffer.append(e.getMessage());
			num = -1;
		}
		return num;
	}

	/**
	 * Caps the text at 1990 characters, then writes each character as "a" followed by its decimal
	 * char code, so "Hi" becomes "a72a105". The output contains only "a" and digits, and
	 * decodeChars reverses it.
	 */
	public static String encodeChars(String content) {
		StringBuffer text = new StringBuffer();
		if (content.length() > 1990)
			content = content.substring(0, 1990);
		char[] chars = content.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			text.append((new StringBuffer()).append("a")
					.append(Integer.toString(chars[i])).toString());
		}
		return text.toString();
	}

	/**
	 * Splits on "a" and turns each piece back into a char, so "a72a105" gives "Hi".
	 * StringTokenizer skips empty pieces, so the leading "a" adds nothing and an empty string
	 * gives an empty result. A non-numeric piece throws NumberFormatException, and codes above
	 * 65535 wrap around in the char cast.
	 */
	public static String decodeChars(String content) {
		StringTokenizer tokens = new StringTokenizer(content, "a", false);
		char[] chars = new char[tokens.countTokens()];
		int i = 0;
		while (i < chars.length) {
			chars[i] = (char) Integer.parseInt(tokens.nextToken());
			i++;
		}

		return new String(chars);
	}

	/**
	 * Same as the six-argument form with modifyServer true.
	 */
	public final int postRequest(String script, String key,
			SectionDocument sections, String query, ChartController app) {
		return postRequest(script, key, sections, query, app, true);
	}

	public final int postRequest(String script, String key,
			SectionDocument document, String query, ChartController app,
			boolean modifyServer) {
		// Makes up to three attempts. It stops at once on 0 (OK), -3 (UNPAID), -4 (no connection)
		// and -8 (FAILED), and also on -5, -6, -7 and -9, which postRequest_ returns only when the
		// server's ERROR number is one of them. Any other result, -1 or a positive ERROR number
		// such as 3, leads to another attempt.
		int status = -1;
		for (int k = 0; (k < 3) && (status != 0)
				&& (status != -3)
				&& (status != -4)
				&& (status != -6)
				&& (status != -7)
				&& (status != -5)
				&& (status != -8)
				&& (status != -9); k++) {
			status = postRequest_(script, key, document, query, app, modifyServer);
		}
		return status;
	}

	/**
	 * Sends one form POST of "key=...&data=..." and classifies the reply. Plain "OK", "UNPAID" and
	 * "FAILED" map to 0, -3 and -8. Any other text is parsed as a section document whose ERROR
	 * number becomes the status. Returns -4 when no connection could be opened.
	 */
	private int postRequest_(String script, String key,
			SectionDocument document, String query, ChartController app,
			boolean modifyServer) {
		URLConnection conn = null;
		PrintWriter writer = null;
		int parseStatus = -1;
		int status;
		byte[] content = new byte[0];
		StringBuffer errorBuffer = new StringBuffer();
		try {
			conn = openConnection(script, true,
					"application/x-www-form-urlencoded", modifyServer);
			if (conn != null) {
				String sections = null;
				// The body is the serialized document when it holds at least one STANDARD section,
				// otherwise the raw query; with neither, only the key is sent.
				if ((document != null) && (document.countSections("STANDARD") > 0)) {
					sections = document.serialize();
				} else {
					sections = query;
				}
				// the posted data may hold a password, so only its size is logged
				if (WorkspaceSync.logger.isLoggable(Level.FINER))
					WorkspaceSync.logger.finer((new StringBuffer())
							.append("data length ")
							.append(sections == null ? 0 : sections.length())
							.toString());
				// Both key and data are URL-encoded so that & or = inside them cannot split the
				// form fields.
				String text = (new StringBuffer().append("key=")).append(
								WorkspaceSync.urlEncode(key))
						.toString();
				if (sections != null)
					text = (new StringBuffer().append(text)).append(
									"&data=").append(
									WorkspaceSync.urlEncode(sections)).toString();

				// The request body is written and closed before the reply stream is requested, so
				// the whole form has been sent when reading begins.
				writer = new PrintWriter(conn.getOutputStream());
				writer.print(text);
				writer.flush();
				writer.close();
				byte[] buffer = new byte[10000];
				InputStream stream = conn.getInputStream();
				int retryCount = 0;
				int bytesRead = 0;
				while ((retryCount < 20)
						&& ((bytesRead = stream.read(buffer, 0, buffer.length)) >= 0)) {
					retryCount = retryDelay(bytesRead, retryCount);
					byte[] tmp = new byte[content.length + bytesRead];
					System
							.arraycopy(content, 0, tmp, 0, content.length);
					System.arraycopy(buffer, 0, tmp, content.length, bytesRead);
					content = tmp;
				}
				checkReadCount(retryCount);
				String value = new String(content);
				if (WorkspaceSync.logger.isLoggable(Level.FINER))
					WorkspaceSync.logger.finer(value);
				// Only "OK" and "UNPAID", ignoring case and surrounding whitespace, leave the try
				// normally; every other reply ends in the catch.
				if (value.trim().toUpperCase().equals("OK")) {
					status = 0;
				} else if (value.trim().toUpperCase().equals("UNPAID")) {
					status = -3;
				} else {
					// Any reply other than "FAILED" is parsed into document itself and always ends
					// in an exception carrying the error text. The status becomes the ERROR
					// number, so a reply with ERROR num 5 yields 5. A reply without an ERROR
					// section makes readResponseStatus return 0, and a null document leaves
					// parseStatus at -1; both end as -1 in the catch.
					if (!value.trim().toUpperCase().equals("FAILED")) {
						if (document != null)
							parseStatus = readResponseStatus(document, value,
									errorBuffer, app);
						stream.close();
						throw new Exception(errorBuffer.toString());
					}
					status = -8;
				}
				stream.close();
			} else {
				status = -4;
			}
		} catch (Exception e) {
			// A non-zero parse result is kept as the status. A zero result would read as success,
			// so it becomes -1.
			if (parseStatus != 0)
				status = parseStatus;
			else
				status = -1;
			ErrorLog.logWarning(WorkspaceSync.logger, "Write all", e);
			errorLog = new StringBuffer().append(errorLog)
					.append("Write All ----")
					.append(e.getMessage()).toString();
		}
		return status;
	}

	/**
	 * Adds one PriceTextMarker per TEXTS row to app.textsByStock, keyed by stock id and then by
	 * graph name. A missing section is not an error and leaves the map unchanged. Rows are added
	 * to what is already there, so reading the same section twice keeps duplicates. Any exception,
	 * including a bad number in a single row, clears the whole map, entries from earlier reads
	 * included, and returns false.
	 */
	public final boolean readTexts(SectionDocument sections) {
		try {
			if (!sections.hasSection("TEXTS"))
				return true;
			List stockId = sections.getColumn("TEXTS", "stockid");
			List graphId = sections.getColumn("TEXTS", "graphid");
			List origin = sections.getColumn("TEXTS", "origin");
			List period = sections.getColumn("TEXTS", "period");
			List color = sections.getColumn("TEXTS", "color");
			List text = sections.getColumn("TEXTS", "string");
			List date = sections.getColumn("TEXTS", "datetime");
			List value = sections.getColumn("TEXTS", "value");
			List fontFace = sections.getColumn("TEXTS", "font");
			List fontSize = sections.getColumn("TEXTS", "size");
			List fontStyle = sections.getColumn("TEXTS", "style");
			List underlined = sections.getColumn("TEXTS", "underlined");
			List outlined = sections.getColumn("TEXTS", "outlined");
			List units = sections.getColumn("TEXTS", "units");
			// The five columns tested here are checked up front. Optional ones such as origin,
			// period, units and the font columns leave the marker's defaults when absent.
			if ((stockId == null) || (graphId == null) || (date == null)
					|| (value == null) || (text == null))
				throw new Exception(
						"Missing Fields in Texts");

			for (int i = 0; i < stockId.size(); i++) {
				String str1 = (String) stockId.get(i);
				if (!app.textsByStock.containsKey(str1))
					app.textsByStock.put(str1, new Hashtable());
				Hashtable textsByGraph = (Hashtable) app.textsByStock
						.get(str1);
				int type = 0;
				String graphName = (String) graphId.get(i);
				// origin 1 turns the stored id into a user indicator name and 2 into a backtest
				// id; 0 or a missing column keeps it as is. writeTexts reverses this with
				// extractId or getIdSuffix and writes the matching origin.
				if (origin != null)
					type = Integer.parseInt((String) origin
							.get(i));
				if (type == 1)
					graphName = UserIndicator.userIndicatorName(graphName);
				else if (type == 2)
					graphName = BacktestSettings.toBacktestId(graphName);
				if (!textsByGraph.containsKey(graphName))
					textsByGraph.put(graphName, new ListStack());
				ListStack textByStock = (ListStack) textsByGraph
						.get(graphName);

				PriceTextMarker graphText = new PriceTextMarker(app);
				// The color column is stored in minIndex, and writeTexts writes minIndex back into
				// color, so the two stay paired.
				graphText.minIndex = Integer.parseInt((String) color
						.get(i));
				// The string column holds the "a<code>" form written by encodeChars.
				graphText.setText(decodeChars((String) text.get(i)));
				graphText.times[0] = parseTimeValue((String) date
						.get(i), false);
				// selected records whether the stored time part was non-zero, and a time part of
				// exactly 1 is then cleared to 0. This undoes writeTexts, which writes a selected
				// marker whose time part is 0 with a time part of 1. Reading that back gives
				// selected true and time part 0 again, while a stored 0 gives selected false.
				graphText.selected = (!isIntraDayMark(graphText.times[0]));
				if ((int) (graphText.times[0] % 1000000L) == 1)
					graphText.times[0] = DateUtils.withTimeOfDay(
							graphText.times[0], 0);
				// A period of 0, or no period column, lets DateUtils.detectPeriod derive the layer
				// from the time. A stored -1 becomes layer 0. writeTexts writes layer 0 as -1, so
				// layer 0 survives a round trip instead of being re-derived.
				if ((period == null)
						|| (Integer.parseInt((String) period
								.get(i)) == 0)) {
					graphText.layerId = DateUtils
							.detectPeriod(graphText.times[0]);
				} else {
					graphText.layerId = Integer.parseInt((String) period
							.get(i));

					if (graphText.layerId == -1)
						graphText.layerId = 0;
				}
				if (units != null)
					graphText.subId = Integer.parseInt((String) units
							.get(i));
				// Float.valueOf throws NumberFormatException on a bad value, which here ends the
				// whole read and clears the map.
				graphText.values[0] = Float.valueOf((String) value
						.get(i));

				if (fontFace != null)
					graphText.fontFaceIndex = Integer.parseInt((String) fontFace
							.get(i));
				if (fontSize != null)
					graphText.fontSizeIndex = Integer.parseInt((String) fontSize
							.get(i));
				if (fontStyle != null)
					graphText.fontStyleIndex = Integer.parseInt((String) fontStyle
							.get(i));
				// Applied after the three indices are set, so missing font columns leave the
				// marker's default indices in effect.
				graphText.setFontStyle(graphText.fontFaceIndex,
						graphText.fontSizeIndex, graphText.fontStyleIndex);
				// Only the exact text "t" means true; any other value, including "T" or "true",
				// gives false.
				if (outlined != null)
					graphText.framed = ((String) outlined.get(i))
							.equals("t");
				if (underlined != null)
					graphText.underlined = ((String) underlined.get(i))
							.equals("t");
				textByStock.add(graphText);
			}
			return true;
		} catch (Exception e) {
			String str = e.getMessage();
			WorkspaceSync.logger.warning(str);
			WorkspaceSync.logger.log(Level.FINEST,
					(new StringBuffer()).append("additionnal info : ").append(
							str).toString(), e);

			errorLog = new StringBuffer().append(errorLog)
					.append("Read Texts ---- ").append(str).toString();

			// Clears every stock's texts, not only those from this document.
			app.textsByStock.clear();
		}
		return false;
	}

	/**
	 * Adds one drawing object per OBJECTS row to app.objectsByStock, keyed by stock and graph, and
	 * records each kind seen per stock in app.objectIdsByStock. Unlike readTexts, a bad number
	 * inside the per-object parsing skips only that row. A missing column or other failure ends
	 * the read, clears objectsByStock and returns false.
	 */
	public final boolean readObjects(SectionDocument sections) {
		// Column slots for up to three anchor points. All three datetime and value columns must
		// exist even for objects with fewer points, while the extension columns are optional.
		ListStack[] dateValues = new ListStack[3];
		ListStack[] valueValues = new ListStack[3];
		ListStack[] endValues = new ListStack[3];

		try {
			if (!sections.hasSection("OBJECTS"))
				return true;
			List stockId = sections.getColumn("OBJECTS", "stockid");
			List graphId = sections.getColumn("OBJECTS", "graphid");
			List origin = sections.getColumn("OBJECTS", "origin");
			List type = sections.getColumn("OBJECTS", "type");
			List period = sections.getColumn("OBJECTS", "period");
			List color = sections.getColumn("OBJECTS", "color");
			List weight = sections.getColumn("OBJECTS", "weight");
			List style = sections.getColumn("OBJECTS", "style");
			List index = sections.getColumn("OBJECTS", "subtype");
			List params = sections.getColumn("OBJECTS", "params");
			List units = sections.getColumn("OBJECTS", "units");
			dateValues[0] = sections.getColumn("OBJECTS", "datetime1");
			valueValues[0] = sections.getColumn("OBJECTS", "value1");
			endValues[0] = sections.getColumn("OBJECTS", "extension1");
			dateValues[1] = sections.getColumn("OBJECTS", "datetime2");
			valueValues[1] = sections.getColumn("OBJECTS", "value2");
			endValues[1] = sections.getColumn("OBJECTS", "extension2");
			dateValues[2] = sections.getColumn("OBJECTS", "datetime3");
			valueValues[2] = sections.getColumn("OBJECTS", "value3");
			endValues[2] = sections.getColumn("OBJECTS", "extension3");
			if ((stockId == null) || (graphId == null) || (type == null)
					|| (dateValues[0] == null) || (valueValues[0] == null)
					|| (dateValues[1] == null) || (valueValues[1] == null)
					|| (dateValues[2] == null) || (valueValues[2] == null))
				throw new Exception(
						"Missing Fields in Objects");

			for (int i = 0; i < stockId.size(); i++) {
				String str1 = (String) stockId.get(i);
				// DrawObject.create returns null for a kind it does not handle, and such a row is
				// skipped without error. A non-numeric type is parsed outside the inner try, so it
				// ends the whole read.
				DrawObject obj = DrawObject.create(
						Integer.parseInt((String) type.get(i)),
						app);

				if (obj != null) {
					try {
						if (params != null) {
							// The params text is split on ";" with empty pieces dropped, so
							// "1.5;;t" gives ["1.5", "t"] and every later value shifts one
							// position forward. Text after the last ";" is kept as a final piece.
							String str = (String) params.get(i);
							ListStack vals = new ListStack();
							int start = 0;
							int offset = 0;
							while ((offset = str.indexOf(';', start)) != -1) {
								if (offset > start)
									vals.add(str.substring(start,
											offset));

								start = offset + 1;
							}
							if (start < str.length())
								vals.add(str.substring(start));

							// Parses the per-kind layouts that writeObjects produces. Array kinds
							// fill positions up to the shorter of the value list and the array, so
							// extra values are ignored and missing ones keep their defaults. Kind
							// 9 is read here, but writeObjects has no case for it and writes an
							// empty params text.
							switch (obj.getKind()) {
							case 15:
								for (int k = 0; (k < vals.size())
										&& (k < ((AndrewsPitchforkIndicator) obj).ratios.length); k++) {
									((AndrewsPitchforkIndicator) obj).ratios[k] = Float
											.valueOf(
													(String) vals
															.get(k));
								}
								break;
							case 8:
								if (vals.size() > 0)
									((RegressionChannel) obj).deviationMultiplier = Float
											.valueOf(
													(String) vals
															.get(0));
								if (vals.size() > 1)
									((RegressionChannel) obj).extendToLast = ((String) vals
											.get(1))
											.equals("t");
								break;
							case 2:
								for (int k = 0; (k < vals.size())
										&& (k < ((FibonacciRetracement) obj).levelValues.length); k++) {
									((FibonacciRetracement) obj).levelValues[k] = Float
											.valueOf(
													(String) vals
															.get(k));
								}
								break;
							case 4:
								for (int k = 0; (k < vals.size())
										&& (k < ((FibonacciFan) obj).levelRatios.length); k++) {
									((FibonacciFan) obj).levelRatios[k] = Float
											.valueOf(
													(String) vals
															.get(k));
								}
								break;
							// Values up to the level count go through parseLevel; if one more
							// value follows, it sets timeMode. Example with three levels and four
							// values: the first three are levels and the fourth sets timeMode.
							case 3:
								int k;
								for (k = 0; (k < vals.size())
										&& (k < ((FiboArc) obj).levels.length); k++) {
									((FiboArc) obj).parseLevel(
											(String) vals.get(k), k);
								}
								if (k < vals.size())
									((FiboArc) obj).timeMode = ((String) vals
											.get(k))
											.equals("t");
								break;
							// Three layouts are accepted. Exactly five values are
							// barDelta;priceDelta;angle;snapToBars;useAngle, the form writeObjects
							// writes. Otherwise, when the second value is "t" or "f", the pair is
							// angle;snapToBars and useAngle is forced true, so "45.0;t" gives
							// angle 45 with snapping. Any other list of two or more is read as
							// barDelta;priceDelta with useAngle false, and a single value sets
							// nothing.
							case 5:
								if (vals.size() == 5) {
									((GannTool) obj).barDelta = Integer
											.parseInt((String) vals
													.get(0));
									((GannTool) obj).priceDelta = Float
											.valueOf(
													(String) vals
															.get(1))
											.floatValue();
									((GannTool) obj).angle = Float
											.valueOf(
													(String) vals
															.get(2))
											.floatValue();
									((GannTool) obj).snapToBars = ((String) vals
											.get(3))
											.equals("t");
									((GannTool) obj).useAngle = ((String) vals
											.get(4))
											.equals("t");
								} else if ((vals.size() > 1)
										&& ((((String) vals
												.get(1)).equals("t")) || (((String) vals
												.get(1))
												.equals("f")))) {
									((GannTool) obj).angle = Float
											.valueOf(
													(String) vals
															.get(0))
											.floatValue();
									((GannTool) obj).snapToBars = ((String) vals
											.get(1))
											.equals("t");
									((GannTool) obj).useAngle = true;
								} else if (vals.size() > 1) {
									((GannTool) obj).barDelta = Integer
											.parseInt((String) vals
													.get(0));
									((GannTool) obj).priceDelta = Float
											.valueOf(
													(String) vals
															.get(1))
											.floatValue();
									((GannTool) obj).useAngle = false;
								}
								break;
							case 6:
								if (vals.size() > 0)
									((AngleLine) obj).angle = Float
											.valueOf(
													(String) vals
															.get(0));
								if (vals.size() > 1)
									((AngleLine) obj).angleLocked = ((String) vals
											.get(1))
											.equals("t");
								break;
							case 9:
								if (vals.size() > 0)
									((SignalMarker) obj).kind = Integer
											.parseInt((String) vals
													.get(0));
							}
						}
						// color, weight, style and subtype land in minIndex, mode, maxIndex and
						// index, and writeObjects writes the same fields back to the same columns.
						if (color != null) {
							obj.minIndex = Integer.parseInt((String) color
									.get(i));
						}
						if (weight != null) {
							obj.mode = Integer.parseInt((String) weight
									.get(i));
						}
						if (style != null) {
							obj.maxIndex = Integer.parseInt((String) style
									.get(i));
						}
						if (index != null) {
							obj.index = Integer.parseInt((String) index
									.get(i));
						}
						// Only obj.times.length points are read, so an object with two points
						// ignores the third column set. selected becomes true when any point has a
						// non-zero time part.
						boolean intra = false;
						for (int k = 0; k < obj.times.length; k++) {
							String str2 = (String) dateValues[k]
									.get(i);
							obj.times[k] = parseTimeValue(str2, false);
							if (!isIntraDayMark(obj.times[k]))
								intra = true;
							obj.values[k] = Float
									.valueOf(
											(String) valueValues[k]
													.get(i));

							if (endValues[k] != null)
								obj.flags[k] = ((String) endValues[k]
										.get(i)).equals("t");
						}
						obj.selected = intra;
						// Time parts are cleared only when every point has a time part of exactly
						// 1, the form writeObjects gives a selected object whose times all have
						// time part 0. Example with two points: time parts 1 and 1 both become 0,
						// while 1 and 0 are left alone.
						boolean whole = true;
						for (int k = 0; k < obj.times.length; k++) {
							if ((int) (obj.times[k] % 1000000L) != 1) {
								whole = false;
								break;
							}
						}
						if (whole)
							for (int k = 0; k < obj.times.length; k++) {
								obj.times[k] = DateUtils
										.withTimeOfDay(obj.times[k], 0);
							}

						// With no stored period, the layer is the smaller detectPeriod result of
						// the first two points, so this step needs at least two points. A stored
						// -1 becomes layer 0, matching writeObjects, which writes 0 as -1.
						if ((period == null)
								|| (Integer
										.parseInt((String) period
												.get(i)) == 0)) {
							obj.layerId = Math.min(DateUtils
									.detectPeriod(obj.times[0]),
									DateUtils.detectPeriod(obj.times[1]));
						} else {
							obj.layerId = Integer.parseInt((String) period
									.get(i));
							if (obj.layerId == -1)
								obj.layerId = 0;
						}
						if (units != null)
							obj.subId = Integer.parseInt((String) units
									.get(i));
					} catch (NumberFormatException e1) {
						// Only NumberFormatException is absorbed here. It drops just this row, and
						// the half-built object is never registered.
						continue;
					}
					// Registration happens only for objects that parsed completely. Each kind is
					// stored once per stock as a string, and writeObjects uses this list to decide
					// which kinds need a placeholder.
					if (!app.objectsByStock.containsKey(str1)) {
						app.objectsByStock.put(str1, new Hashtable());
					}
					Hashtable objectsByGraph = (Hashtable) app.objectsByStock
							.get(str1);
					if (!app.objectIdsByStock.containsKey(str1)) {
						app.objectIdsByStock.put(str1, new ListStack());
					}
					ListStack indexIds = (ListStack) app.objectIdsByStock
							.get(str1);
					// Same origin mapping as readTexts, but origin is parsed outside the inner
					// try, so a bad origin ends the whole read instead of skipping the row.
					int origin1 = 0;
					String graphName = (String) graphId.get(i);
					if (origin != null)
						origin1 = Integer.parseInt((String) origin
								.get(i));
					if (origin1 == 1)
						graphName = UserIndicator.userIndicatorName(graphName);
					else if (origin1 == 2)
						graphName = BacktestSettings.toBacktestId(graphName);
					if (!objectsByGraph.containsKey(graphName))
						objectsByGraph.put(graphName, new ListStack());
					ListStack objectByStock = (ListStack) objectsByGraph
							.get(graphName);
					objectByStock.add(obj);
					if (!indexIds.contains(String.valueOf(obj.getKind())))
						indexIds.add(String.valueOf(obj.getKind()));
				}
			}

			return true;
		} catch (Exception e) {
			String str = e.getMessage();
			WorkspaceSync.logger.warning(str);
			WorkspaceSync.logger.log(Level.FINEST,
					(new StringBuffer()).append("additionnal info : ").append(
							str).toString(), e);

			errorLog = new StringBuffer().append(errorLog)
					.append("Read Objects ---- ").append(str).toString();

			// Only objectsByStock is cleared; app.objectIdsByStock keeps the kinds already
			// recorded.
			app.objectsByStock.clear();
		}
		return false;
	}

	/**
	 * Adds one LineDrawing per LINES row to app.linesByStock, keyed by stock and graph. A bad
	 * value1 or value2 skips only its row. Any other bad number, or a missing column, ends the
	 * read, clears the whole map and returns false.
	 */
	public final boolean readLines(SectionDocument sections) {
		try {
			if (!sections.hasSection("LINES")) {
				return true;
			}
			List stockId = sections.getColumn("LINES", "stockid");
			List graphId = sections.getColumn("LINES", "graphid");
			List origin = sections.getColumn("LINES", "origin");
			List period = sections.getColumn("LINES", "period");
			List lineId = sections.getColumn("LINES", "lineid");
			List type = sections.getColumn("LINES", "type");
			List color = sections.getColumn("LINES", "color");
			List weight = sections.getColumn("LINES", "weight");
			List style = sections.getColumn("LINES", "style");
			List assocId = sections.getColumn("LINES", "associd");
			List date1 = sections.getColumn("LINES", "datetime1");
			List value1 = sections.getColumn("LINES", "value1");
			List extension1 = sections.getColumn("LINES", "extension1");
			List arrow1 = sections.getColumn("LINES", "arrow1");
			List assoc1 = sections.getColumn("LINES", "assoc1");
			List date2 = sections.getColumn("LINES", "datetime2");
			List value2 = sections.getColumn("LINES", "value2");
			List extension2 = sections.getColumn("LINES", "extension2");
			List arrow2 = sections.getColumn("LINES", "arrow2");
			List assoc2 = sections.getColumn("LINES", "assoc2");
			List units = sections.getColumn("LINES", "units");

			// Seven columns are required, color among them. lineid, type, the extension, arrow and
			// link columns, weight, style, origin and units are optional.
			if ((stockId == null) || (graphId == null) || (date1 == null)
					|| (date2 == null) || (value1 == null) || (value2 == null)
					|| (color == null)) {
				throw new Exception("Missing Fields in Line");
			}
			for (int i = 0; i < stockId.size(); i++) {
				String str1 = (String) stockId.get(i);

				LineDrawing line = new LineDrawing(app);

				// The stored line id becomes slot, but writeLines renumbers slots from 1 on every
				// write, so the stored value only matters until the next write.
				if (lineId == null)
					line.slot = 0;
				else {
					line.slot = Integer.parseInt((String) lineId.get(i));
				}

				line.minIndex = Integer.parseInt((String) color.get(i));
				String str2 = (String) date1.get(i);
				line.times[0] = parseTimeValue(str2, false);
				String str3 = (String) date2.get(i);
				line.times[1] = parseTimeValue(str3, false);
				// selected is true when either end has a non-zero time part, and both time parts
				// are cleared only when both equal 1. This mirrors writeLines, which writes time
				// part 1 for both ends only when the line is selected and both time parts are 0.
				line.selected = ((!isIntraDayMark(line.times[0])) || (!isIntraDayMark(line.times[1])));

				if (((int) (line.times[0] % 1000000L) == 1)
						&& ((int) (line.times[1] % 1000000L) == 1)) {
					line.times[0] = DateUtils.withTimeOfDay(line.times[0], 0);
					line.times[1] = DateUtils.withTimeOfDay(line.times[1], 0);
				}

				// No period, or 0, derives the layer from the smaller detectPeriod result of the
				// two ends; -1 becomes layer 0, matching writeLines.
				if ((period == null)
						|| (Integer.parseInt((String) period.get(i)) == 0)) {
					line.layerId = Math.min(DateUtils.detectPeriod(line.times[0]),
							DateUtils.detectPeriod(line.times[1]));
				} else {
					line.layerId = Integer.parseInt((String) period.get(i));
					if (line.layerId == -1)
						line.layerId = 0;
				}
				if (units != null) {
					line.subId = Integer.parseInt((String) units.get(i));
				}
				// A bad value at either end skips this row with no effect on the map, because the
				// line is only added further down.
				try {
					line.values[0] = Float.valueOf((String) value1.get(i));
					line.values[1] = Float.valueOf((String) value2.get(i));
				} catch (Exception e) {
					continue;
				}

				if (type != null) {
					line.index = Integer.parseInt((String) type.get(i));
				}

				// Extension flags and arrow styles are each read as a pair whenever either column
				// of the pair is present; writeLines always writes both columns of each pair.
				if ((extension1 != null) || (extension2 != null)) {
					line.flags[0] = ((String) extension1.get(i)).equals("t");
					line.flags[1] = ((String) extension2.get(i)).equals("t");
				}

				if ((arrow1 != null) || (arrow2 != null)) {
					line.arrowStyles[0] = Integer.parseInt((String) arrow1.get(i));
					line.arrowStyles[1] = Integer.parseInt((String) arrow2.get(i));
				}

				if (weight != null) {
					line.mode = Integer.parseInt((String) weight.get(i));
				}
				if (style != null) {
					line.maxIndex = Integer.parseInt((String) style.get(i));
				}
				// Link flags and ids are read only when assoc1, assoc2 and associd are all
				// present, and associd -1 means no links. A value of 10000 or more holds "1"
				// followed by two digits per end: 10512 gives 5 for the first end and 12 for the
				// second, each kept only when that end's linked flag is "t". A smaller value is
				// one id shared by both ends.
				if ((assoc1 != null) && (assoc2 != null) && (assocId != null)) {
					line.linked[0] = ((String) assoc1.get(i)).equals("t");
					line.linked[1] = ((String) assoc2.get(i)).equals("t");

					int str = Integer.parseInt((String) assocId
							.get(i));
					if (str == -1) {
						line.linkIds[0] = -1;
						line.linkIds[1] = -1;
					} else if (str >= 10000) {
						String lineStr = String.valueOf(str);
						line.linkIds[0] = (line.linked[0] ? Integer
								.parseInt(lineStr.substring(1, 3)) : -1);
						line.linkIds[1] = (line.linked[1] ? Integer
								.parseInt(lineStr.substring(3)) : -1);
					} else {
						line.linkIds[0] = (line.linked[0] ? str : -1);
						line.linkIds[1] = (line.linked[1] ? str : -1);
					}
				}

				if (!app.linesByStock.containsKey(str1)) {
					app.linesByStock.put(str1, new Hashtable());
				}
				Hashtable linesByGraph = (Hashtable) app.linesByStock
						.get(str1);
				String str4 = (String) graphId.get(i);
				// origin goes into mode2 and drives the name mapping; writeLines writes mode2 back
				// as origin for plain graph names.
				if (origin != null) {
					line.mode2 = Integer.parseInt((String) origin.get(i));
				}
				if (line.mode2 == 1)
					str4 = UserIndicator.userIndicatorName(str4);
				else if (line.mode2 == 2)
					str4 = BacktestSettings.toBacktestId(str4);
				if (!linesByGraph.containsKey(str4))
					linesByGraph.put(str4, new ListStack());
				ListStack lineByStock = (ListStack) linesByGraph
						.get(str4);

				lineByStock.add(line);
			}

			return true;
		} catch (Exception e) {
			String str = e.getMessage();
			WorkspaceSync.logger.warning(str);
			WorkspaceSync.logger.log(Level.FINEST,
					(new StringBuffer()).append("additionnal info : ").append(
							str).toString(), e);

			errorLog = new StringBuffer().append(errorLog)
					.append("Read Lines ---- ").append(str).toString();

			// Clears every stock's lines, including those read earlier.
			app.linesByStock.clear();
		}
		return false;
	}

	// read the list of templates
	public final boolean readTemplates(SectionDocument sections) {
		// Adds one ModelState per TEMPLATES row to app.modelList, and id, name and static are all
		// required. Rows are appended to the existing list. On failure the list is reduced to
		// app.defaultModel and false is returned.
		try {
			if (!sections.hasSection("TEMPLATES")) {
				return true;
			}
			List lameId = sections.getColumn("TEMPLATES", "id");
			ListStack nameValue = sections.getColumn("TEMPLATES", "name");
			List staticValue = sections.getColumn("TEMPLATES", "static");
			if ((lameId == null) || (nameValue == null) || (staticValue == null)) {
				throw new Exception("Missing Fields in Templates");
			}
			for (int i = 0; i < lameId.size(); i++) {
				String str1 = (String) lameId.get(i);
				String str2 = (String) sections.getColumn("TEMPLATES",
						"name").get(i);

				boolean str3 = ((String) staticValue.get(i)).equals("t");

				ModelState ind = new ModelState(app, str1, str2, str3);
				// The row named "@@INITIALMODEL@@" with id "0" becomes app.initialModel, and the
				// row with id "DEF" becomes app.defaultModel under a localized title. Both are
				// marked active and still added to the list like any other row.
				if ((str2.equals("@@INITIALMODEL@@")) && (str1.equals("0"))) {
					app.initialModel = ind;
					ind.active = true;
				}
				if (str1.equals("DEF")) {
					app.defaultModel = ind;
					ind.name = TextsManager
							.getString("common.originmodeltitle");
					ind.active = true;
				}
				app.modelList.add(ind);
			}

			return true;
		} catch (Exception e) {
			String str = e.getMessage();
			WorkspaceSync.logger.warning(str);
			WorkspaceSync.logger.log(Level.FINEST,
					(new StringBuffer()).append("additionnal info : ").append(
							str).toString(), e);

			errorLog = new StringBuffer().append(errorLog)
					.append("Read Templates ---- ").append(str).toString();

			// app.defaultModel may be the one just read above or whatever it held before this
			// call.
			app.modelList.clear();
			app.modelList.add(app.defaultModel);
		}
		return false;
	}

	// read the template settings (window positions, etc), shifting positions by the bounds of their screen
	public final boolean readTemplateSettings(SectionDocument sections) {
		// Attaches each SETTINGS row as a NamedRange to the pending list of its template, and rows
		// whose tid names no known template are skipped. Window positions in the value text are
		// made absolute by adding the origin of the screen they name. On failure modelList is
		// reset to the default template, and unlike most readers nothing is written to the logger.
		List context = app.screenInfo.configurations;
		try {
			if (!sections.hasSection("SETTINGS")) {
				return true;
			}
			new ListStack();
			Object s = null;
			new ListStack();
			List modelIds = sections.getColumn("SETTINGS", "tid");
			List namedRangeId = sections.getColumn("SETTINGS", "id");
			List namedRangeType = sections.getColumn("SETTINGS", "type");
			List namedRangeValue = sections.getColumn("SETTINGS", "value");
			if ((modelIds == null) || (namedRangeId == null)
					|| (namedRangeType == null) || (namedRangeValue == null)) {
				throw new Exception(
						"Missing Fields in Templates Settings");
			}

			for (int i = 0; i < modelIds.size(); i++) {
				String str1 = (String) modelIds.get(i);
				ModelState ind = app.findModelByName(str1);
				if (ind != null) {
					NamedRange range = new NamedRange();
					// id goes into startIndex, type into endIndex and value into label;
					// writeTemplateData writes them back to the same columns.
					range.startIndex = Integer.parseInt((String) namedRangeId
							.get(i));

					range.endIndex = Integer.parseInt((String) namedRangeType
							.get(i));

					String text = (String) namedRangeValue.get(i);
					String correctedLabel = text;
					// The unescaped dots match any single separator character between the fields;
					// writeTemplateData writes "|" there. Group 1 is the text before POSITIONX,
					// groups 2 to 5 are position and size (negatives allowed), group 6 is the
					// screen number and group 7 is the rest of the text.
					Pattern pattern = Pattern
							.compile("^(.*)POSITIONX=(-?[0-9]+).POSITIONY=(-?[0-9]+).SIZEX=(-?[0-9]+).SIZEY=(-?[0-9]+).NUMSCREEN=([0-9]+)(.*)");

					Matcher matcher = pattern
							.matcher(text);
					if (matcher.matches()) {
						Rectangle bounds = new Rectangle(Integer
								.parseInt(matcher.group(2)), Integer
								.parseInt(matcher.group(3)), Integer
								.parseInt(matcher.group(4)), Integer
								.parseInt(matcher.group(5)));

						// Shifts by the screen's origin only when that screen exists; otherwise
						// the coordinates are kept as written. Example: POSITIONX=100 on a screen
						// whose bounds start at x 1920 becomes POSITIONX=2020.
						if (context.size() > Integer.parseInt(matcher
								.group(6))) {
							GraphicsConfiguration config = (GraphicsConfiguration) context
									.get(Integer
											.parseInt(matcher.group(6)));

							Rectangle r = config.getBounds();
							bounds.x += r.x;
							bounds.y += r.y;
						}

						// The rebuilt label keeps the text before and after the position fields
						// but drops the NUMSCREEN field. Text that does not match the pattern is
						// stored unchanged.
						correctedLabel = (new StringBuffer())
								.append(matcher.group(1)).append(
										"POSITIONX=").append(bounds.x)
								.append("|POSITIONY=").append(bounds.y)
								.append("|SIZEX=").append(bounds.width)
								.append("|SIZEY=").append(bounds.height)
								.append(matcher.group(7)).toString();
					}

					range.label = correctedLabel;

					ind.pending.add(range);
				}

			}

			return true;
		} catch (Exception e) {
			String str = e.getMessage();

			errorLog = new StringBuffer().append(errorLog)
					.append("Read Templates Settings ---- ").append(str)
					.toString();

			app.modelList.clear();
			app.modelList.add(app.defaultModel);
		}
		return false;
	}

	// read the stocks of each template
	public final boolean readStocks(SectionDocument sections) {
		// Builds one Instrument2 per STOCKS row and stores it in the settings table of the
		// template named by tid, keyed by the row's num value. Rows for unknown templates, or for
		// market ids missing from app.marketsById, are dropped. On failure modelList is reset to
		// the default template and false is returned; on success the instance status field is set
		// to 0.
		try {
			if (!sections.hasSection("STOCKS")) {
				return true;
			}
			List modelIds = sections.getColumn("STOCKS", "tid");

			List stockNumbers = sections.getColumn("STOCKS", "num");
			List stockIds = sections.getColumn("STOCKS", "stockid");
			List tickers = sections.getColumn("STOCKS", "ticker");
			List stockTypes = sections.getColumn("STOCKS", "type");

			List stockNames = sections.getColumn("STOCKS", "name");
			List stockDecimals = sections.getColumn("STOCKS", "decimals");

			List marketIds = sections.getColumn("STOCKS", "marketid");

			List stockISINs = sections.getColumn("STOCKS", "isin");
			List openTimes = sections.getColumn("STOCKS", "opentime");
			List closeTimes = sections.getColumn("STOCKS", "closetime");
			List longIntras = sections.getColumn("STOCKS", "longintra");
			List breakStarts = sections.getColumn("STOCKS", "breakstart");
			List breakEnds = sections.getColumn("STOCKS", "breakend");
			if ((stockIds == null) || (tickers == null)
					|| (stockNames == null) || (marketIds == null)
					|| (modelIds == null) || (stockNumbers == null)) {
				throw new Exception("Missing Fields in Stock Model");
			}

			for (int i = 0; i < stockIds.size(); i++) {
				String stockModel = (String) modelIds.get(i);
				ModelState ind = app.findModelByName(stockModel);
				if (ind != null) {
					Instrument2 s = new Instrument2();
					// Column-to-field mapping: stockid goes to isin, ticker to code, the isin
					// column to symbol, longintra to active and marketid to description. decimals
					// defaults to 2 when its column is missing.
					s.isin = ((String) stockIds.get(i));
					s.code = ((String) tickers.get(i));
					s.name = ((String) stockNames.get(i));
					if (stockDecimals == null) {
						s.decimals = 2;
					} else {
						s.decimals = Integer
								.parseInt((String) stockDecimals.get(i));
					}
					if (stockISINs != null) {
						s.symbol = ((String) stockISINs.get(i));
					}
					if (longIntras != null) {
						s.active = ((String) longIntras.get(i))
								.equals("t");
					}

					String str1 = (String) marketIds.get(i);
					s.description = str1;

					if (app.marketsById.containsKey(str1)) {
						s.contract = ((Market) app.marketsById.get(str1));

						if ((openTimes != null) && (closeTimes != null)
								&& (s.contract != null)) {
							// A time text of one character or less, such as "" or "0", leaves that
							// time at its default. opentime sets the last time, closetime the
							// auction time, breakstart the close time and breakend the open time.
							// Each pair is applied only when both of its columns exist.
							if (((String) openTimes.get(i)).length() > 1) {
								s.setLastTime(Integer
										.parseInt((String) openTimes
												.get(i)));
							}

							if (((String) closeTimes.get(i)).length() > 1) {
								s.setAuctionTime(Integer
										.parseInt((String) closeTimes
												.get(i)));
							}
						}

						if ((breakStarts != null) && (breakEnds != null)
								&& (s.contract != null)) {
							if (((String) breakStarts.get(i)).length() > 1) {
								s.setCloseTime(Integer
										.parseInt((String) breakStarts
												.get(i)));
							}
							if (((String) breakEnds.get(i)).length() > 1) {
								s.setOpenTime(Integer
										.parseInt((String) breakEnds.get(i)));
							}
						}

						// The instrument is stored only inside this market branch, so a row with
						// an unknown market never reaches ind.settings. A missing type column
						// gives "OTHER".
						if (stockTypes != null) {
							s.type = ((String) stockTypes.get(i));
						} else
							s.type = "OTHER";
						ind.settings.put(stockNumbers.get(i), s);
					}
				}
			}
		} catch (Exception e) {
			String str = e.getMessage();
			WorkspaceSync.logger.warning(str);
			WorkspaceSync.logger.log(Level.FINEST,
					(new StringBuffer()).append("additionnal info : ").append(
							str).toString(), e);

			errorLog = new StringBuffer().append(errorLog)
					.append("Read Templates Stocks ---- ").append(str)
					.toString();

			app.modelList.clear();
			app.modelList.add(app.defaultModel);
			return false;
		}
		// Reached only on success; a missing STOCKS section returns earlier without touching
		// status.
		status = 0;

		return true;
	}

	// read user indicators and store them
	public final boolean readIndicators(SectionDocument sections) {
		// The INDICATORS section is ignored, and true returned, when ChartDefaults.alertsEnabled
		// is false. The same flag gates every indicator read, write, export and import in this
		// class.
		if (!ChartDefaults.alertsEnabled)
			return true;
		try {
			if (!sections.hasSection("INDICATORS")) {
				return true;
			}
			List indicatorId = sections.getColumn("INDICATORS", "id");
			List indicatorName = sections.getColumn("INDICATORS", "name");
			List indicatorCode = sections.getColumn("INDICATORS", "formula");
			List indicatorDescription = sections.getColumn("INDICATORS", "help");
			List indicatorValues = sections.getColumn("INDICATORS", "settings");
			List indicatorParams = sections.getColumn("INDICATORS", "definition");
			List indicatorReadOnly = sections.getColumn("INDICATORS", "readonly");
			if ((indicatorId == null) || (indicatorName == null)
					|| (indicatorValues == null) || (indicatorCode == null)
					|| (indicatorDescription == null)
					|| (indicatorParams == null)) {
				throw new Exception("Missing Fields in Indicators");
			}
			for (int i = 0; i < indicatorId.size(); i++) {
				// Each row becomes a UserIndicator built from its numeric id and is stored in
				// app.indicators under inds.id, so a later row with the same id replaces an
				// earlier one. readonly is optional, and the other columns are required.
				int key = Integer.parseInt((String) indicatorId.get(i));
				UserIndicator inds = new UserIndicator(app, key);
				inds.name = ((String) indicatorName.get(i));
				// formula and help are URL-decoded, reversing the urlEncode used by
				// addIndicatorRows; a malformed escape throws and ends the read.
				inds.code = urlDecode((String) indicatorCode.get(i));
				inds.description = urlDecode((String) indicatorDescription.get(i));
				if (indicatorReadOnly != null) {
					inds.readOnly = ((String) indicatorReadOnly.get(i))
							.equals("t");
				}
				// decodeSettings fills the values and params tables from the texts that
				// ModelState.encodeSettings writes.
				ModelState.decodeSettings(
								inds.values, (String) indicatorValues.get(i));
				ModelState.decodeSettings(
								inds.params, (String) indicatorParams.get(i));
				app.indicators.put(inds.id, inds);
			}

			return true;
		} catch (Exception e) {
			String str = e.getMessage();
			WorkspaceSync.logger.warning(str);
			WorkspaceSync.logger.log(Level.FINEST,
					(new StringBuffer()).append("additionnal info : ").append(
							str).toString(), e);

			errorLog = new StringBuffer().append(errorLog)
					.append("Read Indicators ---- ").append(str).toString();

			// Clears every indicator, including ones loaded before this call.
			app.indicators.clear();
		}
		return false;
	}

	public final boolean readBacktests(SectionDocument sections) {
		// Backtests are read only when ChartDefaults.autoScale is true, and the same flag gates
		// every backtest read, write, export and import in this class. A false flag or a missing
		// section returns true.
		if (!ChartDefaults.autoScale)
			return true;
		try {
			if (!sections.hasSection("BACKTESTS")) {
				return true;
			}
			List backtestId = sections.getColumn("BACKTESTS", "id");
			List backtestName = sections.getColumn("BACKTESTS", "name");
			List backtestCode = sections.getColumn("BACKTESTS", "formula");
			List backtestDescription = sections.getColumn("BACKTESTS", "help");
			List backtestValues = sections.getColumn("BACKTESTS", "settings");
			List backtestParams = sections.getColumn("BACKTESTS", "definition");
			List backtestStops = sections.getColumn("BACKTESTS", "stops");
			List backtestCapital = sections.getColumn("BACKTESTS", "capital");
			List backtestStartDate = sections.getColumn("BACKTESTS", "startdate");
			List backtestEndDate = sections.getColumn("BACKTESTS", "enddate");
			List indicatorReadOnly = sections.getColumn("BACKTESTS", "readonly");
			if ((backtestId == null) || (backtestName == null)
					|| (backtestValues == null) || (backtestCode == null)
					|| (backtestDescription == null) || (backtestParams == null)) {
				throw new Exception(
						"Missing Fields in Backtests");
			}

			for (int i = 0; i < backtestId.size(); i++) {
				int key = Integer.parseInt((String) backtestId.get(i));
				BacktestSettings backs = new BacktestSettings(app, key);
				backs.name = ((String) backtestName.get(i));
				backs.script = urlDecode((String) backtestCode.get(i));
				// Carriage returns are removed from the decoded script, so CRLF line ends become
				// LF.
				backs.script = backs.script.replaceAll("\\r", "");
				backs.options = urlDecode((String) backtestDescription.get(i));
				if (backtestStartDate != null) {
					backs.fromDate = Long.parseLong((String) backtestStartDate
							.get(i));

				}

				if (backtestEndDate != null) {
					backs.toDate = Long.parseLong((String) backtestEndDate
							.get(i));

				}

				// The readonly column is read into enabled, and addBacktestRows writes enabled
				// back into readonly.
				if (indicatorReadOnly != null) {
					backs.enabled = ((String) indicatorReadOnly.get(i))
							.equals("t");
				}
				ModelState.decodeSettings(
								backs.values, (String) backtestValues.get(i));
				ModelState.decodeSettings(
								backs.params, (String) backtestParams.get(i));

				// Stop and capital settings are applied only when both columns exist, each decoded
				// into its own fresh table.
				if ((backtestStops != null) && (backtestCapital != null)) {
					Hashtable temp = new Hashtable();
					ModelState.decodeSettings(temp,
									(String) backtestStops.get(i));

					backs.setStopSettings(temp);
					temp = new Hashtable();
					ModelState.decodeSettings(temp,
									(String) backtestCapital.get(i));

					backs.setCapitalSettings(temp);
				}

				// Keyed by backs.id, so a repeated id replaces the earlier backtest; a failure
				// clears the whole table.
				app.backtests.put(backs.id, backs);
			}

			return true;
		} catch (Exception e) {
			String str = e.getMessage();
			WorkspaceSync.logger.warning(str);
			WorkspaceSync.logger.log(Level.FINEST,
					(new StringBuffer()).append("additionnal info : ").append(
							str).toString(), e);

			errorLog = new StringBuffer().append(errorLog)
					.append("Read Backtests ---- ").append(str).toString();

			app.backtests.clear();
		}
		return false;
	}

	// write user indicator rows with the given action into the section columns
	private static void addIndicatorRows(String type, Hashtable sections,
			ListStack indicators) {
		// Appends one value to each of eight columns (action, id, name, readonly, formula, help,
		// settings, definition) per indicator, so all columns grow together. sections must already
		// map every one of those names to a ListStack. Does nothing when
		// ChartDefaults.alertsEnabled is false.
		if (!ChartDefaults.alertsEnabled)
			return;
		for (int i = 0; i < indicators.size(); i++) {
			UserIndicator inds = (UserIndicator) indicators.get(i);
			ListStack subList = (ListStack) sections.get("action");
			subList.add(type);
			subList = (ListStack) sections.get("id");
			subList.add(UserIndicator.extractId(inds.id));
			subList = (ListStack) sections.get("name");
			subList.add(inds.name);
			subList = (ListStack) sections.get("readonly");
			subList.add(inds.readOnly ? "t" : "f");
			subList = (ListStack) sections.get("formula");
			subList.add(urlEncode(inds.code));
			subList = (ListStack) sections.get("help");
			subList.add(urlEncode(inds.description));
			subList = (ListStack) sections.get("settings");
			subList.add(ModelState.encodeSettings(inds.values));
			subList = (ListStack) sections.get("definition");
			subList.add(ModelState.encodeSettings(inds.params));
		}
	}

	public final void writeIndicators(Hashtable sections) {
		// Rows are written in the order added, updated, deleted, each tagged with its action. The
		// three lists on app are read but not cleared here.
		addIndicatorRows("ADD", sections, this.app.indicatorsAdded);

		addIndicatorRows("UPD", sections, this.app.indicatorsUpdated);

		addIndicatorRows("DEL", sections, this.app.indicatorsDeleted);

	}

	public final void exportData(int type, String script, String key,
			Object source) {
		// A leading "$" stays in the column name list given to setSectionData, while the data
		// table is keyed by the name without it; the row code below uses the stripped names.
		String[] indicatorColumns = { "$name", "readonly", "$formula",
				"$password", "$help", "$settings", "$definition" };

		String[] backtestColumns = { "$name", "readonly", "$formula",
				"$password", "$help", "$settings", "$definition", "$capital",
				"$stops", "startdate", "enddate" };

		String[] screenerColumns = { "$name", "readonly", "$formula",
				"$password", "$help", "period", "group", "order" };

		String[] columns = null;

		// type 0 exports an indicator, 1 a backtest, 2 a screener and 3 a template, and any other
		// value returns without sending anything. For type 2 only the columns are set up and no
		// row is added, so an empty table is posted.
		if (type == 0)
			columns = indicatorColumns;
		else if (type == 1)
			columns = backtestColumns;
		else if (type == 2)
			columns = screenerColumns;
		else if (type == 3)
			columns = null;
		else {
			return;
		}

		SectionDocument sections = new SectionDocument();
		sections.selectSection("STANDARD", 0);
		ListStack nameList = new ListStack();
		Hashtable nameData = new Hashtable();
		String objectName = null;

		if (type == 0)
			sections.setSectionData("INDICATORS", nameList, nameData);

		else if (type == 1)
			sections.setSectionData("BACKTESTS", nameList, nameData);

		else if (type == 2)
			sections.setSectionData("SCREENERS", nameList, nameData);

		else if (type == 3) {
			// A template writes its several sections through writeTemplateData. columns stays null
			// for it, so the column loop below is skipped.
			writeTemplateData(sections, (ModelState) source);
			objectName = TextsManager.getString("common.templatenametitle") + ": " + ((ModelState) source).name;
		}
		if (columns != null)
			for (int i = 0; i < columns.length; i++) {
				nameList.add(columns[i]);
				String columnName = columns[i];
				if (columnName.startsWith("$"))
					columnName = columnName.substring(1);

				nameData.put(columnName, new ListStack());
			}
		if ((type == 0) && (ChartDefaults.alertsEnabled)) {
			UserIndicator inds = (UserIndicator) source;
			objectName = (new StringBuffer())
					.append(
							TextsManager.getString("indicatorcreation.indicatornametitle")).append(
									": ").append(inds.name).toString();

			ListStack subList = (ListStack) nameData.get("name");
			subList.add(inds.name);
			subList = (ListStack) nameData.get("readonly");
			// readonly comes from app.readOnly, not from the indicator's own flag. The password
			// column carries the URL-encoded app.password only when app.hasPassword is set, and ""
			// otherwise.
			subList.add(this.app.readOnly ? "t" : "f");
			subList = (ListStack) nameData.get("password");
			subList.add(this.app.hasPassword ? urlEncode(this.app.password)
					: "");

			subList = (ListStack) nameData.get("formula");
			subList.add(urlEncode(inds.code));
			subList = (ListStack) nameData.get("help");
			subList.add(urlEncode(inds.description));
			subList = (ListStack) nameData.get("settings");
			subList.add(ModelState.encodeSettings(inds.values));
			subList = (ListStack) nameData.get("definition");
			subList.add(ModelState.encodeSettings(inds.params));
		} else if ((type == 1) && (ChartDefaults.autoScale)) {
			BacktestSettings backs = (BacktestSettings) source;
			objectName = (new StringBuffer())
					.append(
							TextsManager.getString("backtest.backtestnametitle")).append(
									": ").append(backs.name).toString();

			ListStack subList = (ListStack) nameData.get("name");
			subList.add(backs.name);
			subList = (ListStack) nameData.get("readonly");
			subList.add(this.app.readOnly ? "t" : "f");
			subList = (ListStack) nameData.get("password");
			subList.add(this.app.hasPassword ? urlEncode(this.app.password)
					: "");

			subList = (ListStack) nameData.get("formula");
			subList.add(urlEncode(backs.script));
			subList = (ListStack) nameData.get("help");
			subList.add(urlEncode(backs.options));
			subList = (ListStack) nameData.get("settings");
			subList.add(ModelState.encodeSettings(backs.values));
			subList = (ListStack) nameData.get("definition");
			subList.add(ModelState.encodeSettings(backs.params));
			subList = (ListStack) nameData.get("capital");
			subList.add(ModelState.encodeSettings(backs
					.getCapitalSettings()));
			subList = (ListStack) nameData.get("stops");
			subList.add(ModelState.encodeSettings(backs.getStopSettings()));
			subList = (ListStack) nameData.get("startdate");
			subList.add(String.valueOf(backs.fromDate));
			subList = (ListStack) nameData.get("enddate");
			subList.add(String.valueOf(backs.toDate));
		}

		// Posted with server rotation enabled. Success shows a confirmation naming the object. Any
		// other status shows a failure dialog that also includes the entire accumulated errorLog.
		int status = postRequest(script, key, sections, null, this.app);

		if (status == 0) {
			this.app.messageDialogs.showMessageDetailed((new StringBuffer())
					.append(TextsManager
							.getString("common.exportsuccessmessage")).append(".\n")

					.append(objectName).toString(), TextsManager
							.getString("common.exporttitle"), false, 0, null);

		}
		else
			this.app.messageDialogs.showMessageDetailed((new StringBuffer())
					.append(TextsManager
							.getString("common.exportfailuremessage")).append(".\n")

					.append(objectName).append("\n")
					.append(errorLog).toString(), TextsManager.getString("common.exporttitle"),

					true, 2, null);
	}

	// store templates settings in document
	private void writeTemplateData(SectionDocument sections, ModelState model) {
		// Writes five sections for one template, each row tagged with model.index as tid.
		// TEMPLATEINDICATORS comes from model.snapshot, SCREENS holds the bounds of every screen
		// and TEMPLATES a single row. SETTINGS comes from model.pending and TEMPLATESTOCKS from
		// model.history. Every section uses the same pattern of a column name list plus one
		// ListStack per column, with "$" stripped from the data keys.
		String[] indicatorColumns = { "tid", "iid", "$name", "readonly",
				"$formula", "$password", "$help", "$settings", "$definition" };

		ListStack nameList = new ListStack();
		Hashtable nameData = new Hashtable();
		sections.setSectionData("TEMPLATEINDICATORS", nameList, nameData);
		for (int i = 0; i < indicatorColumns.length; i++) {
			nameList.add(indicatorColumns[i]);
			String columnName = indicatorColumns[i];
			if (columnName.startsWith("$"))
				columnName = columnName.substring(1);
			nameData.put(columnName, new ListStack());
		}
		for (int i = 0; i < model.snapshot.size(); i++) {
			UserIndicator inds = (UserIndicator) model.snapshot.get(i);
			ListStack subList = (ListStack) nameData.get("tid");
			subList.add(model.index);
			subList = (ListStack) nameData.get("iid");
			subList.add(UserIndicator
					.extractId(((UserIndicator) model.snapshot.get(i)).id));
			subList = (ListStack) nameData.get("name");
			subList.add(inds.name);
			subList = (ListStack) nameData.get("readonly");
			subList.add(inds.readOnly ? "t" : "f");
			subList = (ListStack) nameData.get("password");
			subList
					.add(this.app.hasPassword ? urlEncode(this.app.password) : "");
			subList = (ListStack) nameData.get("formula");
			subList.add(urlEncode(inds.code));
			subList = (ListStack) nameData.get("help");
			subList.add(urlEncode(inds.description));
			subList = (ListStack) nameData.get("settings");
			subList.add(ModelState.encodeSettings(inds.values));
			subList = (ListStack) nameData.get("definition");
			subList.add(ModelState.encodeSettings(inds.params));
		}
		String[] screenColumns = { "tid", "$id", "$width", "$height", "$x",
				"$y" };

		nameList = new ListStack();
		nameData = new Hashtable();
		sections.setSectionData("SCREENS", nameList, nameData);
		for (int i = 0; i < screenColumns.length; i++) {
			nameList.add(screenColumns[i]);
			String columnName = screenColumns[i];
			if (columnName.startsWith("$"))
				columnName = columnName.substring(1);
			nameData.put(columnName, new ListStack());
		}
		// Screen bounds are recorded in the order of app.screenInfo.configurations, the same index
		// readTemplateSettings uses to find a screen again.
		for (int i = 0; i < this.app.screenInfo.configurations.size(); i++) {
			GraphicsConfiguration config = (GraphicsConfiguration) this.app.screenInfo.configurations
					.get(i);
			Rectangle screen = config.getBounds();
			ListStack subList = (ListStack) nameData.get("tid");
			subList.add(model.index);
			subList = (ListStack) nameData.get("id");
			subList.add(String.valueOf(i));
			subList = (ListStack) nameData.get("x");
			subList.add(String.valueOf(screen.x));
			subList = (ListStack) nameData.get("y");
			subList.add(String.valueOf(screen.y));
			subList = (ListStack) nameData.get("width");
			subList.add(String.valueOf(screen.width));
			subList = (ListStack) nameData.get("height");
			subList.add(String.valueOf(screen.height));
		}
		String[] templateColumns = { "id", "$name", "$help", "$password" };

		nameList = new ListStack();
		nameData = new Hashtable();
		sections.setSectionData("TEMPLATES", nameList, nameData);
		for (int i = 0; i < templateColumns.length; i++) {
			nameList.add(templateColumns[i]);
			String columnName = templateColumns[i];
			if (columnName.startsWith("$"))
				columnName = columnName.substring(1);
			nameData.put(columnName, new ListStack());
		}
		ListStack subList = (ListStack) nameData.get("id");
		subList.add(String.valueOf(model.index));
		subList = (ListStack) nameData.get("name");
		subList.add(String.valueOf(model.name));
		subList = (ListStack) nameData.get("help");
		subList.add(urlEncode(model.value));
		subList = (ListStack) nameData.get("password");
		subList.add(this.app.hasPassword ? urlEncode(this.app.password) : "");
		String[] settingsColumns = { "tid", "id", "type", "$value" };
		nameList = new ListStack();
		nameData = new Hashtable();
		sections.setSectionData("SETTINGS", nameList, nameData);
		for (int i = 0; i < settingsColumns.length; i++) {
			nameList.add(settingsColumns[i]);
			String columnName = settingsColumns[i];
			if (columnName.startsWith("$"))
				columnName = columnName.substring(1);
			nameData.put(columnName, new ListStack());
		}
		for (int i = 0; i < model.pending.size(); i++) {
			NamedRange range = (NamedRange) model.pending
					.get(i);
			// Each label goes through WindowPositionAdjuster.adjustPosition with the current
			// screens, and a null result drops that setting row entirely.
			String correctedLabel = WindowPositionAdjuster.adjustPosition(
					range.label, this.app.screenInfo.configurations);

			if (correctedLabel == null)
				continue;
			subList = (ListStack) nameData.get("tid");
			subList.add(model.index);
			subList = (ListStack) nameData.get("id");
			subList.add(String.valueOf(range.startIndex));
			subList = (ListStack) nameData.get("type");
			subList.add(String.valueOf(range.endIndex));
			subList = (ListStack) nameData.get("value");
			subList.add(correctedLabel);
		}

		String[] stockColumns = { "tid", "num", "stockid" };
		nameList = new ListStack();
		nameData = new Hashtable();
		sections.setSectionData("TEMPLATESTOCKS", nameList,
				nameData);
		for (int i = 0; i < stockColumns.length; i++) {
			nameList.add(stockColumns[i]);
			String columnName = stockColumns[i];
			if (columnName.startsWith("$"))
				columnName = columnName.substring(1);
			nameData.put(columnName, new ListStack());
		}
		// num is the 0-based position in model.history, and readStocks keys ind.settings by this
		// value. Only the isin is written for each stock.
		for (int i = 0; i < model.history.size(); i++) {
			Instrument2 s = (Instrument2) model.history.get(i);
			subList = (ListStack) nameData.get("tid");
			subList.add(model.index);
			subList = (ListStack) nameData.get("num");
			subList.add(String.valueOf(i));
			subList = (ListStack) nameData.get("stockid");
			subList.add(s.isin);
		}
	}

	// import the indicators or backtests read from the given script
	public final void importData(String script, int type) {
		// Reads one indicator or backtest document from script, registers every row it contains,
		// and shows a success or failure dialog naming the last object handled.
		String objectName = "";
		StringBuffer buffer = new StringBuffer();
		int status = -1;
		String[] read = new String[1];
		// Compressed GET with no progress tracker, through getData's three attempts.
		status = getData(true, script, null, read);
		if (status == 0)
			try {
				SectionDocument sections = new SectionDocument();
				// A non-zero result, an ERROR number or -1, aborts the import with the buffered
				// server message.
				status = readResponseStatus(sections, read[0], buffer,
						this.app);

				if (status != 0)
					throw new Exception((new StringBuffer())
							.append("PARSER Error read Help ").append(
									buffer.toString()).toString());

				sections.selectSection("STANDARD", 0);
				// type 1 imports backtests when autoScale is set, and type 0 imports indicators
				// when alertsEnabled is set. Any other combination, and a section with no rows,
				// leaves status 0, so the success dialog appears with no object name.
				if ((type == 1) && (ChartDefaults.autoScale)) {
					if (!sections.hasSection("BACKTESTS"))
						throw new Exception(
								"Missing section in Backtests");

					ListStack backtestName = sections.getColumn("BACKTESTS",
							"name");

					ListStack backtestCode = sections.getColumn("BACKTESTS",
							"formula");

					ListStack backtestDescription = sections.getColumn(
							"BACKTESTS", "help");

					ListStack backtestValues = sections.getColumn(
							"BACKTESTS", "settings");

					ListStack backtestParams = sections.getColumn(
							"BACKTESTS", "definition");

					ListStack backtestStops = sections.getColumn("BACKTESTS",
							"stops");

					ListStack backtestCapital = sections.getColumn("BACKTESTS",
							"capital");

					ListStack backtestStartDate = sections.getColumn(
							"BACKTESTS", "startdate");

					ListStack backtestEndDate = sections.getColumn("BACKTESTS",
							"enddate");

					ListStack indicatorReadOnly = sections.getColumn(
							"BACKTESTS", "readonly");

					if ((backtestName == null) || (backtestValues == null)
							|| (backtestCode == null)
							|| (backtestDescription == null)
							|| (backtestParams == null)) {
						throw new Exception(
								"Missing Fields in Backtests");
					}

					// Each row is registered as soon as it is built, so rows before a failing one
					// stay registered even though the import then reports failure.
					for (int i = 0; i < backtestName.size(); i++) {
						BacktestSettings backs = new BacktestSettings(this.app);
						backs.name = ((String) backtestName.get(i));
						objectName = (new StringBuffer())
								.append(
												TextsManager.getString("backtest.backtestnametitle")).append(
												": ").append(backs.name).toString();

						backs.script = urlDecode((String) backtestCode
								.get(i));

						backs.options = urlDecode((String) backtestDescription
								.get(i));

						if (backtestStartDate != null)
							backs.fromDate = Long
									.parseLong((String) backtestStartDate.get(i));

						if (backtestEndDate != null)
							backs.toDate = Long
									.parseLong((String) backtestEndDate.get(i));

						if (indicatorReadOnly != null) {
							backs.enabled = ((String) indicatorReadOnly
									.get(i)).equals("t");
						}

						ModelState.decodeSettings(backs.values,
								(String) backtestValues.get(i));

						ModelState.decodeSettings(backs.params,
								(String) backtestParams.get(i));

						if ((backtestStops != null)
								&& (backtestCapital != null)) {
							Hashtable temp = new Hashtable();
							ModelState.decodeSettings(temp,
									(String) backtestStops.get(i));

							backs.setStopSettings(temp);
							temp = new Hashtable();
							ModelState.decodeSettings(temp,
									(String) backtestCapital.get(i));

							backs.setCapitalSettings(temp);
						}

						BacktestSettings.runAndRegister(this.app, backs);

						status = 0;
					}
				} else if ((type == 0) && (ChartDefaults.alertsEnabled)) {
					if (!sections.hasSection("INDICATORS")) {
						throw new Exception(
								"Missing section in Indicators");
					}
					ListStack nameValue = sections.getColumn("INDICATORS",
							"name");
					ListStack indicatorCode = sections.getColumn("INDICATORS",
							"formula");

					ListStack indicatorDescription = sections.getColumn(
							"INDICATORS", "help");

					ListStack indicatorValues = sections.getColumn(
							"INDICATORS", "settings");

					ListStack indicatorParams = sections.getColumn(
							"INDICATORS", "definition");

					ListStack indicatorReadOnly = sections.getColumn(
							"INDICATORS", "readonly");

					if ((nameValue == null) || (indicatorValues == null)
							|| (indicatorCode == null)
							|| (indicatorDescription == null)
							|| (indicatorParams == null)) {
						throw new Exception(
								"Missing Fields in Indicators");
					}

					// Same flow for indicators: each row becomes a new UserIndicator registered
					// through UserIndicator.register, and objectName keeps the last name.
					for (int i = 0; i < nameValue.size(); i++) {
						UserIndicator inds = new UserIndicator(
								this.app);
						inds.name = ((String) nameValue.get(i));
						objectName = (new StringBuffer())
								.append(
												TextsManager.getString("indicatorcreation.indicatornametitle")).append(
												": ").append(inds.name).toString();

						inds.code = urlDecode((String) indicatorCode
								.get(i));

						inds.description = urlDecode((String) indicatorDescription
								.get(i));

						if (indicatorReadOnly != null) {
							inds.readOnly = ((String) indicatorReadOnly
									.get(i)).equals("t");
						}

						ModelState.decodeSettings(inds.values,
								(String) indicatorValues.get(i));
						ModelState.decodeSettings(inds.params,
								(String) indicatorParams.get(i));

						UserIndicator.register(this.app, inds);
						status = 0;
					}
				}
			} catch (Exception e) {
				// Assigning status to itself changes nothing. The effect is that a failure after
				// some rows succeeded turns status 0 into -1, so the failure dialog is shown.
				if (status != 0)
					status = status;
				else
					status = -1;
				if (WorkspaceSync.logger.isLoggable(Level.WARNING))
					WorkspaceSync.logger.log(Level.WARNING,
							e.getMessage(), e);

				errorLog = new StringBuffer().append(errorLog)
						.append("Import ---- ")
						.append(e.getMessage()).toString();
			}

		// The failure dialog also carries the whole accumulated errorLog.
		if (status == 0) {
			this.app.messageDialogs.showMessageDetailed((new StringBuffer())
					.append(TextsManager
							.getString("common.importsuccessmessage")).append(".\n")

					.append(objectName).toString(), TextsManager
							.getString("common.importtitle"), false, 0, null);

		}
		else
			this.app.messageDialogs.showMessageDetailed((new StringBuffer())
					.append(TextsManager
							.getString("common.importfailuremessage")).append(".\n")

					.append(objectName).append("\n")
					.append(errorLog).toString(), TextsManager.getString("common.importtitle"),

					true, 2, null);
	}

	/**
	 * Appends one value to each of twelve backtest columns per backtest, writing enabled into
	 * readonly, and does nothing when ChartDefaults.autoScale is false. sections must already hold
	 * a ListStack for every column name.
	 */
	private static void addBacktestRows(String type, Hashtable sections,
			ListStack backtests) {
		if (!ChartDefaults.autoScale)
			return;
		for (int i = 0; i < backtests.size(); i++) {
			BacktestSettings backs = (BacktestSettings) backtests.get(i);
			ListStack subList = (ListStack) sections.get("action");
			subList.add(type);
			subList = (ListStack) sections.get("id");
			subList.add(BacktestSettings.getIdSuffix(backs.id));
			subList = (ListStack) sections.get("readonly");
			subList.add(backs.enabled ? "t" : "f");
			subList = (ListStack) sections.get("name");
			subList.add(backs.name);
			subList = (ListStack) sections.get("formula");
			subList.add(urlEncode(backs.script));
			subList = (ListStack) sections.get("help");
			subList.add(urlEncode(backs.options));
			subList = (ListStack) sections.get("settings");
			subList.add(ModelState.encodeSettings(backs.values));
			subList = (ListStack) sections.get("definition");
			subList.add(ModelState.encodeSettings(backs.params));
			subList = (ListStack) sections.get("capital");
			subList.add(ModelState.encodeSettings(backs
					.getCapitalSettings()));
			subList = (ListStack) sections.get("stops");
			subList.add(ModelState.encodeSettings(backs.getStopSettings()));
			subList = (ListStack) sections.get("startdate");
			subList.add(String.valueOf(backs.fromDate));
			subList = (ListStack) sections.get("enddate");
			subList.add(String.valueOf(backs.toDate));
		}
	}

	/**
	 * Added, updated and deleted backtests in that order, mirroring writeIndicators.
	 */
	public final void writeBacktests(Hashtable sections) {
		addBacktestRows("ADD", sections, this.app.backtestsAdded);

		addBacktestRows("UPD", sections, this.app.backtestsUpdated);

		addBacktestRows("DEL", sections, this.app.backtestsDeleted);

	}

	// write the text markers of each stock into the section columns
	public final void writeTexts(Hashtable sections) {
		// Writes one row per marker for every stock key in app.dirtyModels that has a texts map. A
		// stock whose map is empty gets one blank marker under graph "-1" so it still produces a
		// row. That placeholder is cleared again after writing.
		Enumeration extensions = java.util.Collections.enumeration(this.app.dirtyModels);

		boolean offset = false;
		while (extensions.hasMoreElements()) {
			String str1 = (String) extensions.nextElement();
			// A dirty stock with no entry in textsByStock produces no rows at all.
			if (this.app.textsByStock.containsKey(str1)) {
				Hashtable textsByGraph = (Hashtable) this.app.textsByStock
						.get(str1);

				// Setting the flag makes the map get cleared after this stock's rows. The map was
				// empty before, so clearing it removes only the placeholder.
				if (textsByGraph.isEmpty()) {
					offset = true;
					ListStack textByStock = new ListStack();
					PriceTextMarker graphText = new PriceTextMarker(
							this.app);

					textByStock.add(graphText);
					textsByGraph.put("-1", textByStock);
				}
				int i;
				Enumeration graphNames = textsByGraph.keys();
				while (graphNames.hasMoreElements()) {
					String graphName = (String) graphNames.nextElement();
					ListStack textByStock = (ListStack) textsByGraph
							.get(graphName);
					for (i = 0; i < textByStock.size(); i++) {
						PriceTextMarker graphText = (PriceTextMarker) textByStock
								.get(i);
						ListStack subList = (ListStack) sections.get("stockid");
						subList.add(str1);
						// Reverses the name mapping of readTexts. User indicator and backtest
						// names are written as their bare ids with origin 1 or 2, and plain graph
						// names with origin 0.
						if (UserIndicator.isUserIndicator(graphName)) {
							subList = (ListStack) sections.get("graphid");
							subList.add(UserIndicator.extractId(graphName));
							subList = (ListStack) sections.get("origin");
							subList.add("1");
						} else if (BacktestSettings.isBacktest(graphName)) {
							subList = (ListStack) sections.get("graphid");
							subList.add(BacktestSettings
									.getIdSuffix(graphName));
							subList = (ListStack) sections.get("origin");
							subList.add("2");
						} else {
							subList = (ListStack) sections.get("graphid");
							subList.add(graphName);
							subList = (ListStack) sections.get("origin");
							subList.add("0");
						}
						// A selected marker whose time part is 0 is written with time part 1;
						// readTexts sees that 1, sets selected and clears it back to 0. Unselected
						// markers, and a zero time, are written as they are.
						boolean intra = false;
						if ((graphText.selected)
								&& (graphText.times[0] != 0L)
								&& ((int) (graphText.times[0] % 1000000L) == 0))
							intra = true;
						subList = (ListStack) sections.get("period");
						// Layer 0 is written as -1, because a stored 0 would make readTexts derive
						// the layer from the time instead.
						subList.add(String.valueOf(graphText.layerId == 0 ? -1
								: graphText.layerId));

						subList = (ListStack) sections.get("units");
						subList.add(String.valueOf(graphText.subId));
						subList = (ListStack) sections.get("color");
						subList.add(String.valueOf(graphText.minIndex));
						subList = (ListStack) sections.get("string");
						// encodeChars caps the text at 1990 characters, so longer texts come back
						// shortened.
						subList.add(encodeChars(graphText.text));
						subList = (ListStack) sections.get("font");
						subList.add(String.valueOf(graphText.fontFaceIndex));
						subList = (ListStack) sections.get("size");
						subList.add(String.valueOf(graphText.fontSizeIndex));
						subList = (ListStack) sections.get("style");
						subList.add(String.valueOf(graphText.fontStyleIndex));
						subList = (ListStack) sections.get("underlined");
						subList.add(graphText.underlined ? "t" : "f");

						subList = (ListStack) sections.get("outlined");
						subList.add(graphText.framed ? "t" : "f");

						subList = (ListStack) sections.get("datetime");
						subList
								.add(formatTimestamp(intra == true ? DateUtils
										.withTimeOfDay(graphText.times[0], 1)

										: graphText.times[0]));

						subList = (ListStack) sections.get("value");
						subList.add(String.valueOf(graphText.values[0]));
					}
				}

				if (offset) {
					textsByGraph.clear();
					offset = false;
				}
			}
		}
	}

	// write the drawing objects of each stock into the section columns
	public final void writeObjects(Hashtable sections) {
		// Handles every stock key in app.dirtyModels that has objects. Each kind listed in
		// app.objectIdsByStock with no registrable object gets a new object of that kind under
		// graph "-1". That key is removed once the rows are written. Rows are grouped by kind, and
		// only registrable objects are written.
		Enumeration extensions = java.util.Collections.enumeration(this.app.dirtyModels);

		while (extensions.hasMoreElements()) {
			String str1 = (String) extensions.nextElement();
			ListStack buckets;
			if (this.app.objectsByStock.containsKey(str1)) {
				Hashtable objectsByGraph = (Hashtable) this.app.objectsByStock
						.get(str1);

				if (this.app.objectIdsByStock.containsKey(str1)) {
					ListStack indexIds = (ListStack) this.app.objectIdsByStock
							.get(str1);

					for (int i = 0; i < indexIds.size(); i++) {
						int type = Integer.parseInt((String) indexIds
								.get(i));

						boolean existingType = false;
						Enumeration graphs = objectsByGraph.elements();
						while (graphs.hasMoreElements()) {
							ListStack objectByStock = (ListStack) graphs
									.nextElement();

							for (int j = 0; j < objectByStock.size(); j++) {
								if ((((DrawObject) objectByStock.get(j)).getKind() == type)
										&& (((DrawObject) objectByStock.get(j))
												.isRegistrable())) {
									existingType = true;
									break;
								}
							}
							if (existingType) {
								break;
							}
						}
						if (!existingType) {
							if (!objectsByGraph.containsKey("-1")) {
								objectsByGraph.put("-1", new ListStack());
							}
							ListStack objectByStock = (ListStack) objectsByGraph
									.get("-1");

							DrawObject obj = DrawObject.create(type,

							this.app);

							if (obj != null) {
								objectByStock.add(obj);
							}
						}
					}
				}

				// objectGraph maps each object back to its graph name, and objectByType groups
				// objects by kind. Hashtable enumeration order is unspecified, so the order of
				// kinds in the output is too.
				Hashtable objectByType = new Hashtable();
				Hashtable objectGraph = new Hashtable();

				Enumeration graphs = objectsByGraph.keys();
				while (graphs.hasMoreElements()) {
					String graphName = (String) graphs.nextElement();
					ListStack objectByStock = (ListStack) objectsByGraph
							.get(graphName);
					for (int i = 0; i < objectByStock.size(); i++) {
						DrawObject obj = (DrawObject) objectByStock
								.get(i);

						objectGraph.put(obj, graphName);
						String str2 = String.valueOf(obj.getKind());
						if (!objectByType.containsKey(str2))
							objectByType.put(str2, new ListStack());
						buckets = (ListStack) objectByType
								.get(str2);

						buckets.add(obj);
					}
				}
				graphs = objectByType.keys();

				while (graphs.hasMoreElements()) {
					String str2 = (String) graphs.nextElement();
					ListStack bucket2 = (ListStack) objectByType
							.get(str2);

					for (int i = 0; i < bucket2.size(); i++) {
						DrawObject obj = (DrawObject) bucket2
								.get(i);

						if (obj.isRegistrable()) {
							ListStack subList = (ListStack) sections.get("stockid");
							subList.add(str1);
							if (UserIndicator.isUserIndicator((String) objectGraph
									.get(obj))) {
								subList = (ListStack) sections.get("graphid");
								subList.add(UserIndicator
										.extractId((String) objectGraph
												.get(obj)));

								subList = (ListStack) sections.get("origin");
								subList.add("1");
							} else if (BacktestSettings
									.isBacktest((String) objectGraph
											.get(obj))) {
								subList = (ListStack) sections.get("graphid");
								subList.add(BacktestSettings
										.getIdSuffix((String) objectGraph
												.get(obj)));

								subList = (ListStack) sections.get("origin");
								subList.add("2");
							} else {
								subList = (ListStack) sections.get("graphid");
								subList.add(objectGraph.get(obj));
								subList = (ListStack) sections.get("origin");
								subList.add("0");
							}

							subList = (ListStack) sections.get("type");
							subList.add(String.valueOf(obj.getKind()));

							subList = (ListStack) sections.get("subtype");
							subList.add(String.valueOf(obj.index));
							subList = (ListStack) sections.get("period");
							subList.add(String.valueOf(obj.layerId == 0 ? -1
									: obj.layerId));

							subList = (ListStack) sections.get("units");
							subList.add(String.valueOf(obj.subId));
							subList = (ListStack) sections.get("color");
							subList.add(String.valueOf(obj.minIndex));
							subList = (ListStack) sections.get("weight");
							subList.add(String.valueOf(obj.mode));
							subList = (ListStack) sections.get("style");
							subList.add(String.valueOf(obj.maxIndex));
							// intra is true only when the object is selected and every point has a
							// non-zero time whose time part is 0. All points are then written with
							// time part 1, which readObjects turns back into 0 with selected set.
							boolean intra = true;
							for (int j = 0; j < obj.times.length; j++) {
								if ((!obj.selected)
										|| (obj.times[j] == 0L)
										|| ((int) (obj.times[j] % 1000000L) != 0))
									intra = false;
							}
							// Always fills three point slots, writing empty strings past
							// obj.times.length, so the datetime, value and extension columns stay
							// the same length for every kind.
							for (int j = 0; j < 3; j++) {
								subList = (ListStack) sections.get((new StringBuffer())
												.append("datetime").append(
														j + 1).toString());

								if (j < obj.times.length) {
									subList
											.add(formatTimestamp(intra == true ? DateUtils
													.withTimeOfDay(obj.times[j], 1)

													: obj.times[j]));

								} else {
									subList.add("");
								}
								subList = (ListStack) sections.get((new StringBuffer())
												.append("value").append(
														j + 1)
												.toString());

								if (j < obj.times.length) {
									subList.add(String
											.valueOf(obj.values[j]));
								} else {
									subList.add("");
								}
								subList = (ListStack) sections.get((new StringBuffer())
										.append("extension").append(
												j + 1).toString());

								if (j < obj.times.length) {
									subList.add(obj.flags[j] == true ? "t"

									: "f");
								} else {
									subList.add("");
								}
							}
							subList = (ListStack) sections.get("params");
							// Kinds with no case below, kind 9 included, leave this empty.
							String descStr = "";
							switch (obj.getKind()) {
							case 15:
								descStr = String.valueOf(
										((AndrewsPitchforkIndicator) obj).ratios[0]);

								for (int k = 1; k < ((AndrewsPitchforkIndicator) obj).ratios.length; k++) {
									descStr = (new StringBuffer())
											.append(descStr).append(";")
											.append(
													String
															.valueOf(
																	((AndrewsPitchforkIndicator) obj).ratios[k])).toString();
								}

								break;
							case 8:
								descStr = String.valueOf(
										((RegressionChannel) obj).deviationMultiplier);
								descStr = (new StringBuffer())
										.append(descStr)
										.append(";")
										.append(
												((RegressionChannel) obj).extendToLast ? "t"
														: "f").toString();
								break;
							// For kind 2, the level values are followed by the color index of each
							// level line from the second on. readObjects fills only as many values
							// as levelValues holds, so the trailing color indices are not read
							// back.
							case 2:
								descStr = String.valueOf(
										((FibonacciRetracement) obj).levelValues[0]);

								for (int k = 1; k < ((FibonacciRetracement) obj).levelValues.length; k++) {
									descStr = (new StringBuffer())
											.append(descStr).append(";")
											.append(
													String
															.valueOf(
																	((FibonacciRetracement) obj).levelValues[k])).toString();
								}

								for (int k = 1; k < ((FibonacciRetracement) obj).levelValues.length; k++) {
									descStr = (new StringBuffer())
											.append(descStr).append(";")
											.append(
													String
															.valueOf(((FibonacciRetracement) obj).levelLines[k].minIndex)).toString();
								}

								break;
							case 4:
								descStr = String
										.valueOf(((FibonacciFan) obj).levelRatios[0]);

								for (int k = 1; k < ((FibonacciFan) obj).levelRatios.length; k++) {
									descStr = (new StringBuffer())
											.append(descStr).append(";")
											.append(
													String
															.valueOf(((FibonacciFan) obj).levelRatios[k])).toString();
								}

								break;
							case 3:
								descStr = ((FiboArc) obj).levelToString(0);

								for (int k = 1; k < ((FiboArc) obj).levels.length; k++) {
									descStr = (new StringBuffer())
											.append(descStr).append(";")
											.append(
													((FiboArc) obj).levelToString(k)).toString();
								}

								descStr = (new StringBuffer())
										.append(descStr)
										.append(";")
										.append(
												((FiboArc) obj).timeMode ? "t"
														: "f").toString();
								break;
							// Kind 5 always writes the five-value layout that readObjects checks
							// first.
							case 5:
								descStr = String.valueOf(((GannTool) obj).barDelta);
								descStr = (new StringBuffer())
										.append(descStr)
										.append(";")
										.append(
												String.valueOf(((GannTool) obj).priceDelta)).toString();

								descStr = (new StringBuffer())
										.append(descStr)
										.append(";")
										.append(
												String.valueOf(((GannTool) obj).angle)).toString();
								descStr = (new StringBuffer())
										.append(descStr)
										.append(";")
										.append(
												((GannTool) obj).snapToBars ? "t"
														: "f").toString();
								descStr = (new StringBuffer())
										.append(descStr).append(";")
										.append(
												((GannTool) obj).useAngle ? "t"
														: "f").toString();
								break;
							case 6:
								descStr = String.valueOf(((AngleLine) obj).angle);
								descStr = (new StringBuffer())
										.append(descStr)
										.append(";")
										.append(
												((AngleLine) obj).angleLocked ? "t"
														: "f").toString();
								break;
							}

							subList.add(descStr);
						}
					}
				}
				// Removes whatever sits under "-1" after writing: the placeholders made above, and
				// also any objects read in under graph "-1".
				objectsByGraph.remove("-1");
			}
		}
	}

	/**
	 * Writes one row per registrable line and renumbers slots from 1 across all graphs of the
	 * stock, in Hashtable order. The new slot is stored on the line and written to lineid. Lines
	 * that are not registrable produce no row and keep their old slot.
	 */
	private void writeLines(Hashtable linesByGraph, Hashtable sections,
			String stockModel) {
		int lastSlot = 1;
		Enumeration graphNames = linesByGraph.keys();
		while (graphNames.hasMoreElements()) {
			String graphName = (String) graphNames.nextElement();
			ListStack lineByStock = (ListStack) linesByGraph
					.get(graphName);
			for (int i = 0; i < lineByStock.size(); i++) {
				LineDrawing graphLine = (LineDrawing) lineByStock
						.get(i);

				if (!graphLine.isRegistrable())
					continue;
				graphLine.slot = lastSlot;
				lastSlot++;
				ListStack subList = (ListStack) sections.get("stockid");
				subList.add(stockModel);
				if (UserIndicator.isUserIndicator(graphName)) {
					subList = (ListStack) sections.get("graphid");
					subList.add(UserIndicator.extractId(graphName));
					subList = (ListStack) sections.get("origin");
					subList.add(String.valueOf(1));
				} else if (BacktestSettings.isBacktest(graphName)) {
					subList = (ListStack) sections.get("graphid");
					subList.add(BacktestSettings.getIdSuffix(graphName));
					subList = (ListStack) sections.get("origin");
					subList.add(String.valueOf(2));
				} else {
					subList = (ListStack) sections.get("graphid");
					subList.add(graphName);
					subList = (ListStack) sections.get("origin");
					// Plain graph names write the line's own mode2 as origin, where texts and
					// objects write "0".
					subList.add(String.valueOf(graphLine.mode2));
				}

				subList = (ListStack) sections.get("lineid");
				subList.add(String.valueOf(graphLine.slot));
				subList = (ListStack) sections.get("period");
				subList.add(String.valueOf(graphLine.layerId == 0 ? -1
						: graphLine.layerId));

				subList = (ListStack) sections.get("units");
				subList.add(String.valueOf(graphLine.subId));
				subList = (ListStack) sections.get("color");
				subList.add(String.valueOf(graphLine.minIndex));
				subList = (ListStack) sections.get("weight");
				subList.add(String.valueOf(graphLine.mode));
				subList = (ListStack) sections.get("style");
				subList.add(String.valueOf(graphLine.maxIndex));
				subList = (ListStack) sections.get("type");
				subList.add(String.valueOf(graphLine.index));
				subList = (ListStack) sections.get("associd");
				String str;
				// Both ends unlinked give "-1". Otherwise the text is "1" followed by two digits
				// per end, with "00" for an unlinked end: ids 5 and 12 give "10512", and 5 and -1
				// give "10500". readLines splits the number at these fixed positions, so the
				// layout assumes ids below 100.
				if ((graphLine.linkIds[0] == -1) && (graphLine.linkIds[1] == -1)) {
					str = "-1";
				} else {
					String str2;
					if (graphLine.linkIds[0] == -1)
						str2 = (new StringBuffer()).append("1").append(
								"00").toString();

					else {
						str2 = String.valueOf(graphLine.linkIds[0]);
						if (str2.length() == 1)
							str2 = (new StringBuffer()).append("0").append(
									str2).toString();

						str2 = (new StringBuffer()).append("1")
								.append(str2).toString();
					}

					if (graphLine.linkIds[1] == -1)
						str = (new StringBuffer()).append(str2).append(

						"00").toString();

					else {
						String str3 = String.valueOf(graphLine.linkIds[1]);
						if (str3.length() == 1)
							str3 = (new StringBuffer()).append("0").append(
									str3).toString();

						str = (new StringBuffer()).append(str2).append(
								str3).toString();
					}

				}

				subList.add(str);

				// Time part 1 is written for both ends only when the line is selected, both times
				// are non-zero and both time parts are 0; readLines clears both back to 0.
				boolean intra = false;
				if ((graphLine.selected) && (graphLine.times[0] != 0L)
						&& (graphLine.times[1] != 0L)
						&& ((int) (graphLine.times[0] % 1000000L) == 0)
						&& ((int) (graphLine.times[1] % 1000000L) == 0)) {
					intra = true;
				}
				subList = (ListStack) sections.get("datetime1");
				subList.add(formatTimestamp(intra == true ? DateUtils
						.withTimeOfDay(graphLine.times[0], 1)

						: graphLine.times[0]));

				subList = (ListStack) sections.get("value1");
				subList.add(String.valueOf(graphLine.values[0]));
				subList = (ListStack) sections.get("extension1");
				subList.add(graphLine.flags[0] == false ? new String(
						"f") : new String("t"));

				subList = (ListStack) sections.get("arrow1");
				subList.add(String.valueOf(graphLine.arrowStyles[0]));
				subList = (ListStack) sections.get("assoc1");
				subList.add(graphLine.linked[0] == false ? new String(
						"f") : new String("t"));

				subList = (ListStack) sections.get("datetime2");
				subList.add(formatTimestamp(intra == true ? DateUtils
						.withTimeOfDay(graphLine.times[1], 1)

						: graphLine.times[1]));

				subList = (ListStack) sections.get("value2");
				subList.add(String.valueOf(graphLine.values[1]));
				subList = (ListStack) sections.get("extension2");
				subList.add(graphLine.flags[1] == false ? new String(
						"f") : new String("t"));

				subList = (ListStack) sections.get("arrow2");
				subList.add(String.valueOf(graphLine.arrowStyles[1]));
				subList = (ListStack) sections.get("assoc2");
				subList.add(graphLine.linked[1] == false ? new String(
						"f") : new String("t"));
			}
		}
	}

	// store the seconds elapsed since the last report (0 when out of range)
	public final void writeDuration(Hashtable sections) {
		// The division rounds down, so 90,500 ms gives 90. A gap of more than 10000 seconds, or a
		// negative one from a clock set back, is written as 0. The report time is then reset, so
		// each call measures from the previous one.
		long diff = (System.currentTimeMillis() - this.app.lastReportTime) / 1000L;

		if ((diff > 10000L) || (diff < 0L)) {
			diff = 0L;
		}
		ListStack subList = (ListStack) sections.get("duration");
		subList.add(String.valueOf(diff));
		this.app.lastReportTime = System.currentTimeMillis();
	}

	// write the lines of each stock into the section columns
	public final void writeLineGroups(Hashtable sections) {
		// For each dirty stock that has a lines map, looks for at least one registrable line. If
		// there is none, a single fresh LineDrawing is written under graph "-1" from a temporary
		// table that is never stored on app, unlike the placeholder in writeTexts.
		Enumeration extensions = java.util.Collections.enumeration(this.app.dirtyModels);

		boolean offset = false;
		while (extensions.hasMoreElements()) {
			String stockModel = (String) extensions.nextElement();
			// offset is reset for every stock so that one stock's lines cannot decide another's.
			offset = false;
			if (this.app.linesByStock.containsKey(stockModel)) {
				Hashtable linesByGraph = (Hashtable) this.app.linesByStock
						.get(stockModel);

				Enumeration graphNames = linesByGraph.keys();
				while (graphNames.hasMoreElements() && (!offset)) {
					String graphName = (String) graphNames.nextElement();
					ListStack lineByStock = (ListStack) linesByGraph
							.get(graphName);
					for (int i = 0; (i < lineByStock.size()) && (!offset); i++) {
						LineDrawing graphLine = (LineDrawing) lineByStock
								.get(i);
						if (graphLine.isRegistrable())
							offset = true;
					}
				}
				if (!offset) {
					Hashtable virtualLines = new Hashtable();
					ListStack virtualList = new ListStack();
					LineDrawing virtualLine = new LineDrawing(
							this.app);

					virtualList.add(virtualLine);
					virtualLines.put("-1", virtualList);
					writeLines(virtualLines, sections, stockModel);
				} else {
					writeLines(linesByGraph, sections, stockModel);
				}
			}
		}
	}

	public final void writeDefinedOrders(Hashtable sections) {
		// Writes one row per order in app.definedOrders. qty is "VALUE" when a volume is set, else
		// "CASH" when a cash amount is set, and "NOTDEF" when no quantity is defined. qtyvalue
		// carries the matching number. The date column holds the date part for DATE validity, the
		// period index for DELAY and DateUtils.toDateInt(0) otherwise.
		for (int i = 0; i < this.app.definedOrders.size(); i++) {
			MarketOrder order = (MarketOrder) this.app.definedOrders
					.get(i);
			ListStack subList = (ListStack) sections.get("name");
			subList.add(order.getName());
			// isActive maps to "CASH" and otherwise "SRD"; readDefinedOrders sets active only for
			// "CASH".
			subList = (ListStack) sections.get("payment");
			subList.add(order.isActive() ? "CASH" : "SRD");

			subList = (ListStack) sections.get("buysell");
			if (order.isAutoBuy()) {
				subList.add("AUTO");
			} else {
				subList.add(order.isBuy() ? "BUY" : "SELL");
			}
			subList = (ListStack) sections.get("qty");
			if (order.isQuantityDefined()) {
				// A defined quantity with both volume and cash at 0 is written as "VALUE" with 0,
				// and cash is used only when volume is 0 and cash is not. The same test is
				// repeated for qtyvalue, so the two columns always agree.
				if ((order.getVolume() != 0.0D) || (order.getVolumeInCash() == 0.0D)) {
					subList.add("VALUE");
				} else if (order.getVolumeInCash() != 0.0D) {
					subList.add("CASH");
				}

			} else {
				subList.add("NOTDEF");
			}

			subList = (ListStack) sections.get("qtyvalue");
			if (order.isQuantityDefined()) {
				if ((order.getVolume() != 0.0D) || (order.getVolumeInCash() == 0.0D)) {
					subList.add(String.valueOf(order.getVolume()));
				} else if (order.getVolumeInCash() != 0.0D) {
					subList.add(String.valueOf(order
							.getVolumeInCash()));
				}

			} else {
				subList.add("0");
			}

			subList = (ListStack) sections.get("multiplier");
			// The "repeat" entry is written through toString, or "1" when absent, and
			// readDefinedOrders parses it back as an Integer.
			if (order.getData("repeat") != null)
				subList.add(order.getData("repeat").toString());
			else {
				subList.add("1");
			}
			subList = (ListStack) sections.get("type");
			if (order.isAutoLimit()) {
				subList.add("AUTO");
			} else {
				subList.add(order.getType());
			}

			subList = (ListStack) sections.get("validity");
			subList.add(order.getValidity().getLabel());

			subList = (ListStack) sections.get("date");
			// DATE writes only DateUtils.toDateInt of the validity time, with no colon, so
			// parseTimeValue in readDefinedOrders puts the whole text into its part before the
			// colon.
			if ((order.getValidity()).getLabel().equals("DATE"))

				subList
						.add(String
								.valueOf(DateUtils
										.toDateInt(((TimedValue) order
												.getValidity()).getTime())));
			else if ((order.getValidity()).getLabel().equals("DELAY"))

				subList.add(String
						.valueOf(((ExpiryDelay) order.getValidity())
								.getPeriodIndex()));
			else {
				subList.add(String.valueOf(DateUtils
						.toDateInt(0L)));
			}
			subList = (ListStack) sections.get("static");
			subList.add(order.isStaticOrder() ? "t" : "f");
		}
	}

	/**
	 * Appends one MarketOrder per DEFINEDORDERS row to app.definedOrders without clearing earlier
	 * entries, and every column except multiplier and static is required. Any failure clears the
	 * whole list, including orders present before this call, and returns false.
	 */
	public final boolean readDefinedOrders(SectionDocument sections) {
		try {
			if (!sections.hasSection("DEFINEDORDERS"))

				return true;
			ListStack orderName = sections.getColumn("DEFINEDORDERS", "name");

			ListStack orderPayment = sections.getColumn("DEFINEDORDERS",
					"payment");

			ListStack orderSell = sections.getColumn("DEFINEDORDERS", "buysell");

			ListStack orderQty = sections.getColumn("DEFINEDORDERS", "qty");

			ListStack orderQtyValue = sections.getColumn("DEFINEDORDERS",
					"qtyvalue");

			ListStack orderMultiplier = sections.getColumn("DEFINEDORDERS",
					"multiplier");

			ListStack orderType = sections.getColumn("DEFINEDORDERS", "type");

			ListStack orderValidity = sections.getColumn("DEFINEDORDERS",
					"validity");

			ListStack orderDate = sections.getColumn("DEFINEDORDERS", "date");
			ListStack orderStatic = sections.getColumn("DEFINEDORDERS",
					"static");
			if ((orderName == null) || (orderPayment == null)
					|| (orderSell == null) || (orderValidity == null)
					|| (orderQty == null) || (orderQtyValue == null)
					|| (orderType == null) || (orderDate == null)) {
				throw new Exception(
						"Missing Fields in Defined Orders");
			}

			for (int i = 0; i < orderName.size(); i++) {
				MarketOrder order = new MarketOrder();
				if (((String) orderType.get(i)).equals("AUTO")) {
					order.setAutoLimit(true);
				} else {
					order.setType((String) orderType.get(i));
				}
				order.setActive(((String) orderPayment.get(i)).equals("CASH"));

				order.setName((String) orderName.get(i));
				// Buy or sell is set only when buysell is not "AUTO", and any text other than
				// "BUY" means sell.
				order.setAutoBuy(((String) orderSell.get(i)).equals("AUTO"));

				if (!order.isAutoBuy()) {
					order
							.setBuy(((String) orderSell.get(i)).equals("BUY"));
				}

				// Quantities are stored as absolute values, so -10 becomes 10. "NOTDEF" or any
				// unknown text leaves the quantity undefined.
				if (((String) orderQty.get(i)).equals("VALUE")) {
					order.setQuantityDefined(true);
					order.setVolume(Math.abs(Float
							.parseFloat((String) orderQtyValue.get(i))));

				} else if (((String) orderQty.get(i)).equals("CASH")) {
					order.setQuantityDefined(true);
					order.setVolumeInCash(Math.abs(Float
							.parseFloat((String) orderQtyValue.get(i))));

				}

				if (orderMultiplier != null) {
					order.setData("repeat", new Integer(
							(String) orderMultiplier.get(i)));
				}

				// EOD and NOLIM use shared constants. DELAY maps period index 0 to 3 onto the four
				// DisplayModes constants, and any other index leaves the validity unchanged. DATE
				// parses the stored text through parseTimeValue without the license check, and an
				// unknown label keeps the order's default validity.
				String str = (String) orderValidity.get(i);
				if ("EOD".equals(str)) {
					order.setValidity(TimeLimit.endOfDay);
				} else if ("NOLIM".equals(str)) {
					order.setValidity(TimeLimit.noLimit);
				} else if ("DELAY".equals(str)) {
					switch (Integer.parseInt((String) orderDate
							.get(i))) {
					case 0:
						order.setValidity(DisplayModes.firstMode);
						break;
					case 1:
						order.setValidity(DisplayModes.secondMode);
						break;
					case 2:
						order.setValidity(DisplayModes.thirdMode);
						break;
					case 3:
						order.setValidity(DisplayModes.fourthMode);
					}
				} else if ("DATE".equals(str)) {
					order
							.setValidity(new DateValue(
									parseTimeValue(
											(String) orderDate.get(i), false)));
				}

				if (orderStatic != null) {
					order.setStaticOrder(((String) orderStatic.get(i))
							.equals("t"));
				}

				this.app.definedOrders.add(order);
			}
			return true;
		} catch (Exception e) {
			String str = e.getMessage();
			WorkspaceSync.logger.warning(str);
			WorkspaceSync.logger.log(Level.FINEST,
					(new StringBuffer()).append("additionnal info : ").append(
							str).toString(), e);

			errorLog = new StringBuffer().append(errorLog)
					.append("Read Defined Orders ---- ").append(str).toString();

			this.app.definedOrders.clear();
		}
		return false;
	}

	/**
	 * Writes the image as PNG to path and returns path, or returns null and appends the message to
	 * errorLog on failure. The image must be a BufferedImage, and anything else fails the cast and
	 * takes the failure path.
	 */
	public static String saveImage(String path, Image image) {
		String str = null;
		try {
			FileOutputStream stream = new FileOutputStream(path);
			ImageIO.write((BufferedImage) image, "png", stream);
			stream.flush();
			stream.close();
			str = path;
		} catch (Exception e) {
			str = null;

			String str2 = e.getMessage();
			WorkspaceSync.logger.warning(str2);
			WorkspaceSync.logger.log(Level.FINEST,
					(new StringBuffer()).append("additionnal info : ").append(
							str2).toString(), e);

			errorLog = new StringBuffer().append(errorLog)
					.append("Send Print Data ----").append(e.getMessage())
					.append(path).toString();

		}

		return str;
	}

	/**
	 * POSTs the image as PNG bytes with an octet-stream content type and returns the reply text
	 * decoded with the platform charset. Returns null when no connection could be opened or on any
	 * failure, which is also appended to errorLog.
	 */
	public final String sendImage(String script, Image image) {
		URLConnection conn = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		byte[] content = new byte[0];
		String str = null;
		try {
			conn = openConnection(script, true,
					"application/octet-stream", true);
			if (conn != null) {
				outputStream = conn.getOutputStream();
				ImageIO.write((BufferedImage) image, "png",
						outputStream);

				outputStream.flush();
				outputStream.close();
				byte[] buffer = new byte[10000];
				inputStream = conn.getInputStream();
				int retryCount = 0;
				int bytesRead = 0;
				while ((retryCount < 20)
						&& ((bytesRead = inputStream
								.read(buffer, 0, buffer.length)) >= 0)) {
					retryCount = retryDelay(bytesRead, retryCount);
					byte[] tmp = new byte[content.length + bytesRead];
					System
							.arraycopy(content, 0, tmp, 0, content.length);
					System.arraycopy(buffer, 0, tmp, content.length, bytesRead);
					content = tmp;
				}
				checkReadCount(retryCount);
				str = new String(content);
				inputStream.close();
			}
		} catch (Exception e) {
			str = null;

			String str2 = e.getMessage();
			WorkspaceSync.logger.warning(str2);
			WorkspaceSync.logger.log(Level.FINEST,
					(new StringBuffer()).append("additionnal info : ").append(
							str2).toString(), e);

			errorLog = new StringBuffer().append(errorLog)
					.append("Send Print Data ----").append(e.getMessage())
					.toString();

		}

		return str;
	}

	// ask the server to send a mail and read its status reply
	public final int sendMail(String script, SectionDocument sections) {
		// Sends a GET and maps the reply: "OK" gives 0 and "UNPAID" -3, ignoring case and
		// surrounding whitespace. Any other reply is parsed into sections and ends in an
		// exception, with the ERROR number as status, or -1 when that number is 0. No connection
		// at all fails on the null conn and also gives -1. Unlike postRequest, "FAILED" has no
		// code of its own here.
		URLConnection conn = null;
		InputStream stream = null;
		int status = -1;
		byte[] content = new byte[0];
		StringBuffer buffer = new StringBuffer();
		try {
			conn = openConnection(script, false, null, true);

			byte[] buffer2 = new byte[10000];
			stream = conn.getInputStream();
			int iterations = 0;
			int count = 0;
			while ((iterations < 20)
					&& ((count = stream.read(buffer2, 0, buffer2.length)) >= 0)) {
				iterations = retryDelay(count, iterations);
				byte[] tmp = new byte[content.length + count];
				System.arraycopy(content, 0, tmp, 0, content.length);
				System.arraycopy(buffer2, 0, tmp, content.length, count);
				content = tmp;
			}
			checkReadCount(iterations);
			String value = new String(content);
			if (value.trim().toUpperCase().equals("OK")) {
				status = 0;
			} else if (value.trim().toUpperCase().equals("UNPAID")) {
				status = -3;
			} else {
				status = readResponseStatus(sections, value, buffer,
						this.app);

				throw new Exception(buffer.toString());
			}
			stream.close();
		} catch (Exception e) {
			if (status != 0)
				status = status;
			else
				status = -1;
			String str = e.getMessage();
			WorkspaceSync.logger.warning(str);
			WorkspaceSync.logger.log(Level.FINEST,
					(new StringBuffer()).append("additionnal info : ").append(
							str).toString(), e);

			errorLog = new StringBuffer().append(errorLog)
					.append("Send Mail ----").append(e.getMessage())
					.toString();

		}

		return status;
	}

	public WorkspaceSync() {
		new ListStack();
	}

	/**
	 * Builds the built-in workspace through ChartDefaults.buildDefaultWorkspace, which receives
	 * app and four empty lists. If app.defaultModel is still the same object afterwards, nothing
	 * more is done. Otherwise the new default template is added to modelList and each row of the
	 * lists, read as parallel tid, id, type and value columns, becomes a NamedRange on its
	 * template. The label is used as given, with no screen shift, and a failure resets modelList
	 * to the default template.
	 */
	public final boolean readStoredSettings() {
		try {
			ListStack modelIds = new ListStack();
			ListStack namedRangeId = new ListStack();
			ListStack namedRangeType = new ListStack();
			ListStack namedRangeValue = new ListStack();
			ModelState ind = this.app.defaultModel;
			ChartDefaults.buildDefaultWorkspace(
							this.app, modelIds, namedRangeId, namedRangeType,
							namedRangeValue);

			if (ind == this.app.defaultModel) {
				return true;
			}
			this.app.modelList.add(this.app.defaultModel);
			for (int i = 0; i < modelIds.size(); i++) {
				String str1 = (String) modelIds.get(i);
				ind = this.app.findModelByName(str1);
				if (ind != null) {
					NamedRange range = new NamedRange();
					range.startIndex = Integer.parseInt((String) namedRangeId
							.get(i));

					range.endIndex = Integer.parseInt((String) namedRangeType
							.get(i));

					range.label = ((String) namedRangeValue.get(i));

					ind.pending.add(range);
				}

			}

			return true;
		} catch (Exception e) {
			String str = e.getMessage();

			errorLog = new StringBuffer().append(errorLog)
					.append("Read Templates Settings ---- ").append(str)
					.toString();

			this.app.modelList.clear();
			this.app.modelList.add(this.app.defaultModel);
		}
		return false;
	}

	/**
	 * Hashes message.getBytes(), which uses the platform default charset, so text outside ASCII
	 * can hash differently on another platform. Each of the 16 digest bytes becomes two lowercase
	 * hex digits, with a "0" added below 16, so byte 0x0a gives "0a" and the result has 32
	 * characters. A failure logs a warning and returns "".
	 */
	public static String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] data = md.digest(message.getBytes());
			StringBuffer hexValue = new StringBuffer(data.length << 1);
			for (int i = 0; i < data.length; i++) {
				if ((data[i] & 0xFF) < 16)
					hexValue.append("0");
				hexValue.append(Long.toString(data[i] & 0xFF, 16));
			}
			return hexValue.toString();
		} catch (Exception e) {
			WorkspaceSync.logger.warning("Error in MD5 codage");
		}
		return "";
	}
}
