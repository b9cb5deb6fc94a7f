/*
 * Sets up a libGDX game: an asset manager with resolution-aware loaders, a sprite batch, sound and
 * screen managers, then the splash screen and launch bookkeeping. Every IAction call is forwarded
 * to an optional platform bridge given through setAction. Along the way it adds analytics events,
 * a launch counter and a rating flag, both kept in Preferences. initSkin needs the UI atlas and
 * three fonts already loaded into manager, and getDimen parses dimension XML files into a cache on
 * first use. The preference-backed methods rely on onCreate, called from create, having opened
 * pref.
 */
package vpoint.game.gopro;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver;
import com.badlogic.gdx.assets.loaders.resolvers.ResolutionFileResolver.Resolution;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.List.ListStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox.SelectBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField.TextFieldStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Window.WindowStyle;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.XmlReader.Element;

import java.util.HashMap;
import java.util.Map;

import vpoint.game.actors.DefaultKeyboard;
import vpoint.game.obj.GameRecord;
import vpoint.game.screens.AbstractScreen;

/**
 * Acts both as the Game and as an IAction facade: each IAction method checks the action field and
 * falls back to local bookkeeping or nothing when no bridge is set, so callers need no null check
 * of their own.
 */
public class GoPro extends Game implements IAction {
	/**
	 * Event names sent through logFlurry to the bridge; this class itself logs only Facebook,
	 * Twitter, Email, Feedback, ClickMoreApp and Lauch.
	 */
	public static final String EVENT_FACEBOOK = "Facebook";
	public static final String EVENT_TWITTER = "Twitter";
	public static final String EVENT_EMAIL = "Email";
	public static final String EVENT_FEEDBACK = "Feedback";
	public static final String EVENT_RATEAPP = "RateApp";
	public static final String EVENT_SHOWPOPUPADS = "ShowPopUpAds";
	public static final String EVENT_SHOWADSINTERSTITIALS = "ShowAdsInterstitials";
	public static final String EVENT_SHOWADSBANNER = "ShowAdsBanner";
	public static final String EVENT_CLICKPOPUPADS = "ClickPopUpAds";
	public static final String EVENT_CLICKADSINTERSTITIALS = "ClickAdsInterstitials";
	public static final String EVENT_CLICKADSBANNER = "ClickAdsBanner";
	public static final String EVENT_REQUESTPOPUPADS = "RequestPopUpAds";
	public static final String EVENT_REQUESTADINTERSTITIALS = "RequestAdInterstitials";
	public static final String EVENT_REQUESTADBANNER = "RequestAdBanner";
	public static final String EVENT_CLICKMOREAPP = "ClickMoreApp";
	public static final String EVENT_LAUCH = "Lauch";
	public static final String EVENT_POPRATING = "PopRating";
	public static final String EVENT_POPRATINGOK = "PopRatingOK";
	/**
	 * Key and value of the single entry in the map built by getDefaultFlurryParams.
	 */
	public static final String PARAM_STORE = "Store";
	public static final String PARAM_STORE_VALUE = "Google Play";
	public static final String EVENT_RECORDGAME = "RecordGame";
	/**
	 * fixResolution installs resolver-backed loaders for textures, atlases and fonts here, and
	 * initSkin reads its atlas and fonts from it.
	 */
	public AssetManager manager;
	public SpriteBatch batch;

	private ScreenManager screenManager;
	public Skin skin;
	public SoundManager sound;

	/**
	 * Cache for getDimen, from dimension file name to its name/value map; each file is filled
	 * once, on first lookup.
	 */
	ObjectMap<String, ObjectMap<String, Float>> dimensions;
	/**
	 * Portrait size of the chosen resolution; with a single descriptor in the table it is always
	 * 640 by 960.
	 */
	public float assumeWidth, assumeHeight;
	/**
	 * Maps asset paths into the chosen resolution folder; used by the loaders and directly by
	 * resolve and getDimen.
	 */
	ResolutionFileResolver resolver;

	/**
	 * Set by getInstance and cleared by exit; create does not assign it.
	 */
	private static GoPro instance = null;

	/**
	 * Stays null until getRecords fills it, from the bridge when present, otherwise with an empty
	 * list.
	 */
	private Array<GameRecord> gameRecords = null;

	private IAction action = null;

	/**
	 * Launch counter loaded and written back in onCreate; 1 means first launch, and the ad and
	 * rating rules key off it.
	 */
	private int count = 0;
	/**
	 * Time in milliseconds of the last ad showAdsIfLater saw shown; -1 makes the first interval
	 * check pass.
	 */
	private long lastTime = -1;
	private static final String KEY_COUNT = "playCount";
	private static final String KEY_SHOW_RATE = "showRate";
	/**
	 * Opened in onCreate; rate, savePlayers, getPlayer1, getPlayer2 and the rating check in
	 * wantToExit all use it.
	 */
	private Preferences pref;

	@Override
	public void create() {
		manager = new AssetManager();
		sound = new SoundManager();
		batch = new SpriteBatch();

		// Initialize ScreenManager
		screenManager = ScreenManager.getInstance();
		screenManager.initialize(this);

		fixResolution();

		// Finally, we need to show our splash screen
		show(GameScreen.SPLASH);
		onCreate();
	}

	/**
	 * Delegates to the screen manager and returns what its show returns.
	 */
	public AbstractScreen show(GameScreen screen) {
		return screenManager.show(screen);
	}

	/**
	 * Lets ResolutionFileResolver choose from a one-entry table, so texture, atlas and font paths
	 * are looked up under that entry's folder; it also starts a fresh dimensions cache.
	 */
	private void fixResolution() {
		dimensions = new ObjectMap<String, ObjectMap<String, Float>>();

		Resolution[] descriptors = new Resolution[] { new Resolution(640, 960,
				"640960") };

		Resolution resolution = ResolutionFileResolver.choose(descriptors);

		resolver = new ResolutionFileResolver(new InternalFileHandleResolver(),
				resolution);
		manager.setLoader(Texture.class, new TextureLoader(resolver));
		manager.setLoader(TextureAtlas.class, new TextureAtlasLoader(resolver));
		manager.setLoader(BitmapFont.class, new BitmapFontLoader(resolver));
		Debug.log("resolution: " + resolution.folder + ","
				+ Gdx.graphics.getWidth() + "," + Gdx.graphics.getHeight());
		assumeWidth = resolution.portraitWidth;
		assumeHeight = resolution.portraitHeight;
	}

	@Override
	public void render() {
		super.render();
	}

	/**
	 * Default font, kept in a field after initSkin fetches it, and used by most styles.
	 */
	private BitmapFont font;

	/**
	 * manager.get is used for the atlas and fonts, so they must already be loaded. Styles are
	 * keyed by name and type, so the several "default" entries below coexist, one per style class.
	 */
	public void initSkin() {
		skin = new Skin();

		TextureAtlas atlas = manager.get("data/graphics/ui.atlas", TextureAtlas.class);
		font = manager.get("data/fonts/arial.fnt", BitmapFont.class);
		BitmapFont fontSmall = manager.get("data/fonts/arial-small.fnt",
				BitmapFont.class);

		BitmapFont fontNormal = manager.get("data/fonts/arial-normal.fnt",
				BitmapFont.class);

		// Byte channels are scaled to the 0-1 range Color takes, e.g. 35f / 255 is about 0.137.
		Color darkColor = new Color(35f / 255, 53f / 255, 53f / 255, 1);
		Color greenColor = new Color(24f / 255, 229f / 255, 247f / 255, 1);

		LabelStyle labelStyleDefault = new LabelStyle(font, Color.WHITE);
		skin.add("default", labelStyleDefault);

		LabelStyle labelStyleGreen = new LabelStyle(font, greenColor);
		skin.add("green", labelStyleGreen);

		// The raw colour is also stored, so it can be fetched from the skin by name as a Color.
		skin.add("color-green", greenColor);

		LabelStyle labelStyleSmall = new LabelStyle(fontSmall, Color.WHITE);
		skin.add("small", labelStyleSmall);

		LabelStyle labelStyleBlack = new LabelStyle(font, Color.BLACK);
		skin.add("black", labelStyleBlack);

		LabelStyle labelStyleSmallBlack = new LabelStyle(fontSmall, darkColor);
		skin.add("small-black", labelStyleSmallBlack);

		LabelStyle labelStyleRed = new LabelStyle(font, Color.RED);
		skin.add("red", labelStyleRed);

		// Both toast styles draw their text over the bgr_set_time nine-patch.
		LabelStyle toastStyle = new LabelStyle(fontSmall, Color.BLACK);
		toastStyle.background = new NinePatchDrawable(
				atlas.createPatch("bgr_set_time"));
		skin.add("toast", toastStyle);

		LabelStyle toastStyleNor = new LabelStyle(fontNormal, Color.BLACK);
		toastStyleNor.background = new NinePatchDrawable(
				atlas.createPatch("bgr_set_time"));
		skin.add("toastnormal", toastStyleNor);

		LabelStyle labelNormalStyle = new LabelStyle(fontNormal, Color.WHITE);
		skin.add("normal", labelNormalStyle);

		LabelStyle labelNormalYellowStyle = new LabelStyle(fontNormal,
				Color.YELLOW);
		skin.add("normal-yellow", labelNormalYellowStyle);

		/** BUTTON STYLE **/
		ButtonStyle btnBackStyle = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_back_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_back_pressed")),
				null);
		// ButtonStyle takes up, down and checked drawables in that order; these buttons give up
		// and pressed images and leave checked null.
		skin.add("btn_back", btnBackStyle);

		ButtonStyle btnPrevious = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_previous_normal")),
				new TextureRegionDrawable(
						atlas.findRegion("btn_previous_pressed")), null);
		skin.add("btn_previous", btnPrevious);

		ButtonStyle btnNext = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_next_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_next_pressed")),
				null);
		skin.add("btn_next", btnNext);

		ButtonStyle btnTop = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_top_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_top_pressed")),
				null);
		skin.add("btn_top", btnTop);

		ButtonStyle btnBottom = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_bottom_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_bottom_pressed")),
				null);
		skin.add("btn_bottom", btnBottom);

		ButtonStyle btnCancelStyle = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_cancel_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_cancel_press")),
				null);
		skin.add("btn_cancel", btnCancelStyle);

		ButtonStyle btnNoStyle = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_no_normal")), new TextureRegionDrawable(
				atlas.findRegion("btn_no_pressed")), null);
		skin.add("btn_no", btnNoStyle);

		ButtonStyle btnQuitStyle = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_quit_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_quit_press")),
				null);
		skin.add("btn_quit", btnQuitStyle);

		ButtonStyle btnQuitSaveStyle = new ButtonStyle(
				new TextureRegionDrawable(
						atlas.findRegion("btn_quit_save_normal")),
				new TextureRegionDrawable(
						atlas.findRegion("btn_quit_save_pressed")), null);
		skin.add("btn_quit_save", btnQuitSaveStyle);

		ButtonStyle btnRestartStyle = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_restart_normal")),
				new TextureRegionDrawable(
						atlas.findRegion("btn_restart_pressed")), null);
		skin.add("btn_restart", btnRestartStyle);

		ButtonStyle btnReviewStyle = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_review_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_review_press")),
				null);
		skin.add("btn_review", btnReviewStyle);

		ButtonStyle btnYesStyle = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_yes_normal")), new TextureRegionDrawable(
				atlas.findRegion("btn_yes_pressed")), null);
		skin.add("btn_yes", btnYesStyle);

		ButtonStyle btnCloseStyle = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_close_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_close_pressed")),
				null);
		skin.add("btn_close", btnCloseStyle);

		ButtonStyle btnOnePlayer = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("tab1_1play_normal")), null,
				new TextureRegionDrawable(atlas.findRegion("tab1_1play_pressed")));
		// The player tabs pass null for down and the pressed image as checked, so the second image
		// shows while the tab is toggled on rather than only while it is held.
		skin.add("btn_one_player", btnOnePlayer);

		ButtonStyle btnTwoPlayer = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("tab2_2play_normal")), null,
				new TextureRegionDrawable(atlas.findRegion("tab1_2play_pressed")));
		skin.add("btn_two_player", btnTwoPlayer);

		ButtonStyle btnStatistic = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_statis_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_statis_pressed")),
				null);
		skin.add("btn_statistic", btnStatistic);

		ButtonStyle btnPlay = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_play_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_play_pressed")),
				null);
		skin.add("btn_play", btnPlay);

		ButtonStyle btnPlayNow = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_playnow_normal")),
				new TextureRegionDrawable(
						atlas.findRegion("btn_playnow_pressed")), null);
		skin.add("btn_play_now", btnPlayNow);

		ButtonStyle btnSetting = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_setting_normal")),
				new TextureRegionDrawable(
						atlas.findRegion("btn_setting_pressed")), null);
		skin.add("btn_setting", btnSetting);

		ButtonStyle btnInfo = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_information_normal")),
				new TextureRegionDrawable(
						atlas.findRegion("btn_information_pressed")), null);
		skin.add("btn_info", btnInfo);

		ButtonStyle btnMoreApp = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_moreapp_normal")),
				new TextureRegionDrawable(
						atlas.findRegion("btn_moreapp_pressed")), null);
		skin.add("btn_more_app", btnMoreApp);

		ButtonStyle btnHelp = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_rules_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_rules_pressed")),
				null);
		skin.add("btn_help", btnHelp);

		ButtonStyle btnHome = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_home_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_home_pressed")),
				null);
		skin.add("btn_home", btnHome);

		ButtonStyle btnDetail = new ButtonStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_detail_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_detail_press")),
				null);
		skin.add("btn_detail", btnDetail);

		/** TEXTFIELD STYLE **/
		TextFieldStyle tfs = new TextFieldStyle(font, darkColor,
				new NinePatchDrawable(atlas.createPatch("textfield_cursor")),
				new TextureRegionDrawable(atlas.findRegion("textfield_selection")),
				new NinePatchDrawable(atlas.createPatch("textbox_chung")));

		skin.add("default", tfs);

		/** CHECKBOX STYLE **/
		CheckBoxStyle cbs = new CheckBoxStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_radio_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_radio_pressed")),
				font, Color.WHITE);
		// CheckBoxStyle takes the off image first and the on image second, so the pressed radio
		// image marks the checked state.
		skin.add("default", cbs);

		// Selected and unselected text both use darkColor, so only the selection drawable marks
		// the chosen row.
		ListStyle ls = new ListStyle(font, darkColor, darkColor,
				new TextureRegionDrawable(atlas.findRegion("textfield_selection")));

		// Supplies a nine-patch background and two scroll track images, with both knobs null.
		ScrollPaneStyle sps = new ScrollPaneStyle(new NinePatchDrawable(
				atlas.createPatch("bgr_set_time")), new TextureRegionDrawable(
				atlas.findRegion("line_doc_history")), null,
				new TextureRegionDrawable(atlas.findRegion("line_ngang_history")),
				null);

		// The select box reuses the list and scroll pane styles for its drop-down, so both must be
		// built before it.
		SelectBoxStyle sbs = new SelectBoxStyle(font, darkColor,
				new NinePatchDrawable(atlas.createPatch("btn_set_time_normal")),
				sps, ls);

		// The list and scroll pane styles are also registered as defaults in their own right.
		skin.add("default", ls);
		skin.add("default", sps);
		skin.add("default", sbs);

		WindowStyle ws = new WindowStyle(font, darkColor, new NinePatchDrawable(
				atlas.createPatch("bg_alert_setting1")));
		// stageBackground is drawn over the stage behind the window.
		ws.stageBackground = new TextureRegionDrawable(
				atlas.findRegion("man_mo"));

		NinePatch wbh = atlas.createPatch("bg_alert_setting2");
		// Stored as a plain NinePatch rather than a drawable, so it must be fetched with the
		// NinePatch type.
		skin.add("white_bg", wbh);

		skin.add("default", ws);

		CheckBoxStyle cbs2 = new CheckBoxStyle(new TextureRegionDrawable(
				atlas.findRegion("btn_radio_normal")),
				new TextureRegionDrawable(atlas.findRegion("btn_radio_pressed")),
				font, darkColor);
		// Same radio images as the default check box, with dark label text.
		skin.add("big-black", cbs2);

		// Text button with nine-patch up and down images, no checked image, and the default font.
		TextButtonStyle tbs = new TextButtonStyle(new NinePatchDrawable(
				atlas.createPatch("btn_default_normal")),
				new NinePatchDrawable(atlas.createPatch("btn_default_pressed")),
				null, font);

		skin.add("default", tbs);

		skin.add("keyboard-background", new NinePatchDrawable(
				atlas.createPatch("window")));

		// Only the font is set; no background or image drawables are given.
		ImageTextButtonStyle imgButton = new ImageTextButtonStyle();
		imgButton.font = fontSmall;

		skin.add("default", imgButton);
	}

	@Override
	public void dispose() {
		super.dispose();
		manager.dispose();
		screenManager.dispose();
		DefaultKeyboard.instance = null;
	}

	/**
	 * Releases resources, drops the shared instance so a later getInstance builds a new one, tells
	 * the bridge through onExit, then asks the app to quit.
	 */
	public void exit() {
		dispose();
		instance = null;
		onExit();
		Gdx.app.exit();
	}

	/**
	 * ResolutionFileResolver returns the file from the resolution folder when it exists there and
	 * otherwise the plain path.
	 */
	public FileHandle resolve(String fileName) {
		return resolver.resolve(fileName);
	}

	/**
	 * Each dimen element supplies a name and a value, e.g. a dimen named pad with value 12 makes
	 * getDimen(file, "pad") return 12, and a repeated name keeps its last value. A missing file, a
	 * parse failure or an unknown name each throws RuntimeException, and the parse failure's cause
	 * is not attached.
	 */
	public float getDimen(String fileName, String name) {
		if (!dimensions.containsKey(fileName)) {
			FileHandle f = resolve("data/dimensions/" + fileName + ".xml");

			if (!f.exists())
				throw new RuntimeException(
						"Coudn't find dimmension file definition: " + fileName
								+ ".xml");

			try {
				XmlReader reader = new XmlReader();

				Array<Element> dimens = reader.parse(f).getChildrenByName(
						"dimen");
				ObjectMap<String, Float> dims = new ObjectMap<String, Float>();
				for (Element dimen : dimens) {
					String dname = dimen.get("name");
					float dvalue = dimen.getFloat("value");
					dims.put(dname, dvalue);
				}

				// The entry is cached only after the whole file parses, so a file that failed is
				// parsed again on the next call.
				dimensions.put(fileName, dims);
			} catch (Exception e) {
				throw new RuntimeException(
						"Coudn't parse dimmension file definition: " + fileName
								+ ".xml");
			}
		}

		ObjectMap<String, Float> values = dimensions.get(fileName);
		if (!values.containsKey(name))
			throw new RuntimeException("Coudn't find the dimen: " + name
					+ " in " + fileName + ".xml");

		return values.get(name);
	}

	/**
	 * Creates the shared instance on first call and returns that same one until exit clears it.
	 */
	public static GoPro getInstance() {
		if (instance == null)
			instance = new GoPro();
		return instance;
	}

	@Override
	public void saveRecord(GameRecord record) {
		getRecords();
		gameRecords.add(record);

		if (action != null)
			action.saveRecord(record);
	}

	@Override
	public Array<GameRecord> getRecords() {
		if (gameRecords == null && action != null)
			gameRecords = action.getRecords();
		if (gameRecords == null)
			gameRecords = new Array<GameRecord>();
		return gameRecords;
	}

	public void setAction(IAction action) {
		this.action = action;
	}

	@Override
	public void onCreate() {
		pref = Gdx.app.getPreferences("data");
		count = pref.getInteger(KEY_COUNT, 0);
		count++;
		pref.putInteger(KEY_COUNT, count);
		pref.flush();

		logFlurry(EVENT_LAUCH);

		if (action != null)
			action.onCreate();
	}

	/**
	 * Defaults popupAds to true.
	 */
	public boolean showAds(Runnable dismiss) {
		return showAds(true, dismiss);
	}

	@Override
	public boolean showAds(boolean popupAds, Runnable dismiss) {
		// Ads are shown only from the second launch on, because count is the stored launch
		// counter; on the first launch, or with no platform bridge, the dismiss callback runs at
		// once so callers still continue.
		if (count >= 2 && action != null) {
			return action.showAds(popupAds, dismiss);
		} else {
			if (dismiss != null)
				dismiss.run();
		}
		return false;
	}

	/**
	 * Passes no callback, so nothing runs when the ad closes or is skipped.
	 */
	public void showAds() {
		showAds(null);
	}

	/**
	 * At most one ad per duration milliseconds: with 60000 and an ad at t=100000, a call at
	 * t=130000 returns early and one at t=170000 tries again. lastTime moves only when an ad is
	 * reported shown, so a refused ad does not restart the wait.
	 */
	public void showAdsIfLater(long duration) {
		if (count >= 2) {
			if (TimeUtils.millis() - lastTime < duration)
				return;
			if (action != null) {
				if (showAds(null)) {
					lastTime = TimeUtils.millis();
				}
			}
		}
	}

	/**
	 * The rating branch only asks the bridge to show its prompt and does not exit here; the other
	 * branch exits through the ad callback.
	 */
	public void wantToExit(AbstractScreen homeScreen) {
		boolean showRate = false;
		// The rating prompt is offered on launches 2, 5, 8 and so on (count % 3 == 2), only by a
		// platform bridge, and only until rate() has stored showRate as false.
		if (count % 3 == 2 && action != null) {
			showRate = pref.getBoolean(KEY_SHOW_RATE, true);
		}
		if (showRate) {
			showRate();
		} else {
			// Without the rating prompt, exit runs from the ad's dismiss callback; if no ad is
			// shown because count is below 2 or there is no bridge, the callback runs and exits at
			// once.
			showAds(false, new Runnable() {
				@Override
				public void run() {
					exit();
				}
			});
		}
	}

	/**
	 * A new map is built on each call, so a caller may add entries without affecting other events.
	 */
	public Map<String, String> getDefaultFlurryParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put(PARAM_STORE, PARAM_STORE_VALUE);
		return params;
	}

	public void logFlurry(String event) {
		logFlurry(event, getDefaultFlurryParams());
	}

	@Override
	public void logFlurry(String event, Map<String, String> params) {
		if (action != null)
			action.logFlurry(event, params);
	}

	@Override
	public void face() {
		logFlurry(EVENT_FACEBOOK);
		if (action != null)
			action.face();
	}

	@Override
	public void sms() {
		if (action != null)
			action.sms();
	}

	@Override
	public void feed() {
		logFlurry(EVENT_FEEDBACK);
		if (action != null)
			action.feed();
	}

	@Override
	public void twit() {
		logFlurry(EVENT_TWITTER);
		if (action != null)
			action.twit();
	}

	@Override
	public void email() {
		logFlurry(EVENT_EMAIL);
		if (action != null)
			action.email();
	}

	@Override
	public void rate() {
		pref.putBoolean(KEY_SHOW_RATE, false);
		pref.flush();

		if (action != null)
			action.rate();
	}

	@Override
	public void onExit() {
		if (action != null)
			action.onExit();
	}

	/**
	 * Only logs the click; nothing is forwarded to the bridge.
	 */
	public void moreApp() {
		logFlurry(EVENT_CLICKMOREAPP);
	}

	@Override
	public void showRate() {
		if (action != null)
			action.showRate();
	}

	@Override
	public void showAdmob(boolean visible) {
		if (action != null)
			action.showAdmob(visible);
	}

	@Override
	public void changeAdmobPosition(boolean top) {
		if (action != null)
			action.changeAdmobPosition(top);
	}

	/**
	 * Flushed at once so the names survive a restart; getPlayer1 and getPlayer2 return an empty
	 * string until a save.
	 */
	public void savePlayers(String player1, String player2) {
		pref.putString("player1", player1);
		pref.putString("player2", player2);
		pref.flush();
	}

	public String getPlayer1() {
		return pref.getString("player1", "");
	}

	public String getPlayer2() {
		return pref.getString("player2", "");
	}
}
