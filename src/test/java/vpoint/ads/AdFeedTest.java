/*
 * Checks the ad feed Parser and the text choice of Ads. Parser.parse works on XML strings and
 * leaves its outcome in the static fields disabled and total, so each case also checks that state.
 * A feed whose Message is "disable" gives null, an "ok" feed gives one Ads per vAd, and unclosed
 * XML gives null with total reset. choose prefers the default locale's text, then en-US, then the
 * first entry, and gives null when there are none.
 */
package vpoint.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

import vpoint.ads.obj.Ads;
import vpoint.ads.obj.PromoteText;
import vpoint.ads.parser.Parser;

public class AdFeedTest {
	@Test
	public void malformedFeedGivesNoAdsAndClearsTheLastState() {
		// Although the feed yields no list, AllCount is still read, leaving total at 4.
		assertNull(Parser.parse("<vResult Message=\"disable\"><AllCount>4</AllCount></vResult>"));
		assertTrue(Parser.disabled);
		assertEquals(4, Parser.total);

		// A vAd without vProtexts is kept, and so is the rest of the feed
		ArrayList<Ads> ads = Parser.parse("<vResult Message=\"ok\"><AllCount>2</AllCount><vAds><vAd><idads>1</idads>"
				+ "<adURL>https://example.com/a</adURL></vAd><vAd><idads>2</idads><vProtexts><vProtext><text>Hi</text>"
				+ "<language>English</language><languagecode>en-US</languagecode></vProtext></vProtexts></vAd></vAds></vResult>");
		assertFalse(Parser.disabled);
		assertEquals(2, Parser.total);
		assertEquals(2, ads.size());
		// The first vAd has no vProtexts, so it has no text to choose.
		assertNull(ads.get(0).choose());
		assertEquals("Hi", ads.get(1).choose().getText());

		// Setting total to 3 first shows that the 0 afterwards comes from the failed parse and not
		// from a leftover value.
		Parser.total = 3;
		assertNull(Parser.parse("<vResult><AllCount>2</AllCount><vAds>"));
		assertEquals(0, Parser.total);
	}

	@Test
	public void chooseTakesTheLocaleThenEnUsThenTheFirst() {
		// The default locale is JVM-wide, so it is restored in finally for the tests that follow.
		Locale saved = Locale.getDefault();
		try {
			Ads ad = new Ads();
			ad.setPromoteTexts(new ArrayList<PromoteText>(Arrays.asList(new PromoteText("Bonjour", "French", "fr-FR"),
					new PromoteText("Hello", "English", "en-US"), new PromoteText("Hallo", "German", "de-DE"))));
			Locale.setDefault(Locale.GERMANY);
			assertEquals("Hallo", ad.choose().getText());
			Locale.setDefault(Locale.ITALY);
			// Italy has no it-IT entry here, so en-US is chosen even though French comes first.
			assertEquals("Hello", ad.choose().getText());

			ad.setPromoteTexts(new ArrayList<PromoteText>(Arrays.asList(new PromoteText("Ciao", "Italian", "it-IT"),
					new PromoteText("Bonjour", "French", "fr-FR"))));
			Locale.setDefault(Locale.JAPAN);
			// Japan matches nothing and there is no en-US entry, so the first text, Ciao, is
			// taken.
			assertEquals("Ciao", ad.choose().getText());

			ad.setPromoteTexts(new ArrayList<PromoteText>());
			assertNull(ad.choose());
		} finally {
			Locale.setDefault(saved);
		}
	}
}
