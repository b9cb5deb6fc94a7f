/*
 * Turns an XML string into a list of Ads using libGDX's XmlReader. Each vAd element under vAds
 * becomes one Ads, with its optional children copied across. The static fields total and disabled
 * are set as side effects of each parse call, so callers read them right after parse. The method
 * returns null when the root's Message attribute is "disable" or when any exception occurs.
 */
package vpoint.ads.parser;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.ArrayList;

import vpoint.ads.obj.Ads;
import vpoint.ads.obj.PromoteText;

public class Parser
{
	public static int total;
	public static boolean disabled;

	public static ArrayList<Ads> parse(String xmlString)
	{
		try
		{
			// Reset on every call, so a disabled flag from an earlier response does not carry
			// over.
			disabled = false;
			XmlReader xml = new XmlReader();
			XmlReader.Element root = xml.parse(xmlString);

			// Read before the Message check, so a disabled response still sets total.
			total = root.getInt("AllCount");

			if ("disable".equalsIgnoreCase(root.getAttribute("Message")))
			{
				disabled = true;
				return null;
			}
			else
			{
				XmlReader.Element vAds = root.getChildByName("vAds");
				Array<XmlReader.Element> avAd = vAds.getChildrenByName("vAd");

				ArrayList<Ads> arr = new ArrayList<Ads>();
				for(XmlReader.Element vAd : avAd)
				{
					Ads ad = new Ads();

					ad.setIdAd(vAd.get("idads"));

					XmlReader.Element e = vAd.getChildByName("mediaURL");
					if (e != null) ad.setMediaUrl(e.getText());

					e = vAd.getChildByName("adURL");
					if (e != null) ad.setAdUrl(e.getText());

					// Boolean.parseBoolean gives true only for "true", ignoring case, and false
					// for anything else. A missing bMedia element leaves isMedia at its default of
					// false.
					e = vAd.getChildByName("bMedia");
					if (e != null)
					{
						if(e.getText() != null)
						{
							try{ad.setMedia(Boolean.parseBoolean(e.getText().toLowerCase()));}
							catch (Exception exce) {ad.setMedia(false);}
						}
						else
						{
							ad.setMedia(false);
						}
					}

					e = vAd.getChildByName("vProtexts");
					// A vAd without vProtexts is kept with no promote texts.
					Array<XmlReader.Element> protexts = e == null ? null : e.getChildrenByName("vProtext");
					if (protexts != null && protexts.size > 0)
					{
						ArrayList<PromoteText> promoteTexts = new ArrayList<PromoteText>();
						for(XmlReader.Element p : protexts)
						{
							// Each vProtext needs text, language and languagecode children.
							// Without them the exception reaches the outer catch, and the whole
							// parse returns null.
							PromoteText text =
								new PromoteText(
									p.getChildByName("text").getText(),
									p.getChildByName("language").getText(),
									p.getChildByName("languagecode").getText());

							promoteTexts.add(text);
						}
						ad.setPromoteTexts(promoteTexts);
					}

					arr.add(ad);
				}

				return arr;
			}

		}
		catch (Exception e)
		{
			// On failure total becomes 0 and disabled stays false.
			total = 0;
			e.printStackTrace();
		}

		return null;
	}
}
