/*
 * Builds a setup screen with two stacked panels: one for a game against the computer and one for
 * two players. Each panel holds name fields, a board-theme picker, stone-color buttons and a board
 * size, plus either an AI level row or time controls. A button group over the tab buttons shows
 * one panel at a time through showTab, which also copies the name and theme across and records the
 * visible tab in the Tab enum's isShow flags. The Play button reads the visible panel, saves the
 * names, and has a LoadResourceActor load the theme atlas before showing and initialising the
 * matching game screen.
 */
package vpoint.game.screens;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import vpoint.game.actors.ClickListener;
import vpoint.game.actors.Image;
import vpoint.game.actors.ListView;
import vpoint.game.actors.LoadResourceActor;
import vpoint.game.actors.Table;
import vpoint.game.actors.TextField;
import vpoint.game.actors.Toast;
import vpoint.game.ai.Board;
import vpoint.game.gopro.GameScreen;

public class OptionScreen extends AbstractScreen {

	/**
	 * Parallel to SETUP_ITEMS: the select box's chosen index picks the seconds here. For example
	 * "90s" is index 2, giving 90. The "None" entry maps to -1, which is passed on unchanged.
	 */
	int[] SETUP_TIMES = { 30, 60, 90, 120, -1 };
	Object[] SETUP_ITEMS = { "30s", "60s", "90s", "120s", "None" };
	/**
	 * Parallel to PLAYING_ITEMS, in seconds. For example "10 minutes" is index 1, giving 10 * 60 =
	 * 600.
	 */
	int[] PLAYING_TIMES = { 60, 10 * 60, 20 * 60, 30 * 60, 40 * 60, -1 };
	Object[] PLAYING_ITEMS = { "1 minute", "10 minutes", "20 minutes",
			"30 minutes", "40 minutes", "None" };
	/**
	 * Parallel to BOARD_ITEMS, and each value is one less than the labelled size. "7x7" gives 6
	 * and "19x19" gives 18.
	 */
	int[] BOARD_SIZES = { 6, 8, 12, 14, 16, 18 };
	Object[] BOARD_ITEMS = { "7x7", "9x9", "13x13", "15x15", "17x17", "19x19" };
	/**
	 * Constant names must match the names given to the level buttons, because clickPlay turns the
	 * checked button's name back into a level with valueOf. Depth rises from 3 for Beginner to 8
	 * for GrandMaster, and index equals the ordinal.
	 */
	public static enum AILevel {
		Beginner(0, 3, "Beginner"), Amateur(1, 4, "Amateur"), Professional(2,
				5, "Professional"), Expert(3, 6, "Expert"), Master(4, 7,
				"Master"), GrandMaster(5, 8, "Grand Master");

		private AILevel(int index, int depth, String name) {
			this.index = index;
			this.depth = depth;
			this.name = name;
		}

		public int getIndex() {
			return index;
		}

		public int getDepth() {
			return depth;
		}

		public String getName() {
			return name;
		}

		private int index;
		private int depth;
		private String name;
	}
	enum PlayMode {
		Setup, Playing,
	}
	/**
	 * The select actor is passed first, so it is drawn beneath the normal actor. It stays hidden
	 * until setSelected(true). In ThemePreview it is a larger nine-patch, so it shows as a frame
	 * around the thumbnail.
	 */
	class SelectableActor extends StackActor {
		private Actor select;

		public SelectableActor(Actor select, Actor normal) {
			super(select, normal);
			select.setVisible(false);
			this.select = select;
		}

		public void setSelected(boolean isSelected) {
			select.setVisible(isSelected);
		}
	}
	/**
	 * Sizes the group to the widest and tallest child and centres every child in it. Children are
	 * added in argument order, so later ones draw on top. For example, children 100 and 80 wide
	 * give a 100-wide group with the narrower child at x = 10.
	 */
	class StackActor extends Group {
		public StackActor(Actor... children) {
			float maxWidth = Float.MIN_VALUE;
			float maxHeight = Float.MIN_VALUE;
			for (Actor child : children) {
				if (child.getWidth() > maxWidth) {
					maxWidth = child.getWidth();
				}
				if (child.getHeight() > maxHeight) {
					maxHeight = child.getHeight();
				}
			}
			setSize(maxWidth, maxHeight);
			for (Actor child : children) {
				child.setPosition((maxWidth - child.getWidth()) / 2,
						(maxHeight - child.getHeight()) / 2);
				addActor(child);
			}
		}
	}
	private NinePatchDrawable dSelect;
	private TextureRegion texShadow;
	private TextureRegionDrawable dBgTheme;
	private Array<TextureAtlas.AtlasRegion> texBoards;
	private float smallBoardSize;
	private float themeSpace;
	private Array<Button.ButtonStyle> blackStyles;
	private Array<Button.ButtonStyle> whiteStyles;
	private Button radTwoBlack;
	private Button radOneWhite;
	private Button radOneBlack;
	private Button radTwoWhite;
	private Table[] tabs;
	private TextField txtPlayer1;

	private TextField txtPlayer2;

	ThemePreview tp2;
	SelectBox sbBoardSize1;

	CheckBox ckbSetup;
	SelectBox sbSetup;

	SelectBox sbPlaying;

	private TextField txtName;

	ThemePreview tp1;
	SelectBox sbBoardSize;
	ButtonGroup grAi;

	/**
	 * Builds the whole screen once; after that, show only refreshes the name fields.
	 */
	public OptionScreen() {
		stage.enableDrag = false;
		TextureAtlas themeoption = game.manager.get("data/graphics/option.atlas",
				TextureAtlas.class);
		TextureAtlas uiAtlas = game.manager.get("data/graphics/ui.atlas",
				TextureAtlas.class);
		// These assignments must come before the first ThemePreview is built, because its
		// constructor reads dBgTheme, texBoards, texShadow, dSelect, smallBoardSize and
		// themeSpace.
		dSelect = new NinePatchDrawable(uiAtlas.createPatch("ban_co_nho_pressed")); //$NON-NLS-1$
		texShadow = uiAtlas.findRegion("banco_bong"); //$NON-NLS-1$
		dBgTheme = new TextureRegionDrawable(uiAtlas.findRegion("bg_khungtheme")); //$NON-NLS-1$ 
		texBoards = themeoption.findRegions("banco_theme");

		smallBoardSize = getDimen("small_board_size"); //$NON-NLS-1$
		themeSpace = getDimen("theme_space"); //$NON-NLS-1$

		Array<TextureAtlas.AtlasRegion> texBlacks = themeoption
				.findRegions("btn_quan1_normal"); //$NON-NLS-1$
		Array<TextureAtlas.AtlasRegion> texWhites = themeoption
				.findRegions("btn_quan2_normal"); //$NON-NLS-1$
		Array<TextureAtlas.AtlasRegion> texBlackSelects = themeoption
				.findRegions("btn_quan1_pressed");
		Array<TextureAtlas.AtlasRegion> texWhiteSelects = themeoption
				.findRegions("btn_quan2_pressed");

		blackStyles = new Array<Button.ButtonStyle>();
		whiteStyles = new Array<Button.ButtonStyle>();
		
		// Index i is theme i. Each black and white normal region needs a pressed region at the
		// same index, which becomes the style's checked image; the down image is left null.
		for (int i = 0; i < texBlacks.size; i++) {
			blackStyles.add(new Button.ButtonStyle(new TextureRegionDrawable(
					texBlacks.get(i)), null, new TextureRegionDrawable(
					texBlackSelects.get(i))));

			whiteStyles.add(new Button.ButtonStyle(new TextureRegionDrawable(
					texWhites.get(i)), null, new TextureRegionDrawable(
					texWhiteSelects.get(i))));
		}

		// These buttons start with theme 0's look, and the panels' onSelectedItem overrides swap
		// their styles when the theme changes.
		radTwoBlack = new Button(blackStyles.get(0));
		radOneWhite = new Button(whiteStyles.get(0));
		radOneBlack = new Button(blackStyles.get(0));
		radTwoWhite = new Button(whiteStyles.get(0));

		Image imgBg = new Image(uiAtlas.findRegion("bg_moreapp")); //$NON-NLS-1$
		stage.addActor(imgBg);
		imgBg.setFillParent(true);

		Button btnBack = new Button(game.skin, "btn_back"); //$NON-NLS-1$
		stage.addActor(btnBack);
		btnBack.setName("btn_back"); //$NON-NLS-1$
		btnBack.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				onBackKeyPress();
			}
		});
		setPosition(btnBack);

		HorizontalGroup grTabs = new HorizontalGroup();
		Button btnOnePlayer = new Button(game.skin, "btn_one_player"); //$NON-NLS-1$
		Button btnTwoPlayer = new Button(game.skin, "btn_two_player"); //$NON-NLS-1$
		// Names come from the enum's toString, so Tab.valueOf in the group's canCheck can map a
		// checked button back to its tab.
		btnOnePlayer.setName(Tab.OnePlayer + ""); //$NON-NLS-1$
		btnTwoPlayer.setName(Tab.TwoPlayer + ""); //$NON-NLS-1$
		grTabs.addActor(btnOnePlayer);
		grTabs.addActor(btnTwoPlayer);
		// Marks the one-player tab as the initial choice before both buttons are put in one group.
		btnOnePlayer.setChecked(true);

		tabs = new Table[Tab.values().length];
		NinePatchDrawable dBg = new NinePatchDrawable(
				uiAtlas.createPatch("bg_bongvien_moreapp")); //$NON-NLS-1$

		float padLeft = getDimen("tab_pad_left"); //$NON-NLS-1$
		float padTop = getDimen("tab_pad_top"); //$NON-NLS-1$
		float pad2Top = getDimen("tab_2_pad_top"); //$NON-NLS-1$

		// All panels get the same size and position and overlap, and showTab decides which is
		// visible. With childrenOnly, touches go to a panel's controls but not to its background.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = (Table) new Table(game.skin).left().top();
			tabs[i].setName("tab");
			setSize(tabs[i]);
			setPosition(tabs[i]);
			tabs[i].setBackground(dBg);
			tabs[i].padLeft(padLeft);
			tabs[i].padTop(padTop);
			tabs[i].setTouchable(Touchable.childrenOnly);
			stage.addActor(tabs[i]);
		}

		// The group allows one tab button to be checked at a time. When a button is about to
		// become checked, the matching panel is shown.
		new ButtonGroup(btnOnePlayer, btnTwoPlayer) {
			@Override
			protected boolean canCheck(Button button, boolean newState) {
				// The base class is asked first, so a change the group refuses does not switch
				// panels.
				boolean result = super.canCheck(button, newState);
				if (result && newState) {
					String name = button.getName();
					showTab(Tab.valueOf(name));
				}
				return result;
			}
		};

		grTabs.setName("tabs"); //$NON-NLS-1$
		grTabs.layout();
		// layout runs first so the preferred width is known when the group is centred
		// horizontally.
		grTabs.setX((stage.getWidth() - grTabs.getPrefWidth()) / 2);
		grTabs.setY(getDimen("tabs_y")); //$NON-NLS-1$
		stage.addActor(grTabs);
		HorizontalGroup grButton = new HorizontalGroup();
		Button btnStatistic = new Button(game.skin, "btn_statistic");
		Button btnPlay = new Button(game.skin, "btn_play");
		btnPlay.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				clickPlay();
			}
		});
		btnStatistic.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Opens the statistics screen on the tab matching whichever panel is visible now.
				StatisticScreen ss = (StatisticScreen) game.show(GameScreen.STATISTIC);
				if (Tab.OnePlayer.isShow) {
					ss.select(StatisticScreen.Tab.OnePlayer);
				} else {
					ss.select(StatisticScreen.Tab.TwoPlayer);
				}
			}
		});
		grButton.addActor(btnStatistic);
		grButton.addActor(btnPlay);
		grButton.space(getDimen("gr_button_space"));
		grButton.setY(getDimen("gr_button_y"));
		grButton.setX((stage.getWidth() - grButton.getPrefWidth()) / 2);
		stage.addActor(grButton);

		float textFieldWidth = getDimen("text_field_width");
		// Rows here use three columns: a label plus a field spanning two. That is why the wider
		// rows below use colspan(3).
		Table table = tabs[Tab.TwoPlayer.index];
		table.row().spaceBottom(pad2Top);
		table.add("Player 1:").left();
		txtPlayer1 = new TextField("", game.skin);
		table.add(txtPlayer1).width(textFieldWidth).padLeft(padTop).left()
				.colspan(2);
		table.row().spaceBottom(pad2Top);
		table.add("Player 2:").left();
		txtPlayer2 = new TextField("", game.skin);
		table.add(txtPlayer2).width(textFieldWidth).padLeft(padTop).left()
				.colspan(2);

		table.row().spaceBottom(pad2Top / 2);
		table.add("Theme:").left();
		table.row().spaceBottom(pad2Top);
		// Picking a theme here restyles only this panel's color buttons.
		tp2 = new ThemePreview() {

			@Override
			protected void onSelectedItem(int selectedItem) {
				radTwoBlack.setStyle(blackStyles.get(selectedItem));
				radTwoWhite.setStyle(whiteStyles.get(selectedItem));
			}
		};
		table.add(tp2).colspan(3);

		table.row().spaceBottom(pad2Top);

		// Black is checked before grouping, so it is the initial color. The group then allows only
		// one of the two to be checked.
		radTwoBlack.setChecked(true);
		new ButtonGroup(radTwoBlack, radTwoWhite);

		Table tblColor = new Table(game.skin);
		tblColor.add("Color:").left();
		tblColor.add(radTwoBlack).left();
		tblColor.add(radTwoWhite).left().padRight(pad2Top * 3);
		tblColor.add("Board size:").expandX().padRight(pad2Top);
		sbBoardSize1 = new SelectBox(game.skin);
		sbBoardSize1.setItems(BOARD_ITEMS);
		tblColor.add(sbBoardSize1).width(150)
				.height(getDimen("select_box_height"));

		table.add(tblColor).fillX().colspan(3);

		table.row().spaceBottom(pad2Top);
		table.add("Time:").left();

		table.row().spaceBottom(pad2Top);
		Table tblTime = new Table();
		table.add(tblTime).colspan(3);

		tblTime.row().spaceBottom(pad2Top);
		ckbSetup = new CheckBox(" Setup time", game.skin); //$NON-NLS-1$
		ckbSetup.setChecked(true);
		tblTime.add(ckbSetup).left().padRight(pad2Top);

		float sbW = getDimen("select_box_width"); //$NON-NLS-1$
		float sbH = getDimen("select_box_height"); //$NON-NLS-1$
		sbSetup = new SelectBox<Object>(game.skin);
		sbSetup.setItems(SETUP_ITEMS);
		tblTime.add(sbSetup).width(sbW).height(sbH);

		tblTime.row();
		CheckBox ckbPlay = new CheckBox(" Playing time", game.skin);
		tblTime.add(ckbPlay).left().padRight(pad2Top);
		sbPlaying = new SelectBox<Object>(game.skin);
		sbPlaying.setItems(PLAYING_ITEMS);
		tblTime.add(sbPlaying).width(sbW).height(sbH);

		// Grouping the two check boxes makes them act as radio buttons, with setup time checked at
		// first. clickPlay reads only ckbSetup to pick the mode and which time table to use.
		new ButtonGroup(ckbPlay, ckbSetup);

		table = tabs[Tab.OnePlayer.index];
		table.row().spaceBottom(padTop);
		table.add("Name:").left();
		txtName = new TextField("", game.skin);
		table.add(txtName).width(textFieldWidth).left().colspan(2);

		table.row().spaceBottom(padTop);
		table.add("Theme:").left();
		table.row().spaceBottom(padTop);
		tp1 = new ThemePreview() {

			@Override
			protected void onSelectedItem(int selectedItem) {
				radOneBlack.setStyle(blackStyles.get(selectedItem));
				radOneWhite.setStyle(whiteStyles.get(selectedItem));
			}
		};
		table.add(tp1).colspan(3);

		table.row().spaceBottom(padTop);
		radOneBlack.setChecked(true);
		new ButtonGroup(radOneBlack, radOneWhite);

		Table tblColor1 = new Table(game.skin);
		tblColor1.add("Color:").left();
		tblColor1.add(radOneBlack).left();
		tblColor1.add(radOneWhite).left();
		tblColor1.add("Board size:").expandX();
		sbBoardSize = new SelectBox(game.skin);
		sbBoardSize.setItems(BOARD_ITEMS);
		tblColor1.add(sbBoardSize).width(150).height(sbH);

		table.add(tblColor1).fillX().colspan(3);

		table.row().spaceBottom(padTop);
		table.add("Level:").left();
		table.row().spaceBottom(padTop);
		Table tblLevels = new Table(game.skin);
		table.add(tblLevels).fillX().colspan(3);

		Array<TextureAtlas.AtlasRegion> texAi = uiAtlas
				.findRegions("ai_level"); //$NON-NLS-1$
		Array<TextureAtlas.AtlasRegion> texAiPress = uiAtlas
				.findRegions("ai_level_select"); //$NON-NLS-1$
		grAi = new ButtonGroup();
		// One button is made per "ai_level" region, named after the AILevel constant at the same
		// index. A pressed region is needed at each index, and AILevel has six constants, so more
		// regions than that would index past values().
		for (int i = 0; i < texAi.size; i++) {
			Button btn = new Button(new Button.ButtonStyle(
					new TextureRegionDrawable(texAi.get(i)), null,
					new TextureRegionDrawable(texAiPress.get(i))));
			btn.setName(AILevel.values()[i] + ""); //$NON-NLS-1$
			grAi.add(btn);
			tblLevels.add(btn).expandX();
		}

		// A second row of fixed-width labels sits under the buttons, one per level.
		tblLevels.row();
		String[] aiNames = { "Beginner", "Amateur", "Professional", "Expert",
				"Master", "Grand Master" }; //$NON-NLS-1$
		float w = getDimen("ai_level_width"); //$NON-NLS-1$
		for (int i = 0; i < aiNames.length; i++) {
			Label lbl = new Label(aiNames[i], game.skin, "small");
			lbl.setAlignment(Align.center);
			tblLevels.add(lbl).width(w);
		}
	}

	/**
	 * Refills the fields from the saved names each time the screen appears. The one-player name
	 * and player 1 get the same value, and clearing focus leaves no text field active.
	 */
	@Override
	public void show() {
		
		String p1 = game.getPlayer1();
		String p2 = game.getPlayer2();
		txtName.setText(p1);
		txtPlayer1.setText(p1);
		txtPlayer2.setText(p2);
		stage.setKeyboardFocus(null);
		super.show();
	}
	/**
	 * Shows only the chosen panel and records it in the enum's isShow flags, which clickPlay and
	 * the statistics listener read.
	 */
	private void showTab(Tab tab) {
		for (Tab t : Tab.values()) {
			if (t == tab) {
				tabs[t.index].setVisible(true);
				t.isShow = true;
			} else {
				t.isShow = false;
				tabs[t.index].setVisible(false);
			}
		}
		// txtName is assigned near the end of the constructor, so this skips the copy for any call
		// made earlier during construction. After that, the name and theme move from the panel
		// being left into the one being shown.
		if (txtName != null) {
			if (tab == Tab.OnePlayer) {
				txtName.setText(txtPlayer1.getText());
				tp1.setSelectedIndex(tp2.getSelectedIndex());
			} else {
				txtPlayer1.setText(txtName.getText());
				tp2.setSelectedIndex(tp1.getSelectedIndex());
			}
		}
	}

	@Override
	protected void onBackKeyPress() {
		game.show(GameScreen.HOME);
	}

	/**
	 * Starts a game from whichever panel isShow marks as visible.
	 */
	private void clickPlay() {
		
		if (Tab.OnePlayer.isShow) {

			final String playerName = txtName.getText();
			final int themeIndex = tp1.selectedIndex;
			// The color is black when the black button is checked, otherwise white.
			final Board.CellState color = radOneBlack.isChecked() ? Board.CellState.Black
					: Board.CellState.White;
			// Gets the level from the checked level button's name, set from AILevel in the
			// constructor.
			final AILevel aiLevel = AILevel.valueOf(grAi.getChecked()
					.getName());

			// An empty or whitespace-only name shows a toast and starts nothing. Otherwise player
			// 2's name is saved unchanged alongside it.
			if (playerName.trim().length() == 0) {
				Toast.show(stage, game.skin, "Please enter your name");
			} else {
				game.savePlayers(playerName, txtPlayer2.getText());
				// done runs once loading finishes. It uses the values captured above, but the
				// board size is read from the select box at that moment, not at the click.
				LoadResourceActor loadActor = new LoadResourceActor(game) {
					@Override
					protected void done() {
						OnePlayer scr = (OnePlayer) game
								.show(GameScreen.ONE_PLAYER);
						scr.initGame(themeIndex, playerName, color, aiLevel,
								BOARD_SIZES[sbBoardSize.getSelectedIndex()]);
					}
				};
				
				// The loader is put on the stage only when start returns true.
				if (loadActor.start(new LoadResourceActor.ResourceDescriptor(
						"data/graphics/theme.atlas", TextureAtlas.class))) {
					
					stage.addActor(loadActor);
				}
			}
		} else {
			final String player1 = txtPlayer1.getText();
			final String player2 = txtPlayer2.getText();
			final int themeIndex = tp2.selectedIndex;
			final Board.CellState color = radTwoBlack.isChecked() ? Board.CellState.Black
					: Board.CellState.White;
			// Setup mode takes its time from SETUP_TIMES, and playing mode from PLAYING_TIMES. For
			// example, "10 minutes" selected in playing mode gives 600.
			final PlayMode mode = ckbSetup.isChecked() ? PlayMode.Setup
					: PlayMode.Playing;

			int time;
			if (mode == PlayMode.Setup) {
				time = SETUP_TIMES[sbSetup.getSelectedIndex()];
			} else {
				time = PLAYING_TIMES[sbPlaying.getSelectedIndex()];
			}
			
			// Both names must contain a non-space character before anything is saved or loaded.
			if (player1.trim().length() == 0 || player2.trim().length() == 0) {
				Toast.show(stage, game.skin, "Please enter player's name");
			} else {
				game.savePlayers(player1, player2);
				LoadResourceActor loadActor = new LoadResourceActor(game) {

					@Override
					protected void done() {
						TwoPlayer scr = (TwoPlayer) game
								.show(GameScreen.TWO_PLAYER);
						scr.initGame(themeIndex, player1, player2, color, mode, time,
								BOARD_SIZES[sbBoardSize1.getSelectedIndex()]);
					}
				};
				// In this branch the loader is put on the stage before start is called, whatever
				// start returns.
				stage.addActor(loadActor);
				if (loadActor.start(new LoadResourceActor.ResourceDescriptor(
						"data/graphics/theme.atlas", TextureAtlas.class)))
					stage.addActor(loadActor);
			}
		}
	}

	/**
	 * Enum constants are single shared instances, so isShow is screen-wide state set by showTab.
	 * index selects the panel in the tabs array.
	 */
	enum Tab {
		OnePlayer(0), TwoPlayer(1);

		Tab(int index) {
			this.index = index;
		}

		public boolean isShow = false;
		public int index;
	}

	/**
	 * Shows the chosen board large over a shadow, beside a list of small board thumbnails. Picking
	 * an item updates the large image, the selection frame and selectedIndex, then calls the
	 * onSelectedItem hook that subclasses override.
	 */
	class ThemePreview extends Table {

		private int selectedIndex = 0;
		private Image imgThumbnail;
		ListView<Integer, SelectableActor> list;

		public ThemePreview() {
			setBackground(dBgTheme);
			// Starts on the first board region, matching the initial selectedIndex of 0.
			imgThumbnail = new Image(texBoards.first());
			StackActor sa = new StackActor(new Image(texShadow), imgThumbnail);
			add(sa).expand();
			list = new ListView<Integer, SelectableActor>() {
				@Override
				public SelectableActor getView(Integer object) {
					Image iSelect = new Image(dSelect);
					Image iNormal = new Image(texBoards.get(object));
					iNormal.setSize(smallBoardSize, smallBoardSize);
					// The frame is larger than the thumbnail by the nine-patch border widths, so
					// centred by StackActor it surrounds it. For example, a size of 80 with left
					// and right borders of 5 gives a width of 90.
					iSelect.setSize(smallBoardSize + dSelect.getLeftWidth()
							+ dSelect.getRightWidth(), smallBoardSize
							+ dSelect.getBottomHeight() + dSelect.getTopHeight());
					return new SelectableActor(iSelect, iNormal);
				}

				@Override
				protected void onItemSelected(Integer lastSelectedItem,
						SelectableActor lastSelectedView,
						Integer selectedItem, SelectableActor selectedView) {
					// The previous frame is hidden only when a different view is picked, so
					// picking the same item again keeps it framed.
					if (lastSelectedView != null
							&& lastSelectedView != selectedView) {
						lastSelectedView.setSelected(false);
					}
					imgThumbnail.setDrawable(new TextureRegionDrawable(
							texBoards.get(selectedItem)));
					selectedView.setSelected(true);
					selectedIndex = selectedItem;
					onSelectedItem(selectedItem);
				}
			};
			list.setSpace(themeSpace);
			for (int i = 0; i < texBoards.size; i++) {
				list.addItem(i);
			}
			list.setSelectedIndex(selectedIndex);
			// The list's height matches the stacked large preview.
			add(list).expand().height(sa.getHeight());
		}

		/**
		 * Preferred width and height come from the background's minimum size, so the panel is
		 * sized to its background image rather than its content.
		 */
		@Override
		public float getPrefWidth() {
			return getBackground().getMinWidth();
		}

		@Override
		public float getPrefHeight() {
			return getBackground().getMinHeight();
		}

		/**
		 * Used by showTab to carry the theme between panels. The list is moved first, then the
		 * stored index is set directly.
		 */
		public void setSelectedIndex(int index) {
			list.setSelectedIndex(index);
			selectedIndex = index;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		protected void onSelectedItem(int selectedItem) {
		}
	}
}
