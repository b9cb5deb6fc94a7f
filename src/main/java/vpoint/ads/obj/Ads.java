/*
 * Holds one advertisement read from the ad feed: media size and URL, the ad link, flags and the
 * promote texts in several languages. choose() picks the promote text that matches the device's
 * default locale.
 */
package vpoint.ads.obj;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class Ads
{
	private int mediaWidth;
	private int mediaHeight;

	private String idAd;
	private boolean isMedia;
	private String mediaUrl;
	private String adUrl;
	private boolean isActive;
	private ArrayList<PromoteText> promoteTexts;

	public int getMediaWidth()
	{
		return mediaWidth;
	}

	public void setMediaWidth(int mediaWidth)
	{
		this.mediaWidth = mediaWidth;
	}

	public int getMediaHeight()
	{
		return mediaHeight;
	}

	public void setMediaHeight(int mediaHeight)
	{
		this.mediaHeight = mediaHeight;
	}

	public String getIdAd()
	{
		return idAd;
	}

	public void setIdAd(String idAd)
	{
		this.idAd = idAd;
	}

	public boolean isMedia()
	{
		return isMedia;
	}

	public void setMedia(boolean isMedia)
	{
		this.isMedia = isMedia;
	}

	public String getMediaUrl()
	{
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl)
	{
		this.mediaUrl = mediaUrl;
	}

	public String getAdUrl()
	{
		return adUrl;
	}

	public void setAdUrl(String adUrl)
	{
		this.adUrl = adUrl;
	}

	public boolean isActive()
	{
		return isActive;
	}

	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	public ArrayList<PromoteText> getPromoteTexts()
	{
		return promoteTexts;
	}

	public void setPromoteTexts(ArrayList<PromoteText> promoteTexts)
	{
		this.promoteTexts = promoteTexts;
	}

	/**
	 * Returns the first text whose code matches the default locale, ignoring case. If none
	 * matches, it returns the last text coded en-US. Otherwise it returns the first text in the
	 * list. For example, with locale fr_FR and codes [de-DE, en-US, en-us], there is no fr-FR
	 * match, and en ends on the third entry.
	 */
	public PromoteText choose()
	{
		PromoteText re = null;
		// A null or empty list yields null, so callers must handle a missing text.
		if (promoteTexts == null || promoteTexts.size() == 0) return re;

		PromoteText en = null;
		// Locale.toString() joins parts with an underscore (e.g. "en_US"); the feed's codes are
		// hyphenated (e.g. "en-US"), so the underscore is swapped for a hyphen.
		String language = Locale.getDefault().toString().replace('_', '-');
		Iterator<PromoteText> iterator = promoteTexts.iterator();
		while (iterator.hasNext())
		{
			PromoteText promoteText = iterator.next();
			re = promoteText;
			if (promoteText.getLanguageCode().equalsIgnoreCase(language)) return promoteText;
			if (promoteText.getLanguageCode().equalsIgnoreCase("en-US")) en = promoteText;
		}

		// Reached only when nothing matched the locale, so the English text or the list head is
		// the fallback.
		return en != null ? en : promoteTexts.get(0);
	}
}
