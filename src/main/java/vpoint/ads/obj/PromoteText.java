package vpoint.ads.obj;

public class PromoteText
{
	private String text;
	private String language;
	private String languageCode;

	public PromoteText(String text, String language, String languageCode)
	{
		this.text = text;
		this.language = language;
		this.languageCode = languageCode;
	}

	public String getText()
	{
		return text;
	}

	public String getLanguage()
	{
		return language;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}
}
