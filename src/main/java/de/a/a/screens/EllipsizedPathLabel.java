/*
 * Shows a path shortened to fit the label width, while getText keeps returning the full
 * unshortened string.
 */
package de.a.a.screens;

public final class EllipsizedPathLabel extends MessageLabel 
{
	public EllipsizedPathLabel(String name, ContainerPanel parent)
	{
		super(name, parent);
	}

	String path;
	@Override
	public final String getText()
	{
		return this.path;
	}

	@Override
	public final void setTextLine(String string)
	{
		this.path = string;
		string = path;
		int n = string.indexOf('\\');
		// shorten inner path segments to ".." until the text fits
		while (activeFont.stringWidth(string) > this.width && n >= 0) 
		{
			int n2 = string.indexOf('\\', n + 1);
			if (n2 < 0)
				break;
			// Collapses the segment after backslash n, so "C:\a\b\c" becomes "C:\..\b\c", and n+3
			// lands on the backslash before b.
			string = string.substring(0, n + 1) + ".." + string.substring(n2);
			n += 3;
		}
		super.setTextLine(string);
	}
}
