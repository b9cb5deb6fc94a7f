/*
 * Builds a statistics screen with two tabs, one for games against an AI and one for two-player
 * games, each holding a summary table above a history list of GameRecords. The constructor lays
 * out the fixed widgets and defines how each history row is built. show() rereads
 * game.getRecords() every time the screen appears and splits the records by opponent. It then
 * refills both lists, recounts the per-row totals into iStatisticOne and iStatisticTwo, and
 * rebuilds both summary tables from those counts. Tab switching goes through grTab's canCheck
 * hook, and each row's detail button loads the theme atlas before opening the review screen.
 */
package vpoint.game.screens;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.text.SimpleDateFormat;
import java.util.Date;

import vpoint.game.actors.ClickListener;
import vpoint.game.actors.Image;
import vpoint.game.actors.LoadResourceActor;
import vpoint.game.actors.Table;
import vpoint.game.actors.TableView;
import vpoint.game.actors.Toast;
import vpoint.game.gopro.GameScreen;
import vpoint.game.obj.GameRecord;

public class StatisticScreen extends AbstractScreen {
	class Entry {
		public String level;
		public String win;
		public String lose;
		public String draw;
		public String best;
		public int iWin;
		public int iLose;
		public int iDraw;
	}
	
	/**
	 * index addresses both the tabs array and grTab's button list, and the constant's name doubles
	 * as its button's name so canCheck can map a button back with valueOf.
	 */
	enum Tab {
		OnePlayer(0),
		TwoPlayer(1);
		public int index;
		Tab(int index) {
			this.index = index;
		}
	}
	
	private LoadResourceActor loadResourceActor;
	private Array<GameRecord> oneRecords = new Array<GameRecord>();
	private Array<GameRecord> twoRecords = new Array<GameRecord>();
	/**
	 * Pattern month-day-year, used by format(Date) for the time column of both history lists.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
	private int[][] iStatisticOne;
	private int[][] iStatisticTwo;
	private Drawable cellBg;
	private Drawable dThumb;
	private Array<TextureAtlas.AtlasRegion> aiThumbs;
	private float aiThumbSize;
	private float oneNameWidth;
	private float oneTimeWidth;
	private float onePlayTimeWidth;
	private float oneResultWidth;
	private float twoNameWidth;
	private float twoTimeWidth;
	private float twoPlayTimeWidth;
	private float twoResultWidth;
	private float twoThumbSize;
	private float headerHeight;
	private float levelWidth;
	private float winWidth;
	private float loseWidth;
	private float drawWidth;
	private Table[] tabs;
	ButtonGroup grTab;
	Table tblSummary1 ;
	private TableView<GameRecord, Table> tblOne;
	Table tblSummary2 ;
	private TableView<GameRecord, Table> tblTwo;
	
	public StatisticScreen() {
		//iStatisticOne[ai level][win, draw, lose, best n1, best n2]
		stage.enableDrag = false;
		iStatisticOne = new int[OptionScreen.AILevel.values().length][5];
		//iStatisticTwo[player index][win, draw, lose, best own, best opponent]
		iStatisticTwo = new int[2][5];
		
		TextureAtlas uiAtlas = game.manager.get("data/graphics/ui.atlas", TextureAtlas.class);
		
		cellBg = new NinePatchDrawable(uiAtlas.createPatch("bg_body_listhistory"));
		
		dThumb = new TextureRegionDrawable(uiAtlas.findRegion("avatar_default"));
		
		// Thumbnails are looked up by a record's getOpponent() value, so this region list needs an
		// entry for every opponent value a one-player record can carry.
		aiThumbs = uiAtlas.findRegions("ai_level");
		aiThumbSize = getDimen("ai_thumb_size");
		
	
		
		oneNameWidth = getDimen("one_name_width");
		oneTimeWidth = getDimen("one_time_width");
		onePlayTimeWidth = getDimen("one_play_time_width");
		oneResultWidth = getDimen("one_result_width");
		twoNameWidth = getDimen("two_name_width");
		twoTimeWidth = getDimen("two_time_width");
		twoPlayTimeWidth = getDimen("two_play_time_width");
		twoResultWidth = getDimen("two_result_width");
		twoThumbSize = getDimen("two_avatar_size");
		headerHeight = getDimen("header_height");
		levelWidth = getDimen("level_width");
		winWidth = getDimen("win_width");
		loseWidth = getDimen("lose_width");
		drawWidth = getDimen("draw_width");
		
		//bg
		Image imgBg = new Image(uiAtlas.findRegion("bg_moreapp"));
		stage.addActor(imgBg);
		imgBg.setFillParent(true);
		
		
		//title
		
		Button btnBack = new Button(game.skin, "btn_back");
		stage.addActor(btnBack);
		btnBack.setName("btn_back");
		btnBack.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				onBackKeyPress();
			}
		});
		setPosition(btnBack);
		
		Label lbl = new Label("Statistics", game.skin);
		lbl.setName("title");
		setPosition(lbl);
		stage.addActor(lbl);
		
		
		Image horLine = new Image(uiAtlas.findRegion("line_titlel"));
		horLine.setWidth(stage.getWidth());
		stage.addActor(horLine);
		horLine.setY(getDimen("hor_line_title_y"));
		
		
		//tabs
		
		HorizontalGroup grTabs = new HorizontalGroup();
		Button btnOnePlayer = new Button(game.skin, "btn_one_player");
		Button btnTwoPlayer = new Button(game.skin, "btn_two_player");
		
		
		btnOnePlayer.setName(Tab.OnePlayer + "");
		btnTwoPlayer.setName(Tab.TwoPlayer + "");
		
		
		grTabs.addActor(btnOnePlayer);
		grTabs.addActor(btnTwoPlayer);
		// The one-player tab starts selected; once grTab holds the buttons, checking goes through
		// its canCheck and so also switches tab visibility.
		btnOnePlayer.setChecked(true);
		
		
		// The tab tables are created before grTab because its canCheck calls showTab, which
		// indexes this array.
		tabs = new Table[Tab.values().length];
		final float padHistory = getDimen("history_pad");
		for(int i = 0; i < tabs.length; i++) {
			tabs[i] = (Table) new Table(game.skin).left().top();
			tabs[i].setName("tab");
			setSize(tabs[i]);
			setPosition(tabs[i]);
			// childrenOnly lets touches fall through empty areas of a tab table while its rows and
			// buttons stay clickable.
			tabs[i].setTouchable(Touchable.childrenOnly);
			stage.addActor(tabs[i]);
		}
		
		grTab = new ButtonGroup(btnOnePlayer, btnTwoPlayer) {
			@Override
			protected boolean canCheck(Button button, boolean newState) {
				boolean result = super.canCheck(button, newState);
				
				// Only a button that is becoming checked, with the group's approval, switches the
				// tab; the matching uncheck of the other button is ignored. The name-to-Tab lookup
				// depends on the setName calls above.
				if(result && newState){
					String name = button.getName();
					showTab(Tab.valueOf(name));
				}
				return result;
			}
		};
		grTabs.setName("tabs");
		grTabs.layout();
		// layout() first, so getPrefWidth reflects both buttons and the group can be centred
		// horizontally.
		grTabs.setX((stage.getWidth() - grTabs.getPrefWidth()) / 2);
		
		grTabs.setY(getDimen("tabs_y"));
		stage.addActor(grTabs);
		
		Drawable dHor;
		{
			Table table = tabs[Tab.OnePlayer.index];
			tblSummary1  = (Table) new Table(game.skin).top();
			tblSummary1.setBackground(new TextureRegionDrawable(uiAtlas.findRegion("bg_table_tab1")));
			
			
			// The summary cell is pinned to the background image's minimum height so the rebuilt
			// rows in show() fit that image.
			table.add(tblSummary1).height(tblSummary1.getBackground().getMinHeight());
			table.row();
			table.add("History").left().pad(padHistory);
			
		
			dHor = new TextureRegionDrawable(uiAtlas.findRegion("line_table_ngang"));
			
			tblOne = new TableView<GameRecord, Table>(1, dHor, null) {
				@Override
				public Table getView(final GameRecord object) {
					Table tbl = new Table(game.skin);
					// Records in oneRecords have an opponent other than -1, and that value is the
					// thumbnail index.
					Image thumb = new Image(aiThumbs.get(object.getOpponent()));
					tbl.add(thumb).size(aiThumbSize);
					Label lbl = tbl.add(object.getPlayer1Name()).width(oneNameWidth).getActor();
					lbl.setEllipsis(true);
					
					lbl = tbl.add(format(object.getTime()), "normal").width(oneTimeWidth).getActor();
					lbl.setAlignment(Align.center);
					
					lbl = tbl.add(format(object.getPlayTime()), "normal").width(onePlayTimeWidth).getActor();
					lbl.setAlignment(Align.center);
					
					
					lbl = tbl.add(object.getResultString(), "normal-yellow").width(oneResultWidth).getActor();
					lbl.setAlignment(Align.center);
					
					//detail
					Button btnDetail = new Button(game.skin, "btn_detail");
					btnDetail.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							super.clicked(event, x, y);
							review(object);
						}
					});
					tbl.add(btnDetail).expandX().center();
					return tbl;
				}
			};
			tblOne.setBackground(cellBg);
			table.row();
			table.add(tblOne).expand().fill();
			
		}
		
		
		{
			Table table = tabs[Tab.TwoPlayer.index];
			tblSummary2 = new Table(game.skin);
			tblSummary2.setBackground(new TextureRegionDrawable(uiAtlas.findRegion("bg_table_tab2")));
			
			
			table.add(tblSummary2).height(tblSummary2.getBackground().getMinHeight());
			table.row();
			table.add("History").left().pad(padHistory);
		
			final float pad = getDimen("two_pad");
			
			tblTwo = new TableView<GameRecord, Table>(1, dHor, null) {
				@Override
				public Table getView(final GameRecord object) {
					// Builds one two-player row: two stacked avatar/name lines, date, play time, a
					// result block with the score, and a detail button.
					final Table tbl = (Table) new Table(game.skin).padBottom(pad).padTop(pad);
					Table tblPlayer = (Table) new Table(game.skin).left();
					Image img1 = new Image(dThumb);
					Image img2 = new Image(dThumb);
					// The second avatar is tinted green to pair with the green name label of
					// player 2.
					img2.setColor(game.skin.getColor("color-green"));
					tblPlayer.add(img1).size(twoThumbSize);
					Label lbl = tblPlayer.add(object.getPlayer1Name()).expandX().left().width(twoNameWidth).getActor();
					lbl.setEllipsis(true);
					
					tblPlayer.row().padTop(pad / 2);
					tblPlayer.add(img2).size(twoThumbSize);
					lbl = tblPlayer.add(object.getPlayer2Name(), "green").expandX().left().width(twoNameWidth).getActor();
					lbl.setEllipsis(true);
					
					tbl.add(tblPlayer);
					lbl = tbl.add(format(object.getTime()), "normal").width(twoTimeWidth).getActor();
					lbl.setAlignment(Align.center);
					lbl = tbl.add(format(object.getPlayTime()), "normal").width(twoPlayTimeWidth).getActor();
					lbl.setAlignment(Align.center);
					
					//result
					Table tblResult = new Table(game.skin);
					tbl.add(tblResult).width(twoResultWidth);
					lbl = tblResult.add(object.getResultString(), "normal-yellow").getActor();
					lbl.setAlignment(Align.center);
					tblResult.row();
					// Games in mode 0 carry no score to show, so "---" replaces the n1-n2 pair.
					lbl = tblResult.add(object.getMode() == 0 ? "---" : 
						object.getN1() + "-" + object.getN2(), "normal").getActor();
					
					lbl.setAlignment(Align.center);
					
					
					//detail
					Button btnDetail = new Button(game.skin, "btn_detail");
					btnDetail.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							super.clicked(event, x, y);
							review(object);
						}
					});
					tbl.add(btnDetail).expandX().center();
					return tbl;
				}
			};
			tblTwo.setBackground(cellBg);
			table.row();
			table.add(tblTwo).expand().fill();
			
			
		}
		
	}
	
	/**
	 * loadResourceActor being non-null means a theme-atlas load is still running, so a second tap
	 * only shows a toast. done() clears the field, opens the review screen and hands it the record
	 * with STATISTIC as the originating screen.
	 */
	private void review(final GameRecord object) {
		if(loadResourceActor != null) {
			Toast.show(stage, game.skin, "Loading...Please wait!");
		}else {
			loadResourceActor = new LoadResourceActor(game) {
				@Override
				protected void done() {
					loadResourceActor = null;
					ReviewScreen rs = (ReviewScreen) game.show(GameScreen.REVIEW);
					rs.initGame(object, GameScreen.STATISTIC);
				}
			};
			// The actor is put on the stage only when start() reports that loading began.
			if(loadResourceActor.start(new LoadResourceActor.ResourceDescriptor("data/graphics/theme.atlas", TextureAtlas.class))) {
				stage.addActor(loadResourceActor);
			}
		}
		
	}

	@Override
	public void show() {
		super.show();
		// Records are reread and both lists rebuilt on every show, so games finished since the
		// last visit appear.
		Array<GameRecord> all = game.getRecords();
		oneRecords.clear();
		twoRecords.clear();
		
		// opponent -1 marks a two-player game
		for(GameRecord g : all) {
			if(g.getOpponent() == -1) {
				twoRecords.add(g);
			}else {
				oneRecords.add(g);
			}
		}
		
		//statistic
		tblOne.clearAll();
		
		// The counter arrays persist between visits, so every cell is zeroed before recounting.
		for (int i = 0; i < OptionScreen.AILevel.values().length; i++) {
			for(int j = 0; j < 5; j++) {
				iStatisticOne[i][j] = 0;
			}
		}
		
		for (int i = 0; i < 2; i++) {
			for(int j = 0; j < 5; j++) {
				iStatisticTwo[i][j] = 0;
			}
		}
		
		for(GameRecord g : oneRecords){
			tblOne.addItem(g);
			// Results above zero count as wins, below zero as losses, and zero as draws. Best
			// keeps the win with the widest margin, and only a strictly larger margin replaces it.
			// For example, a stored 5-3 (margin 2) is replaced by 7-2 (margin 5) but not by 4-2,
			// so the earliest of equal margins stays.
			if(g.getResult() > 0) {
				iStatisticOne[g.getOpponent()][0]++;
				if(Math.abs(g.getN1() - g.getN2()) > Math.abs(iStatisticOne[g.getOpponent()][3] - iStatisticOne[g.getOpponent()][4])) {
					iStatisticOne[g.getOpponent()][3] = g.getN1();
					iStatisticOne[g.getOpponent()][4] = g.getN2();
				}
			}else if(g.getResult() < 0)
				iStatisticOne[g.getOpponent()][2]++;
			else iStatisticOne[g.getOpponent()][1]++;
		}
		
		tblTwo.clearAll();
		
		for(GameRecord g : twoRecords){
			tblTwo.addItem(g);
			// One result counts for both sides: a player 1 win is a player 2 loss and the reverse.
			// Best is tracked only for mode 1 games. Player 2's best is stored as own score first,
			// so a 2-6 loss for player 1 is kept as 6-2.
			if(g.getResult() > 0) {
				iStatisticTwo[0][0]++;
				iStatisticTwo[1][2]++;
				if(Math.abs(g.getN1() - g.getN2()) > Math.abs(iStatisticTwo[0][3] - iStatisticTwo[0][4]) && g.getMode() == 1) {
					iStatisticTwo[0][3] = g.getN1();
					iStatisticTwo[0][4] = g.getN2();
				}
			}else if(g.getResult() < 0) {
				iStatisticTwo[0][2]++;
				iStatisticTwo[1][0]++;
				if(Math.abs(g.getN1() - g.getN2()) > Math.abs(iStatisticTwo[1][3] - iStatisticTwo[1][4]) && g.getMode() == 1) {
					iStatisticTwo[1][3] = g.getN2();
					iStatisticTwo[1][4] = g.getN1();
				}
			}else {
				iStatisticTwo[0][1]++;
				iStatisticTwo[1][1]++;
			}
		}
		
		// summary
		tblSummary1.clear();
		tblSummary1.row().height(headerHeight);
		tblSummary1.add("Level");
		tblSummary1.add("Win");
		tblSummary1.add("Lose");
		tblSummary1.add("Draw");
		tblSummary1.add("Best");
		OptionScreen.AILevel[] aiLevels = OptionScreen.AILevel.values();
		for(int i = 0; i < aiLevels.length; i++) {
			tblSummary1.row();
			tblSummary1.add(aiLevels[i].getName(), "normal").width(levelWidth).expandY().getActor().setAlignment(Align.center);
			tblSummary1.add(iStatisticOne[i][0]+ "", "normal").width(winWidth).expandY().getActor().setAlignment(Align.center);
			tblSummary1.add(iStatisticOne[i][2]+ "", "normal").width(loseWidth).expandY().getActor().setAlignment(Align.center);
			tblSummary1.add(iStatisticOne[i][1]+ "", "normal").width(drawWidth).expandY().getActor().setAlignment(Align.center);
			// Columns follow the header order, so Lose reads slot 2 before Draw reads slot 1.
			// "----" shows while best is still 0-0, for example when a level has no wins.
			tblSummary1.add((iStatisticOne[i][3] == 0 && iStatisticOne[i][4] == 0)  ? "----" : iStatisticOne[i][3] + "-" +iStatisticOne[i][4], "normal").expand().getActor().setAlignment(Align.center);
		}
		
		
		tblSummary2.clear();
		tblSummary2.row().height(headerHeight);
		tblSummary2.add("Level");
		tblSummary2.add("Win");
		tblSummary2.add("Lose");
		tblSummary2.add("Draw");
		tblSummary2.add("Best");
		for(int i = 0; i < 2; i++) {
			tblSummary2.row();
			tblSummary2.add("Player " + (i + 1), "normal").width(levelWidth).expandY().getActor().setAlignment(Align.center);
			tblSummary2.add(iStatisticTwo[i][0]+ "", "normal").width(winWidth).expandY().getActor().setAlignment(Align.center);
			tblSummary2.add(iStatisticTwo[i][2]+ "", "normal").width(loseWidth).expandY().getActor().setAlignment(Align.center);
			tblSummary2.add(iStatisticTwo[i][1]+ "", "normal").width(drawWidth).expandY().getActor().setAlignment(Align.center);
			tblSummary2.add((iStatisticTwo[i][3] == 0 && iStatisticTwo[i][4] == 0)  ? "----" : iStatisticTwo[i][3] + "-" +iStatisticTwo[i][4], "normal").expand().getActor().setAlignment(Align.center);
		}
		
	}
	
	/**
	 * Exactly one tab table stays visible: the one whose index matches tab.
	 */
	private void showTab(Tab tab) {
		for(Tab t : Tab.values()) {
			if(t == tab)
				tabs[t.index].setVisible(true);
			else tabs[t.index].setVisible(false);
		}
	}
	
	
	/**
	 * Checking the button at tab.index goes through grTab's canCheck, which shows the tab; this
	 * relies on the button order in grTab matching Tab.index.
	 */
	public void select(Tab tab) {
		((Button)grTab.getButtons().get(tab.index)).setChecked(true);
	}

	@Override
	protected void onBackKeyPress() {
		game.show(GameScreen.OPTION);
	}
	
	private String format(Date date) {
		return sdf.format(date);
	}
	
	/**
	 * Rounds to whole seconds and formats them as two-digit minutes and seconds. For example, 7.4
	 * gives "00:07", 45 gives "00:45", and 125 gives 2 minutes and 5 seconds, so "02:05". Minutes
	 * are never folded into hours, so 3725 gives "62:05".
	 */
	private String format(float ss) {
		String s;
		int seconds = Math.round(ss);
		if(seconds < 10) {
			s = "00:0" + seconds;
		}else {
			long minutes = seconds / 60;
			if(minutes == 0)
				s = "00:" + seconds;
			else {
				long second = seconds % 60;
				String s1;
				if(second < 10)
					s1 = "0" + second;
				else s1 = second + "";
				
				if(minutes < 10) {
					s = "0" + minutes + ":" + s1;
				}else {
					s = minutes + ":" + s1;
				}
			}
		}
		
		
		return s;
	}

}
