package de.a.a.e.logging;

import app.logging.Level;

import de.talrolor.text.Text;

import java.util.Vector;

/**
 * <code>Formatter</code> für Log-Zeilen.
 * <p>
 * Die Log-Zeilen haben folgenden Aufbau:
 * <code><var>Zeit</var> [<var>Thread</var>] <var>Level</var> <var>Klasse</var> - <var>Mitteilung</var></code>
 * </p>
 * 
 */
public final class LogFormatter
	implements
	app.logging.LogFormatter
{
	/**
	 * The names of the properties accepted by this <code>LogFormatter</code>. Unknown properties are silentely ignored.
	 * <p>
	 * The possible properties are:
	 * <dl>
	 * <dt><code>showClass</code></dt>
	 * <dd>{@code true} to show the class name in the format; {@code false} otherwise.</dd>
	 * </dl>
	 * </p>
	 * 
	 * @see #putProperty(String, String)
	 */
	public final static String[] propertyNames =
	{
		"showClass" };
	/**
	 * <code>true</code>, falls die Klassenbezeichnung gezeigt werden soll.
	 */
	private boolean showClass;

	/**
	 * Hilfsmethode für die Formatierung von mehrzeiligen Zeichenketten.
	 * 
	 * @param text
	 *            Der zu zerlegende Text.
	 * @return Ein {@link Vector} mit den einzelnen nicht leeren <code>String</code>-Elementen für jede Zeile von
	 *         <code>text</code>.
	 */
	private static Vector splitLines(String text)
	{
		// Null text gives an empty vector. Lines that are blank after trimming are dropped, but
		// kept lines are not trimmed, e.g. "a\n\n b" gives ["a", " b"].
		Vector vec = new Vector();
		if (text != null)
		{
			int pos = 0;
			int oldPos;
			while (true)
			{
				oldPos = pos;
				pos = text.indexOf("\n", oldPos);
				if (pos < 0)
					break;
				String item = text.substring(oldPos, pos);
				// Skips the newline so the next search starts after it.
				pos++;
				if (item.trim().length() > 0)
					vec.addElement(item);
			}
			// The rest after the last newline, or the whole text if there is none.
			String item = text.substring(oldPos);
			if (item.trim().length() > 0)
				vec.addElement(item);
		}
		return vec;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * <p>
	 * Der Aufbau erfolgt wie in der Klasse-Beschreibung beschrieben.
	 * </p>
	 * <p>
	 * Enthält die Mitteilung mehrere Zeilen (<code>\n</code>), wird in der ersten Zeile von der mehrzeiligen Mitteilung
	 * die Zeit, Thread, Level eingetragen, und die folgenden Zeilen der Mitteilung werden ohne das
	 * einleitende <i>Zeit, Thread, Level</i> eingerückt ausgegeben.
	 * </p>
	 * 
	 */
	@Override
	public final String format(String name, String encoding, long millis, Level level, Object message, Throwable t)
	{
		String time = "";
		// Negative times get a leading "-" and are formatted from their absolute value.
		if (millis < 0)
		{
			time += "-";
			millis = Math.abs(millis);
		}
		// Hours are neither padded nor wrapped, e.g. 3723004 ms gives "1:02:03.004".
		long hours = millis / (60 * 60 * 1000);
		millis %= (60 * 60 * 1000);
		long minutes = millis / (60 * 1000);
		millis %= (60 * 1000);
		long seconds = millis / 1000;
		millis %= 1000;

		String hs = String.valueOf(hours);
		String ms = String.valueOf(minutes);
		if (ms.length() < 2)
			ms = "0" + ms;
		String ss = String.valueOf(seconds);
		if (ss.length() < 2)
			ss = "0" + ss;
		String millisStr = String.valueOf(millis);
		while (millisStr.length() < 3)
			millisStr = "0" + millisStr;
		time += hs + ":" + ms + ":" + ss + "." + millisStr;

		String threadName = Thread.currentThread().getName();
		// Names shorter than 9 characters are padded; longer names are not cut.
		while (threadName.length() < 9)
			threadName += " ";
		String levelString = "";
		if (level != null)
			levelString = level.toString();
		while (levelString.length() < 5)
			levelString += " ";

		Text logger = new Text("");
		if (showClass)
		{
			// Only the part of encoding after its last "." is shown, padded to at least 22
			// characters.
			if (encoding != null)
			{
				logger = new Text(encoding);
				int pos = logger.lastIndexOf(".");
				if (pos >= 0)
					logger = logger.substring(pos + 1);
			}
			while (logger.length() < 22)
				logger.append(" ");
		}
		String prefix = time + " [" + threadName + "] " + levelString + " " + logger.toString() + " - ";

		int len;
		String logTrailingSpaces = null;
		String result = null;
		if (message != null)
		{
			Vector vec = splitLines(message.toString());
			for (int i = 0; i < vec.size(); i++)
			{
				if (i == 0)
				{
					String s = (String) vec.elementAt(i);
					result = prefix + s + "\n";
				}
				else
				{
					// Continuation lines are indented by the full prefix length; the padding is
					// built once and reused.
					if (logTrailingSpaces == null)
					{
						logTrailingSpaces = "";
						len = prefix.length();
						for (int j = 0; j < len; j++)
							logTrailingSpaces += " ";
					}
					String s = (String) vec.elementAt(i);
					result += logTrailingSpaces + s + "\n";
				}
			}
		}
		if (t != null)
		{
			// Throwable lines follow the message lines; the first one only gets the prefix when
			// the message produced no line.
			Vector vec = splitLines(t.toString() + "\n" + t.getMessage());
			for (int i = 0; i < vec.size(); i++)
			{
				if (i == 0 && result == null)
				{
					String s = (String) vec.elementAt(i);
					result = prefix + s + "\n";
				}
				else
				{
					if (logTrailingSpaces == null)
					{
						logTrailingSpaces = "";
						len = prefix.length();
						for (int j = 0; j < len; j++)
							logTrailingSpaces += " ";
					}
					String s = (String) vec.elementAt(i);
					result += logTrailingSpaces + s + "\n";
				}
			}
		}
		// With no message and no throwable lines, the prefix alone is logged.
		if (result == null)
			result = prefix + "\n";
		// Drops the final "\n", so the result never ends with a newline.
		result = result.substring(0, result.length() - 1);
		return result;
	}

	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * <p>
	 * Acceped properties are {@code showClass}. In this case, {@code value} is {@code "true"} to indicate 
	 * that the class name is displayed a part of the log line.
	 * </p>
	 * 
	 */
	@Override
	public synchronized final void putProperty (String key, String value)
	{
		// The key is matched ignoring case and other keys are ignored. Any value other than "true"
		// clears showClass, and a null key or value throws NullPointerException.
		if (key.equalsIgnoreCase ("showClass"))
			if (value.equalsIgnoreCase ("true"))
				showClass = true;
			else
				showClass = false;
	}
	
	/**
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 * <p>
	 * Accepted property for this Formatter is {@code showClass}.
	 * </p>
	 * 
	 */
	@Override
	public final String[] getPropertyNames ()
	{
		// Returns the shared static array itself, so changes made by a caller affect every
		// instance.
		return propertyNames;
	}	
}
