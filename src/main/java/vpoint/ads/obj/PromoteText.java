/*
 * Holds one ad promotion text with its language code, both fixed after construction.
 */
package vpoint.ads.obj;

public class PromoteText
{
	private String text;
	private String languageCode;

	public PromoteText(String text, String language, String languageCode)
	{
		this.text = text;
		this.languageCode = languageCode;
	}

	public String getText()
	{
		return text;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}
}
