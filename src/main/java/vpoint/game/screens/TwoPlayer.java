/*
 * Runs a two-player Go game on a libGDX stage, with GnuGo, reached through GTP text commands,
 * holding the real board and deciding which moves are legal. A tap on a stone slot, the pass
 * button or, in Setup mode, a used-up turn timer sends a move to the engine; on success the view
 * shows the stone, asks the engine for the opponent's stones to find captures, and then flips the
 * turn. When both sides pass in a row or the next side has no legal move, the engine's final
 * status of each point gives the territory, prisoners are flown onto it, and a game record is
 * saved and shown in a dialog. initGame must run before play because it builds the board views and
 * starts a new engine game, and theme changes swap every drawable in place.
 */
package vpoint.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ligi.gobandroidhd.ai.gnugo.GnuGoConnection;

import vpoint.game.actors.ClickListener;
import vpoint.game.actors.CommonDialog;
import vpoint.game.actors.Image;
import vpoint.game.actors.Label;
import vpoint.game.actors.LoadResourceActor;
import vpoint.game.actors.ScaleActorListener;
import vpoint.game.actors.Toast;
import vpoint.game.ai.Board;
import vpoint.game.ai.Board.CellState;
import vpoint.game.gopro.Debug;
import vpoint.game.gopro.GameScreen;
import vpoint.game.gopro.GoPro;
import vpoint.game.gopro.SoundManager;
import vpoint.game.gopro.Utils;
import vpoint.game.logic.APlayer;
import vpoint.game.logic.IGui;
import vpoint.game.logic.players.Human;
import vpoint.game.obj.GameRecord;
import vpoint.game.screens.OptionScreen.PlayMode;

public class TwoPlayer extends AbstractScreen implements IGui {
	/**
	 * Stone placed by the most recent successful tap, shown in its pressed look; it drops back to
	 * the plain look when the next tapped stone lands. resetGame sets it to null.
	 */
	private PieceView lastPiece;
	private APlayer player1, player2;
	private GameRecord record;
	/**
	 * Stone slots, one per line crossing, indexed [column][row] and (boardsize + 1) on each side,
	 * because the engine board is boardsize + 1 lines wide.
	 */
	private PieceView[][] pieces;
	/**
	 * Square background tiles between the lines, boardsize by boardsize, so one fewer each way
	 * than pieces.
	 */
	private Image[][] bgCells;
	private OptionScreen.PlayMode mode;
	private ScrollPane scroll;
	private Group grBoard;
	/**
	 * One less than the number of lines, since the engine is told boardsize + 1. For example 18
	 * gives a 19-line board with 19 by 19 slots and 18 by 18 tiles.
	 */
	private int boardsize;
	/**
	 * Time setting in seconds, compared with summed frame deltas. In Playing mode it limits
	 * playTime for the whole game; in Setup mode it limits each turn's timeCount. Zero or less
	 * turns both checks off.
	 */
	private int time;
	/**
	 * Sign of the outcome from player 1's side: 1 win, -1 loss, 0 draw. The game-over dialog
	 * chooses its text and sound from it.
	 */
	private int result;
	/**
	 * Seconds since the current game began, counted only while the game is not over.
	 */
	private float playTime;
	/**
	 * Territory dots that checkEnd adds to grBoard; both restart paths take them off the board
	 * before a new game.
	 */
	private List<Image> imgMark;
	private CommonDialog dlgQuit, dlgRestart, dlgGameOver;
	private Label lblPlayer1Name;
	private String player1Name, player2Name;
	/**
	 * Moves of the current game as space-separated "x|y|colour" entries appended by logMove and
	 * stored in every record.
	 */
	private String history;
	private final String BTN_MENU = "btn_menu";
	private final String BTN_PASS = "btn_pass";
	/**
	 * Chooses where a confirmed quit goes: home when true, the option screen when false. The Home
	 * and Back buttons and the back key set it just before showing dlgQuit.
	 */
	private boolean quitToHome = true;
	/**
	 * Theme index waiting for the resource loader to finish; loadResourceActor.done applies it.
	 */
	private int pendingTheme;
	private List<PieceView> lstPlayer1Territories;
	private List<PieceView> lstPlayer2Territories;
	/**
	 * Whether tblMenu is on the stage; the menu button toggles it and a touch elsewhere clears it.
	 */
	boolean isShowMenu = false;
	private int themeIndex = 0;
	/**
	 * Prisoners taken by each player, counted by syncBoard. checkEnd counts them down as it flies
	 * them onto the board.
	 */
	private int Player1Earn = 0;
	private int Player2Earn = 0;
	private float zoom = 1f;
	/**
	 * True while player 1 is to move. After a stone move it flips only once syncBoard has run, so
	 * code running during the move still sees the mover.
	 */
	private boolean player1turn;
	/**
	 * Set when that side passes and cleared when it places a stone by tap; both true together ends
	 * the game.
	 */
	private boolean isPlayer1Pass = false;
	private boolean isPlayer2Pass = false;
	/**
	 * Set by the Theme button so the stage's touch-up listener skips closing the menu once.
	 */
	private boolean ischangethemeclick = false;
	private boolean putableVisible;
	public boolean isGameOver = false;
	/**
	 * Column letters in the engine's vertex format, with no I. Index i is column i, so toVertex
	 * and the reply parsers convert with charAt and indexOf.
	 */
	private String chars = "ABCDEFGHJKLMNOPQRSTUVWXYZ";
	/**
	 * Seconds spent on the current turn. A move or a single pass resets it to 0, and the label of
	 * the side to move shows it.
	 */
	private float timeCount = 0;
	/**
	 * Colour chosen for player 1; whichever side holds Black moves first.
	 */
	private Board.CellState Player1Color;
	/**
	 * Territory points per colour, counted by checkEnd from the engine's final status and zeroed
	 * by resetGame.
	 */
	private int blackScore = 0;
	private int whiteScore = 0;
	/**
	 * Last list_stones reply for each player, kept by syncBoard as the snapshot for finding
	 * captures; an empty string means no snapshot yet.
	 */
	private String lastPlayer1Stone = "", lastPlayer2Stone = "";

	/**
	 * Builds everything that does not depend on the game settings: theme drawable lists, labels,
	 * menu, pass button, side stones and avatars. setTheme indexes every themed list with one
	 * index and changeTheme cycles by the background count, so each list needs at least that many
	 * entries. The board itself is built later by initGame.
	 */
	public TwoPlayer() {
		super(false);
		stage.enableDrag = false;

		anchorX = getDimen("anchor_x");
		anchorY = getDimen("anchor_y");
		borderWidth = getDimen("border_width");
		arrBgAI = new Array<Drawable>();
		arrBlacks = new Array<Drawable>();
		arrBackground = new Array<Drawable>();
		arrWhites = new Array<Drawable>();
		arrBgBtnMenu = new Array<Drawable>();
		arrBgTableMenu = new Array<Drawable>();
		arrBgButtonPass = new Array<Drawable>();
		arrBgCellNormal = new Array<Drawable>();
		arrBgCellFull = new Array<Drawable>();
		arrBlacksPressed = new Array<Drawable>();
		arrWhitesPressed = new Array<Drawable>();
		uiAtlas = game.manager.get("data/graphics/ui.atlas",
				TextureAtlas.class);

		themeAtlas = game.manager.get("data/graphics/theme.atlas",
				TextureAtlas.class);
		// findRegions gathers every indexed region of one name in index order, so entry n of each
		// list belongs to theme n.
		for (AtlasRegion item : themeAtlas.findRegions("bg_theme")) {
			arrBackground.add(new TextureRegionDrawable(item));
		}
		for (AtlasRegion item : themeAtlas.findRegions("icon_quan1_theme")) {
			arrBlacks.add(new TextureRegionDrawable(item));
		}
		for (AtlasRegion item : themeAtlas.findRegions("icon_quan2_theme")) {
			arrWhites.add(new TextureRegionDrawable(item));
		}
		for (AtlasRegion item : themeAtlas.findRegions("btn_menu_theme")) {
			arrBgBtnMenu.add(new TextureRegionDrawable(item));
		}
		for (AtlasRegion item : themeAtlas.findRegions("bg_menu_theme")) {
			arrBgTableMenu.add(new TextureRegionDrawable(item));
		}
		for (AtlasRegion item : themeAtlas.findRegions("btn_pass_theme")) {
			arrBgButtonPass.add(new TextureRegionDrawable(item));
		}
		for (AtlasRegion item : themeAtlas.findRegions("ai_level")) {
			arrBgAI.add(new TextureRegionDrawable(item));
		}
		for (AtlasRegion item : themeAtlas.findRegions("bg_ochoi_zoom_theme")) {
			arrBgCellNormal.add(new TextureRegionDrawable(item));
		}
		for (AtlasRegion item : themeAtlas.findRegions("bg_ochoi_full_theme")) {
			arrBgCellFull.add(new TextureRegionDrawable(item));
		}
		for (AtlasRegion item : themeAtlas
				.findRegions("icon_quan1_pressed_theme")) {
			arrBlacksPressed.add(new TextureRegionDrawable(item));
		}
		for (AtlasRegion item : themeAtlas
				.findRegions("icon_quan2_pressed_theme")) {
			arrWhitesPressed.add(new TextureRegionDrawable(item));
		}

		dNone = new TextureRegionDrawable(themeAtlas.findRegion("icon_none"));
		dBlack = arrBlacks.get(themeIndex);
		dWhite = arrWhites.get(themeIndex);
		dBlackPress = arrBlacksPressed.get(themeIndex);
		dWhitePress = arrWhitesPressed.get(themeIndex);
		// Stone slots take their size from the first theme's black stone.
		cellWidth = dBlack.getMinWidth();
		cellHeight = dBlack.getMinHeight();
		tBlackMark = new TextureRegionDrawable(uiAtlas.findRegion("cham_xanh"));
		tWhiteMark = new TextureRegionDrawable(
				uiAtlas.findRegion("cham_trang"));

		// initGame later resets both colours from Player1Color.
		player1 = new Human(player1Name, Board.CellState.Black);
		player2 = new Human(player2Name, Board.CellState.White);

		initDialogRestart();
		initDialogQuit();
		initDialogGameOver();

		imgBackGround = new Image(arrBackground.get(themeIndex));
		stage.addActor(imgBackGround);
		imgBackGround.setFillParent(true);

		lblNumberPlayer1 = new Label("0", game.skin);
		lblNumberPlayer1.setName("lbl_number_black");
		setPosition(lblNumberPlayer1);
		stage.addActor(lblNumberPlayer1);

		// Shows the running turn time only while player 1 is to move and the game is on; the other
		// side's label keeps its text meanwhile.
		lblTimePlayer1 = new Label("00:00:00", game.skin) {
			@Override
			public void act(float delta) {
				super.act(delta);
				if (!isGameOver) {
					if (player1turn) {
						lblTimePlayer1.setText(Utils
								.secondsToTimeString(timeCount));
					}
				}
			}
		};
		lblTimePlayer1.setName("lbl_time_black");
		setPosition(lblTimePlayer1);
		stage.addActor(lblTimePlayer1);

		lblNumberPlayer2 = new Label("0", game.skin);
		lblNumberPlayer2.setName("lbl_number_white");
		setPosition(lblNumberPlayer2);
		stage.addActor(lblNumberPlayer2);

		lblPlayer2Name = new Label(player2Name, game.skin);
		lblPlayer2Name.setName("lbl_white_name");
		setPosition(lblPlayer2Name);
		stage.addActor(lblPlayer2Name);

		// Mirror of player 1's clock label, updated while player 2 is to move.
		lblTimePlayer2 = new Label("00:00:00", game.skin) {
			@Override
			public void act(float delta) {
				super.act(delta);
				if (!isGameOver) {
					if (!player1turn) {
						lblTimePlayer2.setText(Utils
								.secondsToTimeString(timeCount));
					}
				}
			}
		};
		lblTimePlayer2.setName("lbl_time_white");
		setPosition(lblTimePlayer2);
		stage.addActor(lblTimePlayer2);

		// /// menu
		BitmapFont font = game.manager.get("data/fonts/arial.fnt",
				BitmapFont.class);
		// The style has no background drawables, so the menu buttons draw only their orange text.
		TextButtonStyle tbnStyle = new TextButtonStyle(null, null, null, font);
		tbnStyle.fontColor = Color.ORANGE;

		tblMenu = new Table(game.skin);
		tblMenu.setName("tbl_menu");
		tblMenu.setBackground(arrBgTableMenu.get(themeIndex));

		TextButton tbnRestart = new TextButton("Restart", tbnStyle);
		tbnRestart.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				dlgRestart.show(stage);
			}
		});

		TextButton tbnTheme = new TextButton("Theme", tbnStyle);
		tbnTheme.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// The theme change starts before the flag is set; the flag keeps the stage-level
				// listener below from closing the menu on this same touch.
				changeTheme();
				ischangethemeclick = true;
			}
		});

		TextButton tbnBack = new TextButton("Back", tbnStyle);
		tbnBack.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// Once the game is over there is nothing to confirm, so the screen switches at
				// once; during play dlgQuit asks first, with the target kept in quitToHome.
				if (isGameOver) {
					game.show(GameScreen.OPTION);
					game.showAdsIfLater(7000 * 60);
				} else {
					quitToHome = false;
					dlgQuit.show(stage);
				}

			}
		});
		TextButton tbnHome = new TextButton("Home", tbnStyle);
		tbnHome.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				if (isGameOver) {
					game.show(GameScreen.HOME);
					game.showAdsIfLater(7000 * 60);
				} else {
					quitToHome = true;
					dlgQuit.show(stage);
				}

			}
		});

		// Rows stack top to bottom in the order they are added, and every button gets the same
		// size.
		tblMenu.add(tbnRestart)
				.size(getDimen("tb_menu_w"), getDimen("tb_menu_button_h"))
				.padTop(-30).row();
		tblMenu.add(tbnTheme)
				.size(getDimen("tb_menu_w"), getDimen("tb_menu_button_h"))
				.uniform().row();
		tblMenu.add(tbnBack)
				.size(getDimen("tb_menu_w"), getDimen("tb_menu_button_h"))
				.uniform().row();
		tblMenu.add(tbnHome)
				.size(getDimen("tb_menu_w"), getDimen("tb_menu_button_h"))
				.uniform().row();
		tblMenu.setWidth(getDimen("tb_menu_w"));
		tblMenu.setHeight(getDimen("tb_menu_h"));
		tblMenu.setPosition(getDimen("tb_menu_x"), getDimen("tb_menu_y"));
		// /// end menu

		imgMenu = new Image(arrBgBtnMenu.get(themeIndex));
		imgMenu.setPosition(getDimen("btn_menu_x"), getDimen("btn_menu_y"));
		imgMenu.setName(BTN_MENU);
		imgMenu.addListener(ScaleActorListener.listener());
		imgMenu.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// Toggles the menu; showing it fades the table in from fully transparent over half
				// a second.
				if (!isShowMenu) {
					stage.addActor(tblMenu);
					tblMenu.addAction(Actions.sequence(Actions.alpha(0),
							Actions.fadeIn(0.5f)));
					isShowMenu = true;
				} else {
					tblMenu.remove();
					isShowMenu = false;
				}
			}
		});
		stage.addActor(imgMenu);
		// Closes the open menu when a touch ends anywhere but the menu table or the menu button.
		// stage.hit returns the deepest actor, so a touch on one of the menu's own buttons counts
		// as outside. The Theme button's listener runs first as the event bubbles up to the stage,
		// and its flag makes this listener skip once so the menu stays open.
		stage.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchUp(event, x, y, pointer, button);

				boolean contextMenuClicked;
				if (stage.hit(x, y, true) == tblMenu) {
					contextMenuClicked = true;
				} else {
					contextMenuClicked = false;
				}

				boolean isImgMenuClicked;
				if (stage.hit(x, y, true) == imgMenu) {
					isImgMenuClicked = true;
				} else {
					isImgMenuClicked = false;
				}
				// The one-shot flag is consumed wherever the touch landed.
				if (ischangethemeclick) {
					ischangethemeclick = false;
				} else {
					if (isShowMenu && !contextMenuClicked && !isImgMenuClicked) {
						tblMenu.remove();
						isShowMenu = false;
					}
				}
			}
		});

		imgPass = new Image(arrBgButtonPass.get(themeIndex));
		imgPass.setPosition(getDimen("btn_pass_x"), getDimen("btn_menu_y"));
		imgPass.setName(BTN_PASS);
		imgPass.addListener(ScaleActorListener.listener());
		imgPass.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				if (!isGameOver) {
					// The toast names the side that moves next, chosen before the turn flips.
					Toast.show(stage, game.skin,
							player1turn ? player2Name + " move" : player1Name
									+ " move");
					String pass = "";
					if (player1turn) {
						isPlayer1Pass = true;
						player1turn = false;
						// The pass is sent under the current side's colour so the engine's own
						// move order stays in step with the view.
						pass = GnuGoConnection.playGTP(player1.getColorName()
								+ " pass");
						imgPlayer1Xoay.remove();
						stage.addActor(imgPlayer2Xoay);

					} else {
						isPlayer2Pass = true;
						player1turn = true;
						pass = GnuGoConnection.playGTP(player2.getColorName()
								+ " pass");
						imgPlayer2Xoay.remove();
						stage.addActor(imgPlayer1Xoay);

					}
					Debug.log("pass = " + pass);
					// Both flags are true only when each side's latest action was a pass, since a
					// tapped stone clears the mover's flag. They are cleared before scoring so the
					// next game starts clean.
					if (isPlayer1Pass && isPlayer2Pass) {
						isPlayer1Pass = isPlayer2Pass = false;
						checkEnd();
					} else {
						// After a single pass the next turn's clock starts again from zero.
						timeCount = 0;
						lblTimePlayer1.setText(Utils.secondsToTimeString(0));
						lblTimePlayer2.setText(Utils.secondsToTimeString(0));
					}

				}

			}
		});
		stage.addActor(imgPass);

		dBlack = arrBlacks.get(themeIndex);
		dStep = new TextureRegionDrawable(uiAtlas.findRegion("bg_buocdi"));
		dWhite = arrWhites.get(themeIndex);
		dBlackPress = arrBlacksPressed.get(themeIndex);
		dWhitePress = arrWhitesPressed.get(themeIndex);

		// imgb1 to imgb3 sit left of player 1's stone and show player 2's colour; checkEnd flies
		// player 1's prisoners, which are player 2 stones, from imgb1.
		imgb1 = new Image(player2.getFlag() == Board.CellState.Black ? dBlack
				: dWhite);
		imgb1.setPosition(getDimen("img_black_x") - 155,
				getDimen("img_black_y"));
		imgb1.setScale(0.7f);
		stage.addActor(imgb1);

		imgb2 = new Image(player2.getFlag() == Board.CellState.Black ? dBlack
				: dWhite);
		imgb2.setPosition(getDimen("img_black_x") - 105,
				getDimen("img_black_y"));
		imgb2.setScale(0.7f);
		stage.addActor(imgb2);

		imgb3 = new Image(player2.getFlag() == Board.CellState.Black ? dBlack
				: dWhite);
		imgb3.setPosition(getDimen("img_black_x") - 55, getDimen("img_black_y"));
		imgb3.setScale(0.7f);
		stage.addActor(imgb3);

		// Uses the colour player 1 has at construction; setTheme repaints it once initGame has set
		// the real colours.
		imgPlayer1Piece = new Image(player1.getFlag() == Board.CellState.Black ? dBlack
				: dWhite);
		imgPlayer1Piece.setPosition(getDimen("img_black_x"),
				getDimen("img_black_y"));
		stage.addActor(imgPlayer1Piece);

		// Ring on the side to move; turn changes add it to or remove it from the stage. The
		// instant rotateBy inside forever turns it one degree clockwise every frame.
		imgPlayer1Xoay = new Image(uiAtlas.findRegion("bg_luotdi"));
		imgPlayer1Xoay.setPosition(getDimen("img_black_x"),
				getDimen("img_black_y"));
		imgPlayer1Xoay.addAction(Actions.sequence(Actions.forever(Actions
				.rotateBy(-1))));

		// imgw1 to imgw3 mirror the imgb stones on player 2's side, to the right, in player 1's
		// colour; player 2's prisoners fly from imgw1.
		imgw1 = new Image(player2.getFlag() == Board.CellState.Black ? dWhite
				: dBlack);
		imgw1.setPosition(getDimen("img_white_x") + 155,
				getDimen("img_white_y"));
		imgw1.setScale(0.7f);
		stage.addActor(imgw1);

		imgw2 = new Image(player2.getFlag() == Board.CellState.Black ? dWhite
				: dBlack);
		imgw2.setPosition(getDimen("img_white_x") + 105,
				getDimen("img_white_y"));
		imgw2.setScale(0.7f);
		stage.addActor(imgw2);

		imgw3 = new Image(player2.getFlag() == Board.CellState.Black ? dWhite
				: dBlack);
		imgw3.setPosition(getDimen("img_white_x") + 55, getDimen("img_white_y"));
		imgw3.setScale(0.7f);
		stage.addActor(imgw3);

		imgPlayer2Piece = new Image(player2.getFlag() == Board.CellState.Black ? dBlack
				: dWhite);
		imgPlayer2Piece.setPosition(getDimen("img_white_x"),
				getDimen("img_white_y"));
		stage.addActor(imgPlayer2Piece);

		imgPlayer2Xoay = new Image(uiAtlas.findRegion("bg_luotdi"));
		imgPlayer2Xoay.setPosition(getDimen("img_white_x"),
				getDimen("img_white_y"));

		imgPlayer2Xoay.addAction(Actions.sequence(Actions.forever(Actions
				.rotateBy(-1))));

		imgAvatarPlayer1 = new Image(uiAtlas.findRegion("avatar_default"));
		imgAvatarPlayer1.setPosition(getDimen("img_avatar_black_x"),
				getDimen("img_avatar_black_y"));
		stage.addActor(imgAvatarPlayer1);

		imgAvatarPlayer2 = new Image(uiAtlas.findRegion("avatar_default"));
		imgAvatarPlayer2.setPosition(getDimen("img_avatar_cpu_x"),
				getDimen("img_avatar_cpu_y"));
		stage.addActor(imgAvatarPlayer2);

	}

	/**
	 * Applies the chosen settings and builds the board; pieces, bgCells, grBoard and scroll exist
	 * only once this has run. A second call replaces the name label and the scroll pane, then
	 * setTheme and newGame restart the engine game.
	 */
	public void initGame(int themeIndex, String playername1,
			String playername2, Board.CellState color, PlayMode mode, int time,
			int boardsize) {
		this.themeIndex = themeIndex;
		player1Name = playername1;
		player2Name = playername2;
		this.boardsize = boardsize;
		Player1Color = color;
		this.mode = mode;
		this.time = time;
		if (lblPlayer1Name != null) {
			lblPlayer1Name.remove();
		}
		lblPlayer1Name = new Label(player1Name, game.skin);
		lblPlayer1Name.setName("lbl_black_name");
		setPosition(lblPlayer1Name);
		Debug.log("lblPlayer1Name.getWidth() = " + lblPlayer1Name.getWidth()
				+ "   this.playerName1.length() = " + player1Name.length());
		// Right-aligns the name on lbl_black_name_x: a label 120 wide with an anchor of 400 gets x
		// = 280.
		lblPlayer1Name
				.setX(getDimen("lbl_black_name_x") - lblPlayer1Name.getWidth());
		stage.addActor(lblPlayer1Name);
		lblPlayer2Name.setText(player2Name);

		// The Human objects' colours follow the chosen colour, and the Black side gets the first
		// turn.
		if (Player1Color == Board.CellState.Black) {
			player1turn = true;
			player1.setFlag(Board.CellState.Black);
			player2.setFlag(Board.CellState.White);
		} else {
			player1turn = false;
			player1.setFlag(Board.CellState.White);
			player2.setFlag(Board.CellState.Black);
		}
		// One listener serves every slot; the listener actor is the tapped PieceView.
		ClickListener clickListener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				onClickCell((PieceView) event.getListenerActor());
			}
		};
		bgCells = new Image[boardsize][boardsize];
		for (int i = 0; i < boardsize; i++) {
			for (int j = 0; j < boardsize; j++) {
				bgCells[i][j] = new Image(arrBgCellNormal.get(themeIndex));
			}
		}
		// Slots are one larger each way than the tiles because stones sit on the line crossings at
		// the tiles' corners.
		pieces = new PieceView[boardsize + 1][boardsize + 1];
		for (int i = boardsize; i >= 0; i--) {
			for (int j = 0; j <= boardsize; j++) {
				pieces[i][j] = new PieceView(i, j, CellState.None);
				pieces[i][j].addListener(clickListener);
			}
		}
		if (scroll != null) {
			scroll.remove();
		}
		grBoard = new Group();
		LoadBoardBG(grBoard);
		scroll = new ScrollPane(grBoard);
		scroll.addListener(new ActorGestureListener() {
			public float initialScale = 1;

			@Override
			public void touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				super.touchDown(event, x, y, pointer, button);
				// Keeps the scale at touch-down so a pinch scales from where it began, not from 1.
				initialScale = scroll.getScaleX();
			}

			@Override
			public void tap(InputEvent event, float x, float y, int count,
					int button) {
				super.tap(event, x, y, count, button);

			}

			@Override
			public void zoom(InputEvent event, float initialDistance,
					float distance) {
				super.zoom(event, initialDistance, distance);
				// The scale follows the finger spread, zoom = initialScale * distance /
				// initialDistance, clamped between the scale at which the board fits about 570
				// pixels and 1.4. For boardsize 18 the board is 20 * 70 = 1400 wide, so the
				// minimum is 570 / 1400, about 0.41.
				float ratio = initialDistance / distance;
				zoom = MathUtils.clamp(initialScale / ratio,
						570f / ((boardsize + 2f) * 70f), 1.4f);
				grBoard.setBounds(0, 0, (boardsize + 2) * 70, (boardsize + 2)
						* 70);
				scroll.setScale(zoom);
				// The bounds grow as the scale shrinks so the scaled pane still covers 605 by 580
				// on screen; at zoom 0.5 the pane is 1210 by 1160 before scaling.
				scroll.setBounds(anchorX, anchorY, 605f / zoom, 580f / zoom);
				scroll.layout();
			}
		});
		// Room for boardsize tiles plus a 70-pixel margin on each side, where the coordinate
		// labels sit.
		grBoard.setSize((boardsize + 2) * 70, (boardsize + 2) * 70);
		grBoard.setOrigin(grBoard.getWidth() / 2, grBoard.getHeight() / 2);
		scroll.layout();
		scroll.setBounds(anchorX, anchorY, 605f, 580f);
		stage.addActor(scroll);

		// setTheme needs the slots built above, and newGame then clears both the engine and the
		// view.
		setTheme(themeIndex);
		newGame();
	}

	// cac object
	private float anchorX;
	private float anchorY;
	private float borderWidth;
	private Array<Drawable> arrBgAI;
	private Array<Drawable> arrBlacks;
	private Array<Drawable> arrBackground;
	private Array<Drawable> arrWhites;
	private Array<Drawable> arrBgBtnMenu;
	private Array<Drawable> arrBgTableMenu;
	private Array<Drawable> arrBgButtonPass;
	private Array<Drawable> arrBgCellNormal;
	private Array<Drawable> arrBgCellFull;
	private Array<Drawable> arrBlacksPressed;
	private Array<Drawable> arrWhitesPressed;
	private TextureAtlas uiAtlas;
	private TextureAtlas themeAtlas;
	private Drawable dNone, dBlack, dWhite, dBlackPress, dWhitePress;
	private float cellWidth;
	private float cellHeight;
	private Drawable tBlackMark, tWhiteMark;
	private Image imgBackGround;
	private Label lblNumberPlayer1, lblTimePlayer1, lblNumberPlayer2,
			lblPlayer2Name, lblTimePlayer2;
	private Table tblMenu;
	private Image imgMenu, imgPass;
	private Drawable dStep;

	private Image imgb1;
	private Image imgb2;
	private Image imgb3;
	private Image imgPlayer1Piece;
	private Image imgPlayer1Xoay;
	private Image imgw1;
	private Image imgw2;
	private Image imgw3;
	private Image imgPlayer2Piece;
	private Image imgPlayer2Xoay;
	private Image imgAvatarPlayer1;
	private Image imgAvatarPlayer2;

	/**
	 * Fills the board group with coordinate labels, tiles, star points and stone slots, in that
	 * order, so slots and stones draw on top. Position k along either axis is (k + 1) * (tile size
	 * + borderWidth); slots are moved back half a tile so they sit over the tiles' corners.
	 */
	private void LoadBoardBG(Group gr) {
		gr.clear();
		for (int i = 0; i < boardsize + 1; i++) {
			// Letters run along the bottom and numbers up the left, one per line; for i = 8 the
			// letter is J, because chars has no I.
			Label lbl = new Label("" + chars.charAt(i), game.skin);
			gr.addActor(lbl);
			lbl.setPosition((i + 1) * (70f + borderWidth) - 10, 10);

			lbl = new Label("" + (i + 1), game.skin);
			gr.addActor(lbl);
			lbl.setPosition(10, (i + 1) * (70f + borderWidth) - 18);
		}
		for (int i = 0; i < boardsize; i++) {
			for (int j = 0; j < boardsize; j++) {
				Image img = bgCells[i][j];
				img.setPosition((i + 1) * (img.getWidth() + borderWidth),
						(j + 1) * (img.getHeight() + borderWidth));
				gr.addActor(img);
			}
		}
		// Star points use fixed pixel positions and are drawn only when boardsize is above 17.
		if (boardsize > 17) {
			Image icn_diemneo = new Image(
					uiAtlas.findRegion("icon_diemneo_theme"));
			icn_diemneo.setPosition(280, 280);
			gr.addActor(icn_diemneo);

			icn_diemneo = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
			icn_diemneo.setPosition(280, 710);
			gr.addActor(icn_diemneo);

			icn_diemneo = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
			icn_diemneo.setPosition(280, 1145);
			gr.addActor(icn_diemneo);

			icn_diemneo = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
			icn_diemneo.setPosition(710, 280);
			gr.addActor(icn_diemneo);

			icn_diemneo = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
			icn_diemneo.setPosition(710, 710);
			gr.addActor(icn_diemneo);

			icn_diemneo = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
			icn_diemneo.setPosition(710, 1145);
			gr.addActor(icn_diemneo);

			icn_diemneo = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
			icn_diemneo.setPosition(1145, 280);
			gr.addActor(icn_diemneo);

			icn_diemneo = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
			icn_diemneo.setPosition(1145, 710);
			gr.addActor(icn_diemneo);

			icn_diemneo = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
			icn_diemneo.setPosition(1145, 1145);
			gr.addActor(icn_diemneo);
		}
		for (int i = 0; i <= boardsize; i++) {
			for (int j = 0; j <= boardsize; j++) {
				// Every slot position uses the first tile's size, since initGame gives all tiles
				// the same drawable.
				Image img = bgCells[0][0];
				PieceView piece = pieces[i][j];
				// Each slot is emptied before placing, with the shrink animation if it still held
				// a stone.
				piece.setState(Board.CellState.None);
				piece.setPosition((i + 1) * (img.getWidth() + borderWidth)
						- img.getWidth() / 2, (j + 1)
						* (img.getHeight() + borderWidth)
						- img.getHeight() / 2);
				gr.addActor(piece);
			}
		}
	}

	/**
	 * Builds the restart confirmation. Yes (1) clears territory marks, starts a new game and logs
	 * the abandoned game as Cancel; Cancel (0) and the back key only hide it.
	 */
	private void initDialogRestart() {
		// Dialog restart
		dlgRestart = new CommonDialog(game.skin) {
			@Override
			protected void onBackKeyPressed() {
				hide();
			}

			@Override
			protected void result(Object object) {
				if (object.equals(0)) {
					hide();
				} else if (object.equals(1)) {
					// The marks come from checkEnd, and removing them keeps the fresh board free
					// of the last game's territory dots.
					if (imgMark != null && imgMark.size() > 0) {
						for (Image image : imgMark) {
							grBoard.removeActor(image);
						}
					}
					newGame();

					Map<String, String> params = game.getDefaultFlurryParams();
					params.put("Level", "player");
					params.put("Result", "Cancel");
					params.put("Mode", "Two Player");
					params.put("ThemeSelected", themeIndex + "");
					game.logFlurry(GoPro.EVENT_RECORDGAME, params);
				}
			}
		};

		float labelWidth = getDimen("dlg_quit_label_width");
		float labelPad = getDimen("dlg_quit_label_pad");

		Label lbl = new Label("Do you want to play a new game?", game.skin,
				"black");
		lbl.setWidth(labelWidth);
		lbl.setWrap(true);
		lbl.setAlignment(Align.center);

		dlgRestart.getTable().add(lbl).width(labelWidth).pad(labelPad);

		Button btnYes = new Button(game.skin, "btn_yes");
		Button btnCancel = new Button(game.skin, "btn_cancel");

		btnYes.addListener(ClickListener.listener);
		btnCancel.addListener(ClickListener.listener);

		dlgRestart.button(btnYes, 1);
		dlgRestart.button(btnCancel, 0);

	}

	/**
	 * Builds the quit confirmation. Quit (1) logs the game as Cancel, plays the quit sound and
	 * leaves for home or the option screen according to quitToHome; Cancel (0) and the back key
	 * hide it.
	 */
	private void initDialogQuit() {
		// Dialog Quit
		dlgQuit = new CommonDialog(game.skin) {
			@Override
			protected void onBackKeyPressed() {
				hide();
			}

			@Override
			protected void result(Object object) {
				if (object.equals(0)) {
					hide();
				} else if (object.equals(1)) {

					Map<String, String> params = game.getDefaultFlurryParams();
					params.put("Level", "player");
					params.put("Result", "Cancel");
					params.put("Mode", "Two Player");
					params.put("ThemeSelected", themeIndex + "");
					game.logFlurry(GoPro.EVENT_RECORDGAME, params);

					game.sound.play(SoundManager.GameSound.Quit);

					if (quitToHome) {
						game.show(GameScreen.HOME);
						game.showAdsIfLater(7000 * 60);
					} else {
						game.show(GameScreen.OPTION);
						game.showAdsIfLater(7000 * 60);
					}
					remove();
				} else if (object.equals(2)) {
					hide();
				}
			}
		};

		float labelWidth = getDimen("dlg_quit_label_width");
		float labelPad = getDimen("dlg_quit_label_pad");

		Label lbl = new Label("Do you want to quit the game?", game.skin,
				"black");
		lbl.setWidth(labelWidth);
		lbl.setWrap(true);
		lbl.setAlignment(Align.center);

		dlgQuit.getTable().add(lbl).width(labelWidth).pad(labelPad);

		Button btnQuit = new Button(game.skin, "btn_quit");
		Button btnQuitSave = new Button(game.skin, "btn_quit_save");
		Button btnCancel = new Button(game.skin, "btn_cancel");

		btnQuit.addListener(ClickListener.listener);
		btnQuitSave.addListener(ClickListener.listener);
		btnCancel.addListener(ClickListener.listener);

		dlgQuit.button(btnQuit, 1);
		dlgQuit.button(btnCancel, 0);

	}

	/**
	 * Builds the game-over dialog, whose text and sound are chosen from result each time it is
	 * shown. Restart (1) clears marks and starts again; Review (0) opens the review screen on the
	 * saved record, with the option screen as its return target; Close (2) hides the dialog and
	 * leaves the final board in view. The back key goes to the option screen.
	 */
	private void initDialogGameOver() {
		// Dlg GameOver
		final Label lbl = new Label("Do you want to play a new game?", game.skin,
				"red");

		dlgGameOver = new CommonDialog(game.skin) {
			@Override
			protected void onBackKeyPressed() {
				remove();
				game.show(GameScreen.OPTION);
			}

			@Override
			protected void result(Object object) {
				if (object.equals(0)) {
					remove();
					ReviewScreen scr = (ReviewScreen) game
							.show(GameScreen.REVIEW);
					scr.initGame(record, GameScreen.OPTION);
					game.showAdsIfLater(7000 * 60);
				} else if (object.equals(1)) {
					if (imgMark != null && imgMark.size() > 0) {
						for (Image image : imgMark) {
							grBoard.removeActor(image);
						}
					}
					newGame();
					game.showAdsIfLater(7000 * 60);
				} else if (object.equals(2)) {
					hide();
				}
			}

			@Override
			public Dialog show(Stage stage) {
				Map<String, String> params = game.getDefaultFlurryParams();
				params.put("Level", "player");
				if (result == 0) {
					params.put("Result", "Draw");
					game.sound.play(SoundManager.GameSound.Draw);
					lbl.setText("Draw!");
				} else {
					if (result > 0) {
						params.put("Result", "Win");
						game.sound.play(SoundManager.GameSound.Win);
						lbl.setText(player1Name + " win!");
					} else {
						params.put("Result", "Lose");
						game.sound.play(SoundManager.GameSound.Win);
						lbl.setText(player2Name + " win!");
					}
				}
				params.put("Mode", "Two Player");
				params.put("ThemeSelected", themeIndex + "");
				game.logFlurry(GoPro.EVENT_RECORDGAME, params);

				layout();
				return super.show(stage);
			}
		};
		dlgGameOver.getTitleCell().setActor(
				new Image(uiAtlas.findRegion("text_gameover")));

		float labelWidth = getDimen("dlg_quit_label_width");
		float labelPad = getDimen("dlg_quit_label_pad");

		lbl.setWidth(labelWidth);
		lbl.setFontScale(1.5f);
		lbl.setAlignment(Align.center);
		dlgGameOver.getTable().add(lbl).width(labelWidth).pad(labelPad);

		Button btnRestart = new Button(game.skin, "btn_restart");
		Button btnReview = new Button(game.skin, "btn_review");
		btnRestart.addListener(ClickListener.listener);
		btnReview.addListener(ClickListener.listener);

		Button btnClose = new Button(game.skin, "btn_cancel");
		btnClose.addListener(ClickListener.listener);

		dlgGameOver.button(btnRestart, 1);
		dlgGameOver.button(btnReview, 0);
		dlgGameOver.button(btnClose, 2);

	}

	/**
	 * Starts a theme change through the resource loader. While the loader is still on the stage a
	 * second request only shows a toast. The next index wraps to 0 past the last background, so
	 * with three themes 2 goes to 0.
	 */
	private void changeTheme() {
		if (loadResourceActor.getParent() != null) {
			Toast.show(stage, game.skin, "Loading...Please wait!");
			return;
		}
		pendingTheme = themeIndex + 1;
		if (pendingTheme >= arrBackground.size) {
			pendingTheme = 0;
		}
		stage.addActor(loadResourceActor);
	}

	/**
	 * Loader actor; when its work completes, done applies the theme chosen in changeTheme.
	 */
	LoadResourceActor loadResourceActor = new LoadResourceActor(game) {
		@Override
		protected void done() {
			setTheme(pendingTheme);
		}
	};

	/**
	 * Swaps every themed drawable to the given theme without rebuilding actors. Stones keep their
	 * state: the cached stone drawables change first, then each slot's initDrawable reads them
	 * again. bgCells and pieces must already exist, so initGame has to have run.
	 */
	private void setTheme(int themeIndex) {

		this.themeIndex = themeIndex;

		imgBackGround.setDrawable(arrBackground.get(themeIndex));

		tblMenu.setBackground(arrBgTableMenu.get(themeIndex));

		imgMenu.setDrawable(arrBgBtnMenu.get(themeIndex));

		imgPass.setDrawable(arrBgButtonPass.get(themeIndex));

		dStep = new TextureRegionDrawable(uiAtlas.findRegion("bg_buocdi"));
		dBlack = arrBlacks.get(themeIndex);
		dWhite = arrWhites.get(themeIndex);
		dBlackPress = arrBlacksPressed.get(themeIndex);
		dWhitePress = arrWhitesPressed.get(themeIndex);

		imgPlayer1Piece
				.setDrawable(player1.getFlag() == Board.CellState.Black ? dBlack
						: dWhite);
		imgPlayer2Piece
				.setDrawable(player2.getFlag() == Board.CellState.Black ? dBlack
						: dWhite);

		// imgb stones take player 2's colour and imgw stones player 1's, as in the constructor.
		imgb1.setDrawable(player2.getFlag() == Board.CellState.Black ? dBlack
				: dWhite);
		imgb2.setDrawable(player2.getFlag() == Board.CellState.Black ? dBlack
				: dWhite);
		imgb3.setDrawable(player2.getFlag() == Board.CellState.Black ? dBlack
				: dWhite);

		imgw1.setDrawable(player1.getFlag() == Board.CellState.Black ? dBlack
				: dWhite);
		imgw2.setDrawable(player1.getFlag() == Board.CellState.Black ? dBlack
				: dWhite);
		imgw3.setDrawable(player1.getFlag() == Board.CellState.Black ? dBlack
				: dWhite);

		for (int i = 0; i < boardsize; i++) {
			for (int j = 0; j < boardsize; j++) {
				bgCells[i][j].setDrawable(arrBgCellNormal.get(themeIndex));
			}
		}

		for (int i = 0; i < boardsize + 1; i++) {
			for (int j = 0; j < boardsize + 1; j++) {
				pieces[i][j].initDrawable();
			}
		}
	}

	private void newGame() {
		resetGame();
	}

	/**
	 * Handles a tap on a slot while the game is on. The move goes to the engine as "<colour>
	 * <vertex>", and only an "=" reply counts. On success the move is logged, the previous
	 * highlight drops back, the new stone shows pressed, the turn ring moves, captures are synced,
	 * and only then the turn flips and the clock restarts.
	 */
	private void onClickCell(PieceView piece) {
		if (!isGameOver) {
			lblTimePlayer1.setText(Utils.secondsToTimeString(0));
			lblTimePlayer2.setText(Utils.secondsToTimeString(0));
			game.sound.play(SoundManager.GameSound.Put);
			String put;
			// Slots are 0-based and vertices 1-based, so slot (8, 3) becomes J4.
			String vertex = toVertex(piece.x + 1, piece.y + 1);
			if (player1turn) {
				Debug.log(player1.getColorName() + " put at: " + vertex);
				put = GnuGoConnection.playGTP(player1.getColorName() + " "
						+ vertex);
			} else {
				Debug.log(player2.getColorName() + " put at: " + vertex);
				put = GnuGoConnection.playGTP(player2.getColorName() + " "
						+ vertex);
			}
			// A GTP reply begins with "=" for success and "?" for failure.
			if (put.startsWith("=")) {
				logMove(piece.x, piece.y, player1turn ? player1.getFlag()
						: player2.getFlag());

				if (player1turn) {
					if (lastPiece != null) {
						// The previously highlighted stone returns to its plain look, with
						// BlackPressed deciding between the black and white drawable.
						if (lastPiece.getState() == CellState.BlackPressed) {
							lastPiece.setState(CellState.Black);
						} else {
							lastPiece.setState(CellState.White);
						}
					}
					piece.setState(player1.getFlag() == Board.CellState.Black ? CellState.BlackPressed
							: CellState.WhitePressed);
					lastPiece = piece;
					isPlayer1Pass = false;
					stage.addActor(imgPlayer2Xoay);
					imgPlayer1Xoay.remove();
				} else {
					if (lastPiece != null) {
						if (lastPiece.getState() == CellState.BlackPressed) {
							lastPiece.setState(CellState.Black);
						} else {
							lastPiece.setState(CellState.White);
						}
					}
					piece.setState(player2.getFlag() == Board.CellState.Black ? CellState.BlackPressed
							: CellState.WhitePressed);
					lastPiece = piece;
					isPlayer2Pass = false;
					stage.addActor(imgPlayer1Xoay);
					imgPlayer2Xoay.remove();
				}
				// If the turn flipped first, syncBoard would compare the mover's own stones and
				// credit captures to the wrong side.
				syncBoard();
				player1turn = !player1turn;
				timeCount = 0;
			} else {
				// The failure reply, minus its leading "?", is shown as the reason.
				Toast.show(stage, game.skin, put.substring(1).trim());
			}

		}

	}

	/**
	 * One stone slot on a line crossing: x is the column index and y the row index, matching
	 * pieces[x][y]. state decides which drawable shows, and setState animates changes between
	 * states.
	 */
	class PieceView extends Image {
		/**
		 * Marks the slot as a legal move; the hint drawable shows only while putableVisible is
		 * also set.
		 */
		public boolean isPutable = false;
		public CellState state = CellState.None;
		public int x, y;

		public PieceView() {

		}

		/**
		 * state is stored before setState runs, so that call changes nothing and the slot starts
		 * blank with dNone.
		 */
		public PieceView(int x, int y, CellState state) {
			this.x = x;
			this.y = y;
			this.state = state;

			setSize(cellWidth, cellHeight);
			setOrigin(getWidth() / 2, getHeight() / 2);
			setState(state);
			setDrawable(dNone);
		}

		public void setPutable(boolean putable) {
			this.isPutable = putable;
			if (putable && putableVisible) {
				setDrawable(dStep);
			} else if (state == CellState.None) {
				setDrawable(dNone);
			}
		}

		/**
		 * Animates from the current state to the new one and does nothing when they match. Empty
		 * to stone grows the stone from scale 0 over 0.3 seconds; stone to empty flattens it
		 * vertically over 0.5 seconds, then resets scale and drawable; stone to stone swaps the
		 * drawable between two 0.2-second steps. clearActions first stops an unfinished animation
		 * from applying an old drawable later.
		 */
		public void setState(final Board.CellState state) {
			final CellState previousState = this.state;
			if (previousState != state) {
				clearActions();

				if (previousState == CellState.None) {
					if (state != CellState.None) {
						Drawable d = null;
						if (state == CellState.Black) {
							d = dBlack;
						} else if (state == CellState.White) {
							d = dWhite;
						} else if (state == CellState.BlackPressed) {
							d = dBlackPress;
						} else if (state == CellState.WhitePressed) {
							d = dWhitePress;
						}
						setDrawable(d);
						setScale(0);
						addAction(Actions.scaleTo(1, 1, 0.3f));
					}
				} else {
					if (state == CellState.None) {
						addAction(Actions.sequence(
								Actions.scaleTo(1, 0, 0.5f), Actions
										.run(new Runnable() {

											@Override
											public void run() {
												setScale(1);
												setDrawable(dNone);
											}
										})));
					} else {
						addAction(Actions.sequence(
								Actions.scaleTo(1, 1, 0.2f),
								Actions.run(new Runnable() {

									@Override
									public void run() {
										if (state == CellState.Black) {
											setDrawable(dBlack);
										} else if (state == CellState.White) {
											setDrawable(dWhite);
										} else if (state == CellState.BlackPressed) {
											setDrawable(dBlackPress);
										} else if (state == CellState.WhitePressed) {
											setDrawable(dWhitePress);
										}
									}
								}), Actions.scaleTo(1, 1, 0.2f)));
					}
				}
				// The new state is recorded at once, before any animation ends, so getState
				// already reports it.
				this.state = state;
			}
		}

		// Like setState, but a newly placed stone appears without the grow animation
		public void setStateWithoutGrow(final Board.CellState state) {
			final CellState previousState = this.state;
			Debug.log("state: " + state + "previousState: " + previousState);

			if (previousState != state) {
				clearActions();

				if (previousState == CellState.None) {
					if (state != CellState.None) {
						Drawable d = null;
						if (state == CellState.Black) {
							d = dBlack;
						} else if (state == CellState.White) {
							d = dWhite;
						} else if (state == CellState.BlackPressed) {
							d = dBlackPress;
						} else if (state == CellState.WhitePressed) {
							d = dWhitePress;
						}
						setDrawable(d);

					}
				} else {
					if (state == CellState.None) {
						addAction(Actions.sequence(
								Actions.scaleTo(1, 0, 0.5f), Actions
										.run(new Runnable() {

											@Override
											public void run() {
												setScale(1);
												setDrawable(dNone);
											}
										})));
					} else {
						// Stone to stone swaps the drawable after one 0.2-second step, with no
						// second step.
						addAction(Actions.sequence(
								Actions.scaleTo(1, 1, 0.2f), Actions
										.run(new Runnable() {

											@Override
											public void run() {
												if (state == CellState.Black) {
													setDrawable(dBlack);
												} else if (state == CellState.White) {
													setDrawable(dWhite);
												} else if (state == CellState.BlackPressed) {
													setDrawable(dBlackPress);
												} else if (state == CellState.WhitePressed) {
													setDrawable(dWhitePress);
												}
											}
										})));
					}
				}
				this.state = state;
			}
		}

		public CellState getState() {
			return state;
		}

		/**
		 * Empties the slot at once, with no animation, and drops the legal-move mark.
		 */
		public void reset() {
			setScale(1);
			state = CellState.None;
			isPutable = false;
			setDrawable(dNone);
		}

		/**
		 * Sets the drawable for the current state from the cached theme drawables; setTheme calls
		 * it after changing them. An empty slot shows the hint when marked and no drawable
		 * otherwise.
		 */
		public void initDrawable() {
			switch (state) {
			case None:
				if (isPutable) {
					setDrawable(dStep);
				} else {
					setDrawable(null);
				}
				break;
			case Black:
				setDrawable(dBlack);
				break;
			case White:
				setDrawable(dWhite);
				break;
			case BlackPressed:
				setDrawable(dBlackPress);
				break;
			case WhitePressed:
				setDrawable(dWhitePress);
				break;
			}
		}
	}

	/**
	 * Draws the frame and advances both clocks while the game is on. In Playing mode it ends the
	 * game on the time limit; in Setup mode, once the side to move has used up its turn time, the
	 * engine's genmove chooses and plays a move for that side.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		Stage st = getStage();
		stage.act(delta);
		stage.draw();
		if (st != null) {
			st.act(delta);
			st.draw();
		}

		// The clocks stop once isGameOver is set, which also freezes both time labels.
		if (!isGameOver) {
			timeCount += delta;
			playTime += delta;
			// In Playing mode, time is the limit for the whole game. When it runs out, the side
			// not on turn wins; -1 ("None") sets no limit.
			if (time > 0 && playTime > time && mode == PlayMode.Playing) {
				isGameOver = true;
				if (player1turn) {
					onTimeOver(player2, timeCount);
				} else {
					onTimeOver(player1, timeCount);
				}
			}
			if (time > 0) {
				if (player1turn) {
					if (timeCount >= time && mode == PlayMode.Setup) {
						// genmove both picks and plays the move inside the engine, so only the
						// view and the record need updating here.
						String gen = GnuGoConnection.playGTP("genmove "
								+ player1.getColorName());
						Debug.log(player1.getColorName() + " gen:" + gen + "|");
						// A reply such as "= D4" splits into "=" and "D4"; parts[1] is the move,
						// PASS or resign.
						String[] parts = gen.trim().split(" ");

						imgPlayer1Xoay.remove();
						stage.addActor(imgPlayer2Xoay);

						if (gen.startsWith("=")) {
							timeCount = 0f;
							lblTimePlayer1.setText(Utils
									.secondsToTimeString(0f));
							if (parts[1].equalsIgnoreCase("PASS")) {
								Toast.show(
										stage,
										game.skin,
										player1Name + " pass move");
								imgPlayer1Xoay.remove();
								stage.addActor(imgPlayer2Xoay);
							} else if (parts[1].equalsIgnoreCase("resign")) {
								// Player 1 resigning is recorded as 0 to 1, a loss for player 1.
								onGameOver(0, 1);
							} else {
								// "D4" gives rowIndex 3 from the letter and colIndex 3 from the
								// number minus 1, the slot pieces[3][3].
								char col = parts[1].charAt(0);
								int rowIndex = chars.indexOf(col);
								int colIndex = Integer
										.parseInt(parts[1].substring(1)) - 1;
								Debug.log("Vi tri may tinh danh: rowIndex = "
										+ rowIndex + " colIndex = " + colIndex);
								if (colIndex >= 0 && rowIndex >= 0) {
									pieces[rowIndex][colIndex].setState(player1.getFlag());
									// Scrolls the board so the engine's stone comes into view.
									scrollTo(scroll, rowIndex, colIndex);
									logMove(rowIndex, colIndex, player1.getFlag());
									syncBoard();
									isPlayer1Pass = false;
								}
								Toast.show(stage, game.skin,
										player2Name + " move");
								imgPlayer1Xoay.remove();
								stage.addActor(imgPlayer2Xoay);
							}
							// syncBoard above reads the mover's turn, so the turn flips only now.
							player1turn = false;
						} else {
							// Without "=" the turn and the clock stay as they are, so the request
							// is sent again on the next frame.
							Toast.show(stage, game.skin,
									"AI not move");
						}
					}
				} else {
					if (timeCount >= time && mode == PlayMode.Setup) {
						imgPlayer2Xoay.remove();
						stage.addActor(imgPlayer1Xoay);
						String gen = GnuGoConnection.playGTP("genmove "
								+ player2.getColorName());
						Debug.log(player2.getColorName() + " gen:" + gen + "|");
						String[] parts = gen.trim().split(" ");
						if (gen.startsWith("=")) {
							timeCount = 0f;
							lblTimePlayer2.setText(Utils
									.secondsToTimeString(0f));
							if (parts[1].equalsIgnoreCase("PASS")) {
								Toast.show(stage, game.skin,
										player2Name + " pass move");
								imgPlayer2Xoay.remove();
								stage.addActor(imgPlayer1Xoay);
							} else if (parts[1].equalsIgnoreCase("resign")) {
								// Player 2 resigning is recorded as 1 to 0, a win for player 1.
								onGameOver(1, 0);
							} else {
								char col = parts[1].charAt(0);
								int rowIndex = chars.indexOf(col);
								int colIndex = Integer
										.parseInt(parts[1].substring(1)) - 1;
								Debug.log("Vi tri may tinh danh: rowIndex = "
										+ rowIndex + " colIndex = " + colIndex);
								if (colIndex >= 0 && rowIndex >= 0) {
									pieces[rowIndex][colIndex].setState(player2.getFlag());
									scrollTo(scroll, rowIndex, colIndex);
									logMove(rowIndex, colIndex, player2.getFlag());
									syncBoard();
									isPlayer2Pass = false;
								}
								Toast.show(stage, game.skin,
										player1Name + " move");
								imgPlayer2Xoay.remove();
								stage.addActor(imgPlayer1Xoay);
							}
							// syncBoard above reads the mover's turn, so the turn flips only now.
							player1turn = true;
						} else {
							Toast.show(stage, game.skin,
									"AI not move");
						}
					}
				}
			}

		}

	}

	/**
	 * The back key always offers a quit that goes to the option screen.
	 */
	@Override
	protected void onBackKeyPress() {
		quitToHome = false;
		dlgQuit.show(stage);
	}

	/**
	 * Nothing to do here; this screen reads the board from the engine through GTP.
	 */
	@Override
	public void updateBoard(Board board) {

	}

	/**
	 * Clears the history and the game time and empties the boardsize-square part of the slots
	 * without animation; resetGame's later loop covers the full (boardsize + 1) square.
	 */
	@Override
	public void onGameStarting() {
		history = "";
		playTime = 0;
		for (int i = 0; i < boardsize; i++) {
			for (int j = 0; j < boardsize; j++) {
				pieces[i][j].reset();
			}
		}
	}

	/**
	 * Ends the game with n1 as player 1's score and n2 as player 2's. result is the sign of the
	 * difference, so 45 to 40 gives 1 and 40 to 40 gives 0. The record is saved before the dialog
	 * shows, so Review can open it.
	 */
	@Override
	public void onGameOver(int n1, int n2) {
		isGameOver = true;
		result = (int) Math.signum(n1 - n2);
		record = new GameRecord();
		record.setN1(n1);
		record.setN2(n2);
		record.setOpponent(-1);
		record.setPlayer1Name(player1Name);
		record.setPlayer2Name(player2Name);
		record.setPlayTime(playTime);
		record.setResult(result);
		record.setStepDetails(history);
		record.setTime(new Date());
		record.setTimeRemain1(0);
		record.setTimeRemain2(0);
		// Mode is stored as 0 for Playing and 1 otherwise; colour as 1 when player 1 holds Black.
		record.setMode(mode == PlayMode.Playing ? 0 : 1);
		record.setSetupTime(time);
		record.setThemeIndex(themeIndex);
		record.setColor(Player1Color == Board.CellState.Black ? 1 : 0);
		record.setBoardSize(boardsize);

		game.saveRecord(record);

		dlgGameOver.show(stage);

	}

	/**
	 * Ends a game lost on time: the winner sets result, both scores are 0, and the same remaining
	 * time is stored for both sides.
	 */
	@Override
	public void onTimeOver(APlayer win, float timeRemain) {

		if (win == player1) {
			result = 1;
		} else {
			result = -1;
		}
		record = new GameRecord();
		record.setN1(0);
		record.setN2(0);
		record.setOpponent(-1);
		record.setPlayer1Name(player1Name);
		record.setPlayer2Name(player2Name);
		record.setPlayTime(playTime);
		record.setResult(result);
		record.setStepDetails(history);
		record.setTime(new Date());
		record.setTimeRemain1(timeRemain);
		record.setTimeRemain2(timeRemain);
		record.setMode(mode == PlayMode.Playing ? 0 : 1);
		record.setSetupTime(time);
		record.setThemeIndex(themeIndex);
		record.setColor(Player1Color == Board.CellState.Black ? 1 : 0);
		record.setBoardSize(boardsize);

		game.saveRecord(record);

		dlgGameOver.show(stage);
	}

	/**
	 * Appends "x|y|1 " for Black and "x|y|-1 " for White, so a black stone at (3, 15) adds "3|15|1
	 * ". Any other state adds nothing.
	 */
	@Override
	public void logMove(int x, int y, CellState flag) {
		if (flag == Board.CellState.Black) {
			this.history += x + "|" + y + "|" + 1 + " ";
		} else if (flag == Board.CellState.White) {
			this.history += x + "|" + y + "|" + (-1) + " ";
		}
	}

	/**
	 * Takes 1-based indices, so column 1 is A and (9, 4) gives J4.
	 */
	private String toVertex(int rowIndex, int colIndex) {
		Debug.log("rowIndex = " + rowIndex + " colIndex = " + colIndex);
		return chars.charAt(rowIndex - 1) + "" + colIndex;
	}

	/**
	 * Starts a fresh game in both the engine and the view. The engine is told boardsize + 1 lines
	 * and then cleared; clocks, prisoners, scores, snapshots and pass flags reset, and the side
	 * holding Black gets the turn and its ring.
	 */
	private void resetGame() {
		onGameStarting();
		GnuGoConnection.initGTP(1.0f);
		GnuGoConnection.playGTP("boardsize " + (boardsize + 1));
		GnuGoConnection.playGTP("clear_board");
		GnuGoConnection.playGTP("clear_cache");

		timeCount = 0;
		playTime = 0;
		isGameOver = false;
		Player1Earn = Player2Earn = 0;
		blackScore = whiteScore = 0;
		lastPiece = null;
		lblNumberPlayer1.setText("0");
		lblNumberPlayer2.setText("0");
		imgPlayer1Xoay.remove();
		imgPlayer2Xoay.remove();
		// Empty snapshots make the first syncBoard for each side take the current stones as its
		// baseline.
		lastPlayer1Stone = lastPlayer2Stone = "";
		isPlayer1Pass = isPlayer2Pass = false;
		if (Player1Color == Board.CellState.Black) {
			player1turn = true;
			stage.addActor(imgPlayer1Xoay);
		} else {
			player1turn = false;
			stage.addActor(imgPlayer2Xoay);
		}

		for (int i = 0; i < boardsize + 1; i++) {
			for (int j = 0; j < boardsize + 1; j++) {
				pieces[i][j].setState(CellState.None);
			}
		}
	}

	/**
	 * Finds the stones captured by the last move. It lists the opponent's stones in the engine and
	 * compares them with the snapshot taken after the previous move; each vertex missing from the
	 * new list is a capture. Each capture adds one to the mover's prisoners and empties the slot.
	 * Then both snapshots are refreshed, and if the next side has no legal move the game is
	 * scored.
	 */
	private void syncBoard() {

		// check thay doi cac vi tri danh
		String listStone = "";
		if (this.player1turn) {
			listStone = GnuGoConnection.playGTP(
					"list_stones " + this.player2.getColorName()).trim();
		} else {
			listStone = GnuGoConnection.playGTP(
					"list_stones " + this.player1.getColorName()).trim();
		}
		String[] lastvertices;
		if (this.player1turn) {
			// The first call for a side has no snapshot to compare against. It takes the current
			// list as its snapshot, so nothing counts as captured, and the refresh of both
			// snapshots below still runs.
			if (this.lastPlayer2Stone.length() <= 0) {
				lastPlayer2Stone = listStone;
			}
			lastvertices = this.lastPlayer2Stone.split(" ");
		} else {
			if (this.lastPlayer1Stone.length() <= 0) {
				lastPlayer1Stone = listStone;
			}
			lastvertices = this.lastPlayer1Stone.split(" ");
		}
		// With the snapshot "= C3 D4 E5" and the reply "= C3 E5", only D4 is left in the set, so
		// one stone counts as captured.
		String[] vertices = listStone.split(" ");
		if (vertices[0].equalsIgnoreCase("=")) {
			Set<String> remaining = new HashSet<String>(
					Arrays.asList(lastvertices));
			for (int i = 0; i < vertices.length; i++) {
				vertices[i] = vertices[i].trim();
				if (remaining.contains(vertices[i])) {
					remaining.remove(vertices[i]);
				}
			}

			for (String stone : remaining) {
				// Skips the "=" marker and bare line-break pieces, which are not vertices.
				if (stone.equals("\n\n") || stone.startsWith("=")) {
					continue;
				}
				if (player1turn) {
					Player1Earn++;
					lblNumberPlayer1.setText(Player1Earn + "");
				} else {
					Player2Earn++;
					lblNumberPlayer2.setText(Player2Earn + "");

				}
				char col = stone.charAt(0);
				int rowIndex = chars.indexOf(col);
				int colIndex = Integer.parseInt(stone.substring(1)) - 1;
				Debug.log("Vi tri remove: rowIndex = " + rowIndex
						+ " colIndex = " + colIndex);
				if (colIndex >= 0 && rowIndex >= 0) {
					pieces[rowIndex][colIndex].setState(CellState.None);
				}
			}

		}
		// Both snapshots are taken after the captures, so the next comparison starts from the
		// current board.
		lastPlayer2Stone = GnuGoConnection.playGTP(
				"list_stones " + this.player2.getColorName()).trim();
		lastPlayer1Stone = GnuGoConnection.playGTP(
				"list_stones " + this.player1.getColorName()).trim();

		if (!hasAnyMove()) {
			isGameOver = true;
			checkEnd();
		}

	}

	/**
	 * Scrolls so that the pane's own size of board is shown from row * tile width and col * tile
	 * width; both offsets use the tile width.
	 */
	private void scrollTo(ScrollPane sc, int row, int col) {
		float x = row * bgCells[0][0].getWidth();
		float y = col * bgCells[0][0].getWidth();
		sc.scrollTo(x, y, sc.getWidth(), sc.getHeight());
	}

	/**
	 * Returns true when the engine lists at least one legal vertex for the side to move next. It
	 * runs before player1turn flips, so that side is the one player1turn does not name. When
	 * there is none, it sets isGameOver as a side effect and returns false.
	 */
	private boolean hasAnyMove() {
		return GnuGoConnection
				.playGTP(
						"all_legal " + (player1turn ? this.player2.getColorName()
								: this.player1.getColorName())).replace("=", "")
				.trim().length() > 0 ? true : !(isGameOver = true);
	}

	/**
	 * Scores the finished game. The engine's final_status of every point gives each colour's
	 * territory, marked with a dot. Each side's prisoners are then flown onto the territory of the
	 * player whose stones they are. After 3.5 seconds, which covers the 2.5-second flights,
	 * onGameOver gets territory plus prisoners for each player.
	 */
	private void checkEnd() {
		isGameOver = true;

		lstPlayer1Territories = new ArrayList<PieceView>();
		lstPlayer2Territories = new ArrayList<PieceView>();
		imgMark = new ArrayList<Image>();

		boolean anyMoveLeft = hasAnyMove();

		Debug.log(" hasanymove " + anyMoveLeft);

		for (int i = 0; i < boardsize + 1; i++) {
			char colChar = chars.charAt(i);
			for (int j = 0; j < boardsize + 1; j++) {
				PieceView p = pieces[i][j];
				// Vertices run A1, A2 and so on up each column, with j + 1 as the 1-based row.
				String verti = colChar + "" + (j + 1);
				String status = GnuGoConnection.playGTP("final_status "
						+ verti).trim();

				// Only the two territory replies score; any other reply leaves the point unmarked.
				if (status.equals("= white_territory")) {
					if (player1.getFlag() == CellState.White) {
						lstPlayer1Territories.add(p);
					} else {
						lstPlayer2Territories.add(p);
					}
					// whiteScore and blackScore count by colour; the delayed call below maps them
					// to players.
					whiteScore++;
					Image imgmark = new Image(tWhiteMark);
					imgmark.setPosition(
							p.getX() + p.getWidth() / 2 - imgmark.getWidth()
									/ 2,
							p.getY() + p.getHeight() / 2
									- imgmark.getHeight() / 2);
					imgMark.add(imgmark);
					grBoard.addActor(imgmark);
				} else if (status.equals("= black_territory")) {
					if (player1.getFlag() == CellState.Black) {
						lstPlayer1Territories.add(p);
					} else {
						lstPlayer2Territories.add(p);
					}
					blackScore++;
					Image imgmark = new Image(tBlackMark);
					imgmark.setPosition(
							p.getX() + p.getWidth() / 2 - imgmark.getWidth()
									/ 2,
							p.getY() + p.getHeight() / 2
									- imgmark.getHeight() / 2);
					imgMark.add(imgmark);
					grBoard.addActor(imgmark);
				}
			}
		}
		Debug.log("blackScore: " + blackScore + " whiteScore: " + whiteScore);

		// Copied to final locals because the flights count the fields down while the delayed
		// scoring still needs the full counts.
		final int tempP2Count = Player2Earn;
		// Player 2's prisoners are player 1 stones; they fly from imgw1 onto player 1's territory
		// and fill it. This runs only when that territory has room for all of them.
		if (Player2Earn <= lstPlayer1Territories.size()) {
			for (int i = 0; i < tempP2Count; i++) {
				final Image img = new Image(
						player1.getFlag() == Board.CellState.Black ? dBlack
								: dWhite);
				img.setScale(0.7f);
				stage.addActor(img);
				img.setPosition(imgw1.getX(), imgw1.getY());
				final PieceView tmp = lstPlayer1Territories.get(i);
				Vector2 vt2 = grBoard.localToStageCoordinates(new Vector2(tmp
						.getX(), tmp.getY()));
				// Each flight takes 2.5 seconds; on landing the flying image is removed, the slot
				// takes the stone and the prisoner label counts down.
				img.addAction(Actions.sequence(Actions.moveTo(vt2.x, vt2.y, 2.5f), Actions.run(new Runnable() {

					@Override
					public void run() {
						img.remove();
						tmp.setState(player1.getFlag());
						Player2Earn = Player2Earn - 1;
						lblNumberPlayer2.setText("" + Player2Earn);
					}
				})));

            }
		}
		final int tempP1Count = Player1Earn;
		if (Player1Earn <= lstPlayer2Territories.size()) {
			for (int i = 0; i < tempP1Count; i++) {
				final Image img = new Image(player2.getFlag() == Board.CellState.Black ? dBlack : dWhite);
				img.setScale(0.7f);
				stage.addActor(img);
				img.setPosition(imgb1.getX(), imgb1.getY());
				final PieceView tmp = lstPlayer2Territories.get(i);
				Vector2 vt2 = grBoard.localToStageCoordinates(new Vector2(tmp.getX(), tmp.getY()));
				img.addAction(Actions.sequence(Actions.moveTo(vt2.x, vt2.y, 2.5f), Actions.run(new Runnable() {
					@Override
					public void run() {
						img.remove();
						tmp.setState(player2.getFlag());
						Player1Earn = Player1Earn - 1;
						lblNumberPlayer1.setText("" + Player1Earn);
					}
				})));

			}
		}
		lblTimePlayer1.setText("0");
		lblTimePlayer2.setText("0");
		// Waits 3.5 seconds so every 2.5-second flight has landed before the dialog appears.
		stage.addAction(Actions.sequence(Actions.delay(3.5f), Actions.run(new Runnable() {

			@Override
			public void run() {
				// Each score is territory plus the prisoners taken. The arguments are ordered so
				// that n1 is always player 1's score.
				if (player1.getFlag() == CellState.Black) {
					onGameOver(blackScore + tempP1Count, whiteScore + tempP2Count);
				} else {
					onGameOver(whiteScore + tempP1Count, blackScore + tempP2Count);
				}
			}
		})));

	}

	/**
	 * Saves the unfinished game with 0 to 0 scores, the current history and result, then leaves
	 * for the option screen.
	 */
	@Override
	public void onSaveGame() {
		record = new GameRecord();
		record.setN1(0);
		record.setN2(0);
		record.setOpponent(-1);
		record.setPlayer1Name(player1Name);
		record.setPlayer2Name(player2Name);
		record.setPlayTime(playTime);
		record.setResult(result);
		record.setStepDetails(history);
		record.setTime(new Date());
		record.setTimeRemain1(0);
		record.setTimeRemain2(0);
		record.setMode(mode == PlayMode.Playing ? 0 : 1);
		record.setSetupTime(time);
		record.setThemeIndex(themeIndex);
		record.setColor(Player1Color == Board.CellState.Black ? 1 : 0);
		record.setBoardSize(boardsize);
		game.saveRecord(record);
		game.show(GameScreen.OPTION);
	}
}
