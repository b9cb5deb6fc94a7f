/*
 * Runs a single-player game of Go in which the human plays against the GNU Go engine, talking to
 * it only through GTP text commands such as genmove, list_stones, all_legal and final_status. The
 * engine holds the real position, and this screen mirrors it in a square grid of PieceView actors
 * inside a zoomable scroll pane, where the latest stone shows its pressed drawable. A human tap
 * sends the move, syncBoard compares list_stones snapshots to remove captured stones and count
 * prisoners, and a worker thread asks the engine for its reply, which is posted back to the render
 * thread. When the side to move has no legal move, or the human and the engine pass in turn,
 * checkEnd scores territory from final_status, animates prisoners into territory and hands the
 * totals to onGameOver, which saves a GameRecord and shows the result dialog. initGame must run
 * after construction and before play, because it builds the grid, the players and the engine state
 * that the other methods read.
 */
package vpoint.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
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
import vpoint.game.actors.ScrollPane;
import vpoint.game.actors.Toast;
import vpoint.game.ai.Board;
import vpoint.game.gopro.Debug;
import vpoint.game.gopro.GameScreen;
import vpoint.game.gopro.GoPro;
import vpoint.game.gopro.SoundManager;
import vpoint.game.gopro.Utils;
import vpoint.game.logic.APlayer;
import vpoint.game.logic.IGui;
import vpoint.game.logic.players.Computer;
import vpoint.game.logic.players.Human;
import vpoint.game.obj.GameRecord;

/**
 * Board coordinates follow one convention throughout: the first index into pieces is the position
 * of the column letter in chars, and the second is the GTP row number minus one, so the engine
 * vertex C5 is pieces[2][4] in both directions.
 */
public class OnePlayer extends AbstractScreen implements IGui {
    /**
     * In this class the player objects supply only a colour flag, which picks drawables and
     * pressed states, and a colour name, which becomes the colour word in every GTP command.
     */
    private APlayer CPUPlayer;
    private Board.CellState HumanColor;
    private String HumanName;
    private APlayer HumanPlayer;
    private OptionScreen.AILevel aiLevel;
    /**
     * Holds boardsize by boardsize square tiles drawn behind the stones. Stones sit on the tile
     * corners, so each direction has one more line of intersections than it has tiles.
     */
    private Image[][] bgCells;
    private Drawable dStep;
    private CommonDialog dlgGameOver;
    private CommonDialog dlgQuit;
    private CommonDialog dlgRestart;
    private Group grBoard;
    /**
     * Holds the move list saved with the record. logMove appends one "x|y|colour " token per
     * stone, and onGameStarting clears it.
     */
    private String history;
    /**
     * Holds the territory dots that checkEnd adds to grBoard; the restart and game-over dialogs
     * remove them when a new game begins. It is null until the first checkEnd, which is why the
     * restart dialog tests it for null.
     */
    private List<Image> imgMark;
    /**
     * Records whose move it is. It gates taps in onClickCell, picks which clock label ticks, and
     * chooses the side that hasAnyMove asks the engine about, so it must be flipped before
     * syncBoard runs.
     */
    private boolean isHumanTurn;
    /**
     * Points to the most recently placed stone, which shows the pressed drawable. Each new move
     * first demotes it to the plain colour, so at most one stone on the board is highlighted.
     */
    private PieceView lastPiece;
    private LastTurn lastTurn;
    private Label lblHuman;
    /**
     * Holds the theme picked by changeTheme until the resource loader's done callback applies it.
     */
    private int pendingTheme;
    /**
     * A (boardsize+1) square grid of intersections, which matches the engine board that resetGame
     * sizes.
     */
    private PieceView[][] pieces;
    /**
     * Counts the total seconds since onGameStarting; render advances it every frame and the value
     * is stored in the saved record.
     */
    private float playTime;
    private boolean putableVisible;
    private GameRecord record;
    /**
     * Holds the sign of the human score minus the computer score (1 win, 0 draw, -1 loss), which
     * the game-over dialog reads when it opens.
     */
    private int result;
    private ScrollPane scroll;
    /**
     * Lists the intersections that checkEnd found to be each side's territory. The prisoner
     * animations land on these points in list order.
     */
    private List<PieceView> territoriesCPU;
    private List<PieceView> territoriesHuman;
    private final String BTN_MENU = "btn_menu";
    private final String BTN_PASS = "btn_pass";
    /**
     * Counts tiles per side. The engine board and the intersection grid are one larger, so the
     * default of 6 gives a 7 by 7 game and 18 gives 19 by 19.
     */
    private int boardsize = 6;
    /**
     * Sets where a confirmed quit goes: the home screen when true, the option screen when false.
     * Whichever control opens the quit dialog sets it first.
     */
    private boolean quitToHome = true;
    boolean isShowMenu = false;
    private int themeIndex = 0;
    private int HumanEarn = 0;
    private int CPUEarn = 0;
    private boolean isGameOver = false;
    /**
     * Set by the Theme menu button so that the stage-level touch-up handler skips one close, which
     * keeps the menu open while themes are cycled.
     */
    private boolean ischangethemeclick = false;
    /**
     * When false, render still draws the stage but no longer advances its actions, so animations
     * and the clock labels freeze.
     */
    private boolean actGame = true;
    /**
     * Lists the GTP column letters, which leave out I. A letter's index here is the first board
     * index, so 'H' is 7 and 'J' is 8.
     */
    String chars = "ABCDEFGHJKLMNOPQRSTUVWXYZ";
    /**
     * Counts the seconds spent on the current move. render adds each frame's delta, and every turn
     * change resets it to 0, so the clocks show time per move rather than a running total.
     */
    float timeCount = 0;
    int blackScore = 0;
    int whiteScore = 0;
    /**
     * Keep the last list_stones reply for each colour, leading "=" included, so that syncBoard can
     * compare them. An empty string means no snapshot has been taken yet.
     */
    String lastHumanStone = "";
    String lastCPUStone = "";
    /**
     * Holds the last scale that the pinch gesture applied to the scroll pane.
     */
    public float zoom = 1.0f;
    /**
     * Set when the engine passes, so that the next human pass scores the game instead of asking
     * the engine to move. An engine stone placed in reply to a human tap clears it again.
     */
    private boolean isAIPass = false;
    PieceView clickPiece = new PieceView();
    float doubleTapThreshold = 1000;
    float scale = 1;

    /**
     * Builds every widget that does not depend on board size: theme drawables, clocks, score
     * labels, menu, pass button and player badges. The board itself is left for initGame. The
     * texture atlases and font must already be loaded in the asset manager, because they are
     * fetched with get.
     */
    public OnePlayer() {
        super(false);
        stage.enableDrag = false;

        // When the loader actor finishes, it applies the theme that changeTheme chose. While it is
        // attached to the stage, changeTheme treats a load as still running.
        loadResourceActor = new LoadResourceActor(game) {
            @Override
            protected void done() {
                OnePlayer.this.setTheme(OnePlayer.this.pendingTheme);
            }
        };
        // The scroll pane origin and the gap between tiles come from dimension resources.
        // borderWidth enters every tile, stone and label position in LoadBoardBG.
        anchorX = getDimen("anchor_x");
        anchorY = getDimen("anchor_y");
        borderWidth = getDimen("border_width");

        arrBgAI = new Array();
        arrBlacks = new Array();
        arrBlacksPressed = new Array();
        arrBackground = new Array();
        arrWhites = new Array();
        arrWhitesPressed = new Array();
        arrBgBtnMenu = new Array();
        arrBgTableMenu = new Array();
        arrBgButtonPass = new Array();
        arrBgCellNormal = new Array();
        arrBgCellFull = new Array();

        //load textures
        uiAtlas = game.manager.get("data/graphics/ui.atlas", TextureAtlas.class);
        themeAtlas = game.manager.get("data/graphics/theme.atlas", TextureAtlas.class);

        // Each theme atlas region name holds one indexed region per theme, so position k in every
        // array filled below belongs to theme k, and themeIndex selects from all of them together.
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("bg_theme")) {
            arrBackground.add(new TextureRegionDrawable(item));
        }
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("icon_quan1_theme")) {
            arrBlacks.add(new TextureRegionDrawable(item));
        }
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("icon_quan1_pressed_theme")) {
            arrBlacksPressed.add(new TextureRegionDrawable(item));
        }
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("icon_quan2_theme")) {
            arrWhites.add(new TextureRegionDrawable(item));
        }
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("icon_quan2_pressed_theme")) {
            arrWhitesPressed.add(new TextureRegionDrawable(item));
        }
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("btn_menu_theme")) {
            arrBgBtnMenu.add(new TextureRegionDrawable(item));
        }
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("bg_menu_theme")) {
            arrBgTableMenu.add(new TextureRegionDrawable(item));
        }
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("btn_pass_theme")) {
            arrBgButtonPass.add(new TextureRegionDrawable(item));
        }
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("ai_level")) {
            arrBgAI.add(new TextureRegionDrawable(item));
        }
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("bg_ochoi_zoom_theme")) {
            arrBgCellNormal.add(new TextureRegionDrawable(item));
        }
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("bg_ochoi_full_theme")) {
            arrBgCellFull.add(new TextureRegionDrawable(item));
        }
        // dNone is the drawable for an empty intersection, and the black stone's minimum size
        // becomes the size of every PieceView. Both must exist before initGame creates the grid,
        // because the PieceView constructor reads them.
        dNone = new TextureRegionDrawable(themeAtlas.findRegion("icon_none"));
        dBlack = arrBlacks.get(themeIndex);
        dWhite = arrWhites.get(themeIndex);
        dBlackPress = arrBlacksPressed.get(themeIndex);
        dWhitePress = arrWhitesPressed.get(themeIndex);
        cellWidth = dBlack.getMinWidth();
        cellHeight = dBlack.getMinHeight();
        tBlackMark = new TextureRegionDrawable(uiAtlas.findRegion("cham_xanh"));
        tWhiteMark = new TextureRegionDrawable(uiAtlas.findRegion("cham_trang"));
        // The three confirmation dialogs are built once here and reused for every game that this
        // screen plays.
        initDialogRestart();
        initDialogQuit();
        initDialogGameOver();
        imgBackGround = new Image(arrBackground.get(themeIndex));
        stage.addActor(imgBackGround);
        imgBackGround.setFillParent(true);
        lblHumanEarnNumber = new Label("0", game.skin);
        lblHumanEarnNumber.setName("lbl_number_black");
        setPosition(lblHumanEarnNumber);
        stage.addActor(lblHumanEarnNumber);
        // Each clock label redraws only while its own side is to move, showing timeCount. The idle
        // side's label keeps its last text until the turn-change code sets it back to zero.
        lblHumanTime = new Label("00:00:00", game.skin) {

            @Override
            public void act(float delta) {
                super.act(delta);
                if (!isGameOver) {
                    if (isHumanTurn) {
                        lblHumanTime.setText(Utils.secondsToTimeString(timeCount));
                    }
                }
            }
        };
        lblHumanTime.setName("lbl_time_black");
        setPosition(lblHumanTime);
        stage.addActor(lblHumanTime);
        lblCPUEarnNumber = new Label("0", game.skin);
        lblCPUEarnNumber.setName("lbl_number_white");
        setPosition(lblCPUEarnNumber);
        stage.addActor(lblCPUEarnNumber);
        lblPlayer2Name = new Label("", game.skin);
        lblPlayer2Name.setName("lbl_white_name");
        setPosition(lblPlayer2Name);
        stage.addActor(lblPlayer2Name);
        lblCPUTime = new Label("00:00:00", game.skin) {

            @Override
            public void act(float delta) {
                super.act(delta);
                if (!isGameOver) {
                    if (!isHumanTurn) {
                        lblCPUTime.setText(Utils.secondsToTimeString(timeCount));
                    }
                }
            }
        };
        lblCPUTime.setName("lbl_time_white");
        setPosition(lblCPUTime);
        stage.addActor(lblCPUTime);

        // menu
        BitmapFont font = game.manager.get("data/fonts/arial.fnt", BitmapFont.class);

        // Uses no background drawables, so the menu buttons show only orange text over the menu
        // table's themed background.
        TextButton.TextButtonStyle tbnStyle = new TextButton.TextButtonStyle(null, null, null, font);
        tbnStyle.fontColor = Color.ORANGE;
        tblMenu = new Table(game.skin);
        tblMenu.setName("tbl_menu");
        tblMenu.setBackground(arrBgTableMenu.get(themeIndex));

        TextButton tbnRestart = new TextButton("Restart", tbnStyle);
        tbnRestart.addListener(new ClickListener() {

            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                OnePlayer.this.dlgRestart.show(OnePlayer.this.stage);
            }
        });

        TextButton tbnTheme = new TextButton("Theme", tbnStyle);
        tbnTheme.addListener(new ClickListener() {

            // Cycles the theme but keeps the menu open by raising ischangethemeclick for the stage
            // handler below.
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                OnePlayer.this.changeTheme();
                ischangethemeclick = true;
            }
        });

        TextButton tbnBack = new TextButton("Back", tbnStyle);
        tbnBack.addListener(new ClickListener() {

            // A finished game leaves for the option screen at once. An unfinished game asks first,
            // with quitToHome false, so confirming also ends on the option screen.
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (isGameOver) {
                    OnePlayer.this.game.show(GameScreen.OPTION);
                    OnePlayer.this.game.showAdsIfLater(7 * 60 * 1000);
                } else {
                    quitToHome = false;
                    OnePlayer.this.dlgQuit.show(OnePlayer.this.stage);
                }
            }
        });

        TextButton tbnHome = new TextButton("Home", tbnStyle);
        tbnHome.addListener(new ClickListener() {

            // Works like Back, but the destination is the home screen.
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (isGameOver) {
                    OnePlayer.this.game.show(GameScreen.HOME);
                    OnePlayer.this.game.showAdsIfLater(7 * 60 * 1000);
                } else {
                    quitToHome = true;
                    OnePlayer.this.dlgQuit.show(OnePlayer.this.stage);
                }
            }
        });
        tblMenu.add(tbnRestart).size(getDimen("tb_menu_w"), getDimen("tb_menu_button_h")).padTop(-30).row();
        tblMenu.add(tbnTheme).size(getDimen("tb_menu_w"), getDimen("tb_menu_button_h")).uniform().row();
        tblMenu.add(tbnBack).size(getDimen("tb_menu_w"), getDimen("tb_menu_button_h")).uniform().row();
        tblMenu.add(tbnHome).size(getDimen("tb_menu_w"), getDimen("tb_menu_button_h")).uniform().row();
        tblMenu.setWidth(getDimen("tb_menu_w"));
        tblMenu.setHeight(getDimen("tb_menu_h"));
        tblMenu.setPosition(getDimen("tb_menu_x"), getDimen("tb_menu_y"));

        // button menu
        imgMenu = new Image(arrBgBtnMenu.get(themeIndex));
        imgMenu.setPosition(getDimen("btn_menu_x"), getDimen("btn_menu_y"));
        imgMenu.setName(BTN_MENU);
        imgMenu.addListener(ScaleActorListener.listener());
        // Toggles the menu table. It either adds the table with a 0.5 s fade-in from fully
        // transparent or removes it, and isShowMenu tracks which of the two happened last.
        imgMenu.addListener(new ClickListener() {

            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (!isShowMenu) {
                    stage.addActor(tblMenu);
                    tblMenu.addAction(Actions.sequence(Actions.alpha(0f), Actions.fadeIn(0.5f)));
                    isShowMenu = true;
                } else {
                    tblMenu.remove();
                    isShowMenu = false;
                }
            }
        });
        stage.addActor(imgMenu);

        // hide menu when touch other
        stage.addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

                // Closes an open menu when a touch lifts over neither the menu table nor the menu
                // button. The Theme button's click runs on its own actor before the event bubbles
                // up to this root listener, so the flag it sets makes this handler clear it and
                // return once.
                boolean contextMenuClicked = false;
                if (stage.hit(x, y, true) == tblMenu) {
                    contextMenuClicked = true;
                } else {
                    contextMenuClicked = false;
                }
                boolean isImgMenuClicked = false;
                if (stage.hit(x, y, true) == imgMenu) {
                    isImgMenuClicked = true;
                } else {
                    isImgMenuClicked = false;
                }

                if (ischangethemeclick) {
                    ischangethemeclick = false;
                    return;
                }
                if (isShowMenu && !contextMenuClicked && !isImgMenuClicked) {
                    tblMenu.remove();
                    isShowMenu = false;
                }
            }
        });

        // button pass
        imgPass = new Image(arrBgButtonPass.get(themeIndex));
        imgPass.setPosition(getDimen("btn_pass_x"), getDimen("btn_menu_y"));
        imgPass.setName(BTN_PASS);
        imgPass.addListener(ScaleActorListener.listener());
        imgPass.addListener(new ClickListener() {

            // A pass while isAIPass is set is the second pass in a row, so the game is scored
            // immediately. Otherwise the human's pass is sent and the engine's answer is fetched
            // on the render thread, which blocks the screen until the engine replies, unlike
            // onClickCell.
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                if (!isGameOver) {
                    if (isAIPass) {
                        checkEnd();
                    } else {
                        imgHumanXoay.remove();
                        stage.addActor(imgCPUXoay);
                        String pass = GnuGoConnection.playGTP(HumanPlayer.getColorName() + " pass");
                        Debug.log("pass:" + pass + "|");

                        String gen = GnuGoConnection.playGTP("genmove " + CPUPlayer.getColorName());
                        Debug.log("gen:" + gen + "|");
                        // A successful GTP reply looks like "= D4", so parts[1] holds a vertex,
                        // PASS or resign. A reply that does not start with "=" is an engine
                        // failure and only raises a toast.
                        String[] parts = gen.trim().split(" ");
                        if (gen.startsWith("=")) {
                            isHumanTurn = true;
                            timeCount = 0;
                            lblCPUTime.setText(Utils.secondsToTimeString(0));
                            // The engine passing right after the human's pass ends the game here
                            // and moves straight to scoring.
                            if (parts[1].equalsIgnoreCase("PASS")) {
                                isAIPass = true;
                                Toast.show(stage, game.skin, "AI pass move, end game");
                                checkEnd();
                            } else if (parts[1].equalsIgnoreCase("resign")) {
                                // An engine resignation is reported to onGameOver as a 1 to 0
                                // human win.
                                onGameOver(1, 0);
                            } else {
                                // The reply "= C5" gives col 'C', so rowIndex is 2 and colIndex is
                                // 4. A letter missing from chars gives -1, and the placement is
                                // then skipped.
                                char col = parts[1].charAt(0);
                                int rowIndex = chars.indexOf(col);
                                int colIndex = Integer.parseInt(parts[1].substring(1)) - 1;
                                Debug.log("Vi tri may tinh danh: rowIndex = " + rowIndex + " colIndex = " + colIndex);
                                if (colIndex >= 0 && rowIndex >= 0) {
                                    if (lastPiece != null) {
                                        // Demotes the previous highlight to its plain colour
                                        // before the engine's new stone takes the pressed
                                        // drawable.
                                        lastPiece.setState((lastPiece.getState() == Board.CellState.WhitePressed) ? Board.CellState.White : Board.CellState.Black);
                                    }
                                    pieces[rowIndex][colIndex].setState((CPUPlayer.getFlag() == Board.CellState.Black) ? Board.CellState.BlackPressed : Board.CellState.WhitePressed);
                                    lastPiece = pieces[rowIndex][colIndex];
                                    logMove(rowIndex, colIndex, CPUPlayer.getFlag());
                                    syncBoard(false);
                                    OnePlayer.this.scrollTo(scroll, rowIndex, colIndex);
                                }
                                Toast.show(stage, game.skin, "Your move");
                            }
                        } else {
                            Toast.show(stage, game.skin, "AI not move");
                        }
                        imgCPUXoay.remove();
                        stage.addActor(imgHumanXoay);
                    }
                }
            }
        });
        stage.addActor(imgPass);

        // widget
        imgb1 = new Image(dWhite);
        // Three small stones beside the human badge that setTheme draws in the computer's colour.
        // checkEnd starts the human's prisoner animation from imgb1.
        imgb1.setPosition(getDimen("img_black_x") - 155, getDimen("img_black_y"));
        imgb1.setScale(0.7f);
        stage.addActor(imgb1);
        imgb2 = new Image(dWhite);
        imgb2.setPosition(getDimen("img_black_x") - 105, getDimen("img_black_y"));
        imgb2.setScale(0.7f);
        stage.addActor(imgb2);
        imgb3 = new Image(dWhite);
        imgb3.setPosition(getDimen("img_black_x") - 55, getDimen("img_black_y"));
        imgb3.setScale(0.7f);
        stage.addActor(imgb3);

        imgHumanPiece = new Image(dBlack);
        imgHumanPiece.setPosition(getDimen("img_black_x"), getDimen("img_black_y"));
        Debug.log(imgHumanPiece.getX() + ",  " + imgHumanPiece.getY());
        stage.addActor(imgHumanPiece);

        // A ring that marks the side to move. Turn changes swap it with imgCPUXoay by adding one
        // ring and removing the other. forever(rotateBy(-1)) turns it one degree clockwise on
        // every frame, so its speed follows the frame rate.
        imgHumanXoay = new Image(uiAtlas.findRegion("bg_luotdi"));
        imgHumanXoay.setPosition(getDimen("img_black_x"), getDimen("img_black_y"));
        imgHumanXoay.addAction(Actions.sequence(Actions.forever(Actions.rotateBy(-1f))));

        // Mirrors the set beside the computer badge, drawn in the human's colour; the computer's
        // prisoners fly out from imgw1.
        imgw1 = new Image(dBlack);
        imgw1.setPosition(getDimen("img_white_x") + 155, getDimen("img_white_y"));
        imgw1.setScale(0.7f);
        stage.addActor(imgw1);
        imgw2 = new Image(dBlack);
        imgw2.setPosition(getDimen("img_white_x") + 105, getDimen("img_white_y"));
        imgw2.setScale(0.7f);
        stage.addActor(imgw2);
        imgw3 = new Image(dBlack);
        imgw3.setPosition(getDimen("img_white_x") + 55, getDimen("img_white_y"));
        imgw3.setScale(0.7f);
        stage.addActor(imgw3);

        imgCPUPiece = new Image(dWhite);
        imgCPUPiece.setPosition(getDimen("img_white_x"), getDimen("img_white_y"));
        stage.addActor(imgCPUPiece);

        imgCPUXoay = new Image(uiAtlas.findRegion("bg_luotdi"));
        imgCPUXoay.setPosition(getDimen("img_white_x"), getDimen("img_white_y"));
        imgCPUXoay.addAction(Actions.sequence(Actions.forever(Actions.rotateBy(-1f))));

        imgAvatarHuman = new Image(uiAtlas.findRegion("avatar_default"));
        imgAvatarHuman.setPosition(getDimen("img_avatar_black_x"), getDimen("img_avatar_black_y"));
        stage.addActor(imgAvatarHuman);

        // Starts with the level 0 picture. newGame switches it to the picture for the chosen
        // level.
        imgAvatarCPU = new Image(arrBgAI.get(0));
        imgAvatarCPU.setPosition(getDimen("img_avatar_cpu_x"), getDimen("img_avatar_cpu_y"));
        stage.addActor(imgAvatarCPU);
    }

    /**
     * Sets up a game from the chosen options and must run before the screen is played. The players
     * are created before setTheme, which reads their flags, and newGame comes last because
     * resetGame may already ask the engine for its first move. A repeat call removes the old name
     * label and scroll pane instead of stacking new ones.
     */
    public void initGame(int themeIndex, String playerName, Board.CellState color, OptionScreen.AILevel aiLevel, int boardsize) {
        this.themeIndex = themeIndex;
        HumanName = playerName;
        HumanColor = color;
        this.aiLevel = aiLevel;
        this.boardsize = boardsize;
        // This only places the first turn ring. resetGame then sets isHumanTurn to true
        // regardless, and for a White human it has genMove answer first, which swaps the ring.
        if (HumanColor == Board.CellState.Black) {
            isHumanTurn = true;
            stage.addActor(imgHumanXoay);
        } else {
            isHumanTurn = false;
            stage.addActor(imgCPUXoay);
        }
        // init background image for normal cells
        HumanEarn = 0;
        CPUEarn = 0;
        bgCells = new Image[boardsize][boardsize];
        int i, j;
        for (i = 0; i < boardsize; i++) {
            for (j = 0; j < boardsize; j++) {
                bgCells[i][j] = new Image(arrBgCellNormal.get(themeIndex));
            }
        }
        // Every intersection shares one listener. getListenerActor returns the PieceView the
        // listener is attached to, so the cast holds.
        ClickListener clickListener = new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

                // Put on this board
                onClickCell((PieceView) event.getListenerActor());
            }
        };

        // pieces
        pieces = new PieceView[boardsize + 1][boardsize + 1];
        // The loop order has no effect. Each intersection gets its own indices, an empty state and
        // the shared tap listener.
        for (i = boardsize; i >= 0; i--) {
            for (j = 0; j <= boardsize; j++) {
                pieces[i][j] = new PieceView(i, j, Board.CellState.None);
                pieces[i][j].addListener(clickListener);
            }
        }

        if (lblHuman != null) {
            lblHuman.remove();
        }
        lblHuman = new Label(HumanName, game.skin);
        lblHuman.setName("lbl_black_name");
        setPosition(lblHuman);
        // Right-aligns the name, so the label's right edge sits at lbl_black_name_x whatever its
        // length.
        lblHuman.setX(getDimen("lbl_black_name_x") - lblHuman.getWidth());
        stage.addActor(lblHuman);

        lblPlayer2Name.setText(aiLevel.getName());

        if (scroll != null) {
            scroll.remove();
        }
        grBoard = new Group();
        LoadBoardBG(grBoard);

        scroll = new ScrollPane(grBoard);
        scroll.addListener(new ActorGestureListener() {

            // Holds the pane scale captured on touch-down, so that each pinch scales relative to
            // where it began rather than compounding frame by frame.
            public float initialScale = 1;

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                initialScale = scroll.getScaleX();
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                super.zoom(event, initialDistance, distance);
                // ratio is the start distance over the current distance, so spreading the fingers
                // from 100 to 150 px from scale 1 gives 1.5, which is clamped to 1.4. The lower
                // bound lets the whole group fit in 570 px: for boardsize 18 it is 570 / 1400,
                // about 0.41.
                float ratio = initialDistance / distance;

                zoom = MathUtils.clamp(initialScale / ratio, 570 / ((float) (boardsize + 2) * 70), 1.4f);
                grBoard.setBounds(0, 0, (boardsize + 2) * 70, (boardsize + 2) * 70);
                scroll.setScale(zoom);
                // The pane bounds are divided by zoom so that after scaling the pane still covers
                // 605 by 580 on screen. For example, zoom 0.5 gives unscaled bounds of 1210 by
                // 1160.
                scroll.setBounds(anchorX, anchorY, 605 / zoom, 580 / zoom);
                scroll.setWidget(grBoard);
                scroll.layout();
            }
        });

        // The board group has one spare 70 px tile of margin on each side of the tiles, so
        // boardsize 6 gives 8 × 70 = 560. The origin is centred so that scaling happens about the
        // middle.
        grBoard.setSize((boardsize + 2) * 70, (boardsize + 2) * 70);
        grBoard.setOrigin(grBoard.getWidth() / 2, grBoard.getHeight() / 2);
        scroll.layout();
        scroll.setBounds(anchorX, anchorY, 605, 580);
        stage.addActor(scroll);
        // The human takes the chosen colour and the computer takes the other one.
        HumanPlayer = new Human(playerName, color == Board.CellState.Black ? Board.CellState.Black : Board.CellState.White);
        CPUPlayer = new Computer(color == Board.CellState.Black ? Board.CellState.White : Board.CellState.Black, aiLevel);
        setTheme(themeIndex);
        newGame(isHumanTurn);
    }

    /**
     * Rebuilds the board group from scratch: coordinate labels, tiles, star points for the 19-line
     * board and then the intersections. The intersections are added last, so stones draw above the
     * tiles.
     */
    private void LoadBoardBG(final Group gr) {
        gr.clear();
        int i;
        // Adds one letter along the bottom and one number up the left for each of the boardsize+1
        // lines. With borderWidth 2, the second letter sits at x = 2 × 72 − 10 = 134.
        for (i = 0; i < boardsize + 1; i++) {
            Label l = new Label("" + chars.charAt(i), game.skin);
            gr.addActor(l);
            l.setPosition((i + 1) * (70 + borderWidth) - 10, 10);

            Label l1 = new Label("" + (i + 1), game.skin);
            gr.addActor(l1);
            l1.setPosition(10, (i + 1) * (70 + borderWidth) - 18);
        }
        for (i = 0; i < boardsize; i++) {
            for (int j = 0; j < boardsize; j++) {
                Image img = bgCells[i][j];
                // Places tile (i, j) with its lower-left corner at (i+1) steps of tile size plus
                // border, leaving one empty step of margin at the origin.
                img.setPosition((i + 1) * (img.getWidth() + borderWidth), (j + 1) * (img.getHeight() + borderWidth));
                gr.addActor(img);
            }
        }
        // boardsize 18 means a 19-line engine board, which gets nine star-point markers at fixed
        // pixel positions.
        if (boardsize == 18) {
            Image m = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m.setPosition(280, 280);
            gr.addActor(m);
            Image m1 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m1.setPosition(280, 710);
            gr.addActor(m1);
            Image m2 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m2.setPosition(280, 1145);
            gr.addActor(m2);
            Image m3 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m3.setPosition(710, 280);
            gr.addActor(m3);
            Image m4 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m4.setPosition(710, 710);
            gr.addActor(m4);
            Image m5 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m5.setPosition(710, 1145);
            gr.addActor(m5);
            Image m6 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m6.setPosition(1145, 280);
            gr.addActor(m6);
            Image m7 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m7.setPosition(1145, 710);
            gr.addActor(m7);
            Image m8 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m8.setPosition(1145, 1145);
            gr.addActor(m8);
        }
        for (i = 0; i <= boardsize; i++) {
            for (int j = 0; j <= boardsize; j++) {
                Image img = bgCells[0][0];
                PieceView piece = pieces[i][j];
                piece.setState(Board.CellState.None);
                // Centres each stone on its tile's lower-left corner, so index boardsize lands on
                // the far edge of the last tile. With 70 px tiles and borderWidth 2, index 0 sits
                // at 72 − 35 = 37.
                piece.setPosition((i + 1) * (img.getWidth() + borderWidth) - img.getWidth() / 2, (j + 1) * (img.getHeight() + borderWidth) - img.getHeight() / 2);
                gr.addActor(piece);
            }
        }
    }

    /**
     * Confirms a restart. Button 1 starts a new game with the current options, removes any
     * territory dots and logs the abandoned game with the Result "Cancel". Button 0 and the back
     * key only close the dialog.
     */
    private void initDialogRestart() {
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
                    OnePlayer.this.newGame(OnePlayer.this.isHumanTurn);
                    Map<String, String> params = OnePlayer.this.game.getDefaultFlurryParams();
                    params.put("Level", "" + aiLevel);
                    params.put("Result", "Cancel");
                    params.put("Mode", "One Player");
                    params.put("ThemeSelected", "" + themeIndex);
                    // imgMark stays null until checkEnd has run once, so a restart in the first
                    // game skips this step.
                    if (imgMark != null && imgMark.size() > 0) {
                        for (Image image : imgMark) {
                            grBoard.removeActor(image);
                        }
                    }
                    OnePlayer.this.game.logFlurry(GoPro.EVENT_RECORDGAME, params);
                }
            }
        };
        float labelWidth = getDimen("dlg_quit_label_width");
        float labelPad = getDimen("dlg_quit_label_pad");
        Label lbl = new Label("Do you want to play a new game?", game.skin, "black");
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
     * On button 1 the engine receives GTP quit, the abandoned game is logged, a sound plays, and
     * the screen switches to home or options according to quitToHome. The dialog then removes
     * itself. Button 0 and the back key only hide it.
     */
    private void initDialogQuit() {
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
                    Map<String, String> params = OnePlayer.this.game.getDefaultFlurryParams();
                    params.put("Level", "" + aiLevel);
                    params.put("Result", "Cancel");
                    params.put("Mode", "One Player");
                    params.put("ThemeSelected", "" + themeIndex);
                    String quitresult = GnuGoConnection.playGTP("quit");
                    vpoint.game.gopro.Debug.log("quit result = " + quitresult);
                    OnePlayer.this.game.logFlurry(GoPro.EVENT_RECORDGAME, params);
                    OnePlayer.this.game.sound.play(SoundManager.GameSound.Quit);
                    if (quitToHome) {
                        OnePlayer.this.game.show(GameScreen.HOME);
                        OnePlayer.this.game.showAdsIfLater(7 * 60 * 1000);
                    } else {
                        OnePlayer.this.game.show(GameScreen.OPTION);
                        OnePlayer.this.game.showAdsIfLater(7 * 60 * 1000);
                    }
                    remove();
                } else if (object.equals(2)) {
                    hide();
                }
            }
        };
        float labelWidth = getDimen("dlg_quit_label_width");
        float labelPad = getDimen("dlg_quit_label_pad");
        Label lbl = new Label("Do you want to quit the game?", game.skin, "black");
        lbl.setWidth(labelWidth);
        lbl.setWrap(true);
        lbl.setAlignment(Align.center);
        dlgQuit.getTable().add(lbl).width(labelWidth).pad(labelPad);
        Button btnQuit = new Button(game.skin, "btn_quit");
        Button btnQuitSave = new Button(game.skin, "btn_cancel");
        Button btnCancel = new Button(game.skin, "btn_cancel");
        btnQuit.addListener(ClickListener.listener);
        btnQuitSave.addListener(ClickListener.listener);
        btnCancel.addListener(ClickListener.listener);
        dlgQuit.button(btnQuit, 1);
        dlgQuit.button(btnCancel, 0);
    }

    /**
     * show is overridden so that the text, sound and analytics result are chosen from result each
     * time the dialog opens, and layout runs again because the label text changes. Button 1
     * restarts, 2 closes, and 0 opens the review screen; the back key goes to the option screen.
     */
    private void initDialogGameOver() {
        final Label lbl = new Label("Do you want to play a new game?", game.skin, "red");
        dlgGameOver = new CommonDialog(game.skin) {

            @Override
            protected void onBackKeyPressed() {
                remove();
                OnePlayer.this.game.show(GameScreen.OPTION);
            }

            @Override
            protected void result(Object object) {
                if (object.equals(0)) {
                    remove();
                    // Hands the review screen the record that onGameOver saved just before this
                    // dialog opened.
                    ReviewScreen scr = (ReviewScreen) OnePlayer.this.game.show(GameScreen.REVIEW);
                    scr.initGame(record, GameScreen.OPTION);
                    OnePlayer.this.game.showAdsIfLater(7 * 60 * 1000);
                } else if (object.equals(1)) {
                    OnePlayer.this.newGame(OnePlayer.this.isHumanTurn);
                    if (imgMark.size() > 0) {
                        for (Image image : imgMark) {
                            grBoard.removeActor(image);
                        }
                    }
                    OnePlayer.this.game.showAdsIfLater(7 * 60 * 1000);
                } else if (object.equals(2)) {
                    hide();
                }
            }

            @Override
            public Dialog show(Stage stage) {
                Map<String, String> params = OnePlayer.this.game.getDefaultFlurryParams();
                params.put("Level", "" + aiLevel);
                // result of 0 means a draw, a positive value means the human won, and a negative
                // value means the computer won.
                if (result == 0) {
                    params.put("Result", "Draw");
                    OnePlayer.this.game.sound.play(SoundManager.GameSound.Draw);
                    lbl.setText("Draw!");
                } else if (result > 0) {
                    params.put("Result", "Win");
                    OnePlayer.this.game.sound.play(SoundManager.GameSound.Win);
                    lbl.setText(HumanName + " win!");
                } else {
                    params.put("Result", "Lose");
                    OnePlayer.this.game.sound.play(SoundManager.GameSound.Lose);
                    lbl.setText("Computer win!");
                }
                params.put("Mode", "One Player");
                params.put("ThemeSelected", "" + themeIndex);
                OnePlayer.this.game.logFlurry(GoPro.EVENT_RECORDGAME, params);
                layout();
                return super.show(stage);
            }
        };
        dlgGameOver.getTitleCell().setActor(new Image(uiAtlas.findRegion("text_gameover")));
        float labelWidth = getDimen("dlg_quit_label_width");
        float labelPad = getDimen("dlg_quit_label_pad");
        lbl.setWidth(labelWidth);
        lbl.setFontScale(1.5f);
        lbl.setAlignment(Align.center);
        dlgGameOver.getTable().add(lbl).width(labelWidth).pad(labelPad);
        Button btnRestart = new Button(game.skin, "btn_restart");
        Button btnReview = new Button(game.skin, "btn_review");
        Button btnCancel = new Button(game.skin, "btn_cancel");
        btnRestart.addListener(ClickListener.listener);
        btnReview.addListener(ClickListener.listener);
        dlgGameOver.button(btnRestart, 1);
        dlgGameOver.button(btnCancel, 2);
        dlgGameOver.button(btnReview, 0);
    }

    /**
     * Moves to the next theme and wraps to 0 after the last one, so with three backgrounds theme 2
     * goes to 0. The loader being attached to the stage marks a load in progress, so a second
     * press during loading shows only a toast.
     */
    private void changeTheme() {
        if (loadResourceActor.getParent() != null) {
            Toast.show(stage, game.skin, "Loading...Please wait!");
        } else {
            this.pendingTheme = this.themeIndex + 1;
            if (this.pendingTheme >= this.arrBackground.size) {
                this.pendingTheme = 0;
            }
            stage.addActor(this.loadResourceActor);
        }
    }

    /**
     * Switches every themed drawable to the given theme and redraws all stones. It reads both
     * players, bgCells and pieces, so initGame must have created them. The stone drawable fields
     * are updated before the grid loop because initDrawable copies whatever those fields hold.
     */
    private void setTheme(int themeIndex) {
        this.themeIndex = themeIndex;
        imgBackGround.setDrawable(arrBackground.get(themeIndex));

        tblMenu.setBackground(arrBgTableMenu.get(themeIndex));
        imgMenu.setDrawable(arrBgBtnMenu.get(themeIndex));
        imgPass.setDrawable(arrBgButtonPass.get(themeIndex));

        // dStep is assigned only here, so setPutable and initDrawable depend on setTheme having
        // run at least once.
        dStep = new TextureRegionDrawable(uiAtlas.findRegion("bg_buocdi"));
        dBlack = arrBlacks.get(themeIndex);
        dBlackPress = arrBlacksPressed.get(themeIndex);
        dWhite = arrWhites.get(themeIndex);
        dWhitePress = arrWhitesPressed.get(themeIndex);

        // Each badge shows its own player's colour, while the small trios beside each badge show
        // the opponent's colour, as prisoners would.
        imgHumanPiece.setDrawable((HumanPlayer.getFlag() == Board.CellState.Black) ? dBlack : dWhite);
        imgCPUPiece.setDrawable((CPUPlayer.getFlag() == Board.CellState.Black) ? dBlack : dWhite);
        imgb1.setDrawable((CPUPlayer.getFlag() == Board.CellState.Black) ? dBlack : dWhite);
        imgb2.setDrawable((CPUPlayer.getFlag() == Board.CellState.Black) ? dBlack : dWhite);
        imgb3.setDrawable((CPUPlayer.getFlag() == Board.CellState.Black) ? dBlack : dWhite);
        imgw1.setDrawable((HumanPlayer.getFlag() == Board.CellState.Black) ? dBlack : dWhite);
        imgw2.setDrawable((HumanPlayer.getFlag() == Board.CellState.Black) ? dBlack : dWhite);
        imgw3.setDrawable((HumanPlayer.getFlag() == Board.CellState.Black) ? dBlack : dWhite);

        int i, j;
        for (i = 0; i < boardsize; i++) {
            for (j = 0; j < boardsize; j++) {
                bgCells[i][j].setDrawable(arrBgCellNormal.get(themeIndex));
            }
        }
        for (i = 0; i < boardsize + 1; i++) {
            for (j = 0; j < boardsize + 1; j++) {
                pieces[i][j].initDrawable();
            }
        }
    }

    /**
     * Gets the engine's opening move when the human is White, asking for black explicitly because
     * resetGame calls it only for that case. It runs on the caller's thread and places the stone
     * without the grow animation.
     */
    public void genMove() {
        lastTurn = LastTurn.CPU;
        String gen = GnuGoConnection.playGTP("genmove black");
        Debug.log("gen:" + gen + "|");
        String[] parts = gen.trim().split(" ");
        if (gen.startsWith("=")) {
            isHumanTurn = true;
            timeCount = 0;
            lblCPUTime.setText(Utils.secondsToTimeString(0));
            // A pass on the opening move only shows a toast, and scoring waits for the human's
            // answer.
            if (parts[1].equalsIgnoreCase("PASS")) {
                isAIPass = true;
                Toast.show(stage, game.skin, "AI pass move");
            } else {
                char col = parts[1].charAt(0);
                int rowIndex = chars.indexOf(col);
                int colIndex = Integer.parseInt(parts[1].substring(1)) - 1;
                Debug.log("Vi tri may tinh danh: rowIndex = " + rowIndex + " colIndex = " + colIndex);
                if (colIndex >= 0 && rowIndex >= 0) {
                    logMove(rowIndex, colIndex, CPUPlayer.getFlag());
                    if (lastPiece != null) {
                        if (lastTurn == LastTurn.CPU) {
                            lastPiece.setState(CPUPlayer.getFlag());
                        } else {
                            lastPiece.setState(HumanPlayer.getFlag());
                        }
                    }
                    // setStateWithoutGrow places the stone with no scale-in animation.
                    pieces[rowIndex][colIndex].setStateWithoutGrow((CPUPlayer.getFlag() == Board.CellState.Black) ? Board.CellState.BlackPressed : Board.CellState.WhitePressed);
                    lastPiece = pieces[rowIndex][colIndex];
                    scrollTo(scroll, rowIndex, colIndex);
                    syncBoard(false);
                    // Hands the turn ring back to the human once the engine's stone is on the
                    // board.
                    stage.addActor(imgHumanXoay);
                    imgCPUXoay.remove();
                }
                Toast.show(stage, game.skin, "Your move");
            }
        } else {
            Toast.show(stage, game.skin, "AI not move");
        }
    }

    /**
     * onGameStarting runs first and empties the stones without animation, so resetGame's
     * setState(None) afterwards only animates the extra row and column that onGameStarting's loops
     * leave out. The computer avatar then switches to the picture for the level.
     */
    private void newGame(boolean playerPlayFirst) {
        onGameStarting();
        resetGame(aiLevel.getIndex());
        imgAvatarCPU.setDrawable(arrBgAI.get(aiLevel.getIndex()));
    }

    /**
     * Plays the human's move at the tapped intersection and then hands the engine's reply to a
     * worker thread. Taps are ignored after game over or while the engine is to move. An illegal
     * move leaves the turn unchanged and shows the engine's message.
     */
    private void onClickCell(final PieceView piece) {
        if (isGameOver) {
            return;
        }
        if (!isHumanTurn) {
            return;
        }
        lblHumanTime.setText(Utils.secondsToTimeString(0));
        game.sound.play(SoundManager.GameSound.Put);
        // PieceView indices are 0-based, so the piece at (2, 4) becomes toVertex(3, 5), which is
        // "C5".
        String vertex = toVertex(piece.x + 1, piece.y + 1);
        Debug.log("put at: " + vertex);
        final String reply = GnuGoConnection.playGTP(HumanPlayer.getColorName() + " " + vertex);
        Debug.log("result: " + reply);
        if (reply.startsWith("=")) {
            stage.addActor(imgCPUXoay);
            imgHumanXoay.remove();
            logMove(piece.x, piece.y, HumanPlayer.getFlag());
            if (lastPiece != null) {
                if (lastPiece.getState() == (Board.CellState.BlackPressed)) {
                    lastPiece.setState(Board.CellState.Black);
                } else {
                    lastPiece.setState(Board.CellState.White);
                }
            }
            lastTurn = LastTurn.Human;
            // Posted runnables run in the order they are queued, so this runs before the engine
            // reply posted later from the worker thread. The reply therefore finds the stone in
            // its pressed state when it demotes lastPiece.
            Gdx.app.postRunnable(new Runnable() {

                public void run() {
                    piece.setState((HumanPlayer.getFlag() == Board.CellState.Black) ? Board.CellState.BlackPressed : Board.CellState.WhitePressed);
                }
            });
            lastPiece = piece;
            // The engine moves next, so hasAnyMove in syncBoard checks its legal moves.
            isHumanTurn = false;
            // Removes any engine stones that this move captured and credits them to HumanEarn.
            syncBoard(true);
            timeCount = 0;
            // Keeps the slow genmove call off the render thread so the screen keeps animating
            // while the engine thinks.
            new Thread(new Runnable() {

                public void run() {
                    final String gen = GnuGoConnection.playGTP("genmove " + CPUPlayer.getColorName());
                    final String[] parts = gen.trim().split(" ");
                    // The engine thinks on this thread; its reply changes the board on the render
                    // thread.
                    Gdx.app.postRunnable(new Runnable() {

                        public void run() {
                            // Handles the reply like the pass button does, except that an engine
                            // pass here does not end the game. It only sets isAIPass so that the
                            // human's next pass will end it.
                            if (gen.startsWith("=")) {
                                isHumanTurn = true;
                                timeCount = 0;
                                lblCPUTime.setText(Utils.secondsToTimeString(0));
                                if (parts[1].equalsIgnoreCase("PASS")) {
                                    isAIPass = true;
                                    lastTurn = LastTurn.Human;
                                    Toast.show(stage, game.skin, "AI pass move");
                                } else if (parts[1].equalsIgnoreCase("resign")) {
                                    onGameOver(1, 0);
                                } else {
                                    isAIPass = false;
                                    char col = parts[1].charAt(0);
                                    int rowIndex = chars.indexOf(col);
                                    int colIndex = Integer.parseInt(parts[1].substring(1)) - 1;
                                    Debug.log("Vi tri may tinh danh: rowIndex = " + rowIndex + " colIndex = " + colIndex);
                                    if (colIndex >= 0 && rowIndex >= 0) {
                                        logMove(rowIndex, colIndex, CPUPlayer.getFlag());

                                        // lastPiece at this point is the human stone from this
                                        // turn, which the earlier posted runnable has already set
                                        // to pressed.
                                        if (lastPiece.getState() == (Board.CellState.BlackPressed)) {
                                            lastPiece.setState(Board.CellState.Black);
                                        } else {
                                            lastPiece.setState(Board.CellState.White);
                                        }

                                        lastTurn = LastTurn.CPU;
                                        pieces[rowIndex][colIndex].setState((CPUPlayer.getFlag() == Board.CellState.Black) ? Board.CellState.BlackPressed : Board.CellState.WhitePressed);
                                        lastPiece = pieces[rowIndex][colIndex];
                                        scrollTo(scroll, rowIndex, colIndex);
                                        syncBoard(false);
                                    }
                                    Toast.show(stage, game.skin, "Your move");
                                }
                                stage.addActor(imgHumanXoay);
                                imgCPUXoay.remove();
                            } else {
                                Toast.show(stage, game.skin, "AI not move");
                            }
                        }
                    });
                }
            }).start();
        } else {
            // A GTP failure reply begins with a status character, which substring(1) drops, so the
            // toast shows only the engine's message.
            Toast.show(stage, game.skin, reply.substring(1).trim());
        }
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        Gdx.gl.glClearColor(0f, 0f, 0f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (actGame) {
            stage.act(delta);
        }
        stage.draw();
        timeCount += delta;
        playTime += delta;
    }

    public void updateBoard(Board board) {
    }

    /**
     * Clears the history and play time and resets stones without animation. Only indices below
     * boardsize are covered, and resetGame empties the last row and column.
     */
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
     * number1 is the human score and number2 is the computer score. result is the sign of their
     * difference, so 12 to 9 gives 1 (a win) and 7 to 7 gives 0. The record is saved before the
     * dialog opens because the dialog's review button reads it.
     */
    public void onGameOver(int number1, int number2) {
        isGameOver = true;
        result = (int) Math.signum(number1 - number2);
        // Save game
        record = new GameRecord();
        record.setN1(number1);
        record.setN2(number2);
        record.setOpponent(aiLevel.getIndex());
        record.setPlayer1Name(HumanName);
        record.setPlayer2Name(aiLevel.getName());
        record.setPlayTime(playTime);
        record.setResult(result);
        record.setStepDetails(history);
        record.setTime(new Date());
        record.setTimeRemain1(0);
        record.setTimeRemain2(0);
        record.setMode(0);
        record.setSetupTime(-1);
        record.setThemeIndex(themeIndex);
        // Stores 1 when the human played Black and 0 when the human played White.
        record.setColor((HumanColor == Board.CellState.Black) ? 1 : 0);
        record.setBoardSize(boardsize);
        game.saveRecord(record);
        dlgGameOver.show(stage);
    }

    public void onTimeOver(APlayer win, float timeRemain) {
    }

    /**
     * Appends "x|y|1 " for a black stone and "x|y|-1 " for a white one; any other flag, such as a
     * pressed state, adds nothing. Black at pieces[2][4] appends "2|4|1 ".
     */
    public void logMove(int x, int y, Board.CellState flag) {
        if (flag == Board.CellState.Black) {
            history += "" + x + "|" + y + "|" + 1 + " ";
        } else if (flag == Board.CellState.White) {
            history += "" + x + "|" + y + "|" + (-1) + " ";
        }
    }

    @Override
    protected void onBackKeyPress() {
        quitToHome = false;
        dlgQuit.show(stage);
    }

    /**
     * rowIndex is 1-based into chars, and colIndex is already the 1-based row number, so
     * toVertex(3, 5) gives "C5".
     */
    private String toVertex(int rowIndex, int colIndex) {
        return chars.charAt(rowIndex - 1) + "" + colIndex;
    }

    /**
     * Restarts the engine for a new game. It loads the native library if it can, and a failure is
     * only logged. It then initialises GTP at the level, sizes the engine board one larger than
     * the tile count, and clears both board and cache. Local counters, snapshots and the highlight
     * are then reset and every intersection is emptied.
     */
    private void resetGame(float level) {
        try {
            System.loadLibrary("gnuGo-3.8");
        } catch (Exception | UnsatisfiedLinkError e) {
            Debug.log("System.loadLibrary(gnuGo-3.8) error: " + e);
        }
        isGameOver = false;
        GnuGoConnection.initGTP(level);
        GnuGoConnection.playGTP("boardsize " + (boardsize + 1));
        GnuGoConnection.playGTP("clear_board");
        GnuGoConnection.playGTP("clear_cache");
        GnuGoConnection.playGTP("level " + level);
        lblHumanEarnNumber.setText("0");
        lblCPUEarnNumber.setText("0");
        HumanEarn = 0;
        CPUEarn = 0;
        blackScore = whiteScore = 0;
        timeCount = 0;
        isAIPass = false;
        lastHumanStone = "";
        lastCPUStone = "";
        // Forced to true here. For a White human, genMove runs next and sets it to true again once
        // the engine's first stone is placed.
        isHumanTurn = true;
        lastPiece = null;
        int i, j;
        for (i = 0; i < boardsize + 1; i++) {
            for (j = 0; j < boardsize + 1; j++) {
                pieces[i][j].setState(Board.CellState.None);
            }
        }
        // The engine takes Black whenever the human chose White, and Black moves first in Go.
        if (HumanColor == Board.CellState.White) {
            genMove();
        }
    }

    /**
     * Aims the pane at an intersection using the tile width for both offsets, which treats tiles
     * as square. pieces[3][5] with 70 px tiles targets (210, 350), with half the pane's size as
     * the target area.
     */
    private void scrollTo(final ScrollPane sc, int row, int col) {
        float x = row * bgCells[0][0].getWidth();
        float y = col * bgCells[0][0].getWidth();
        sc.setVelocityX(100);
        sc.setVelocityY(100);
        sc.scrollTo(x, y, sc.getWidth() * 0.5f, sc.getHeight() * 0.5f);
    }

    /**
     * Records which side placed the latest stone; onClickCell and genMove set it.
     */
    enum LastTurn {

        Human, CPU;
    }

    /**
     * Finds stones of the side that did not just move which vanished since the last snapshot, and
     * counts them as captures for the mover. The first call for a side takes the current list, so
     * nothing counts as captured. Both snapshots are refreshed at the end.
     */
    private void syncBoard(final boolean humanMoved) {
        String listStone;
        // Under Go rules only the side that did not move can lose stones to a move, so its list is
        // the one compared.
        if (humanMoved) {
            listStone = GnuGoConnection.playGTP("list_stones " + CPUPlayer.getColorName()).trim();
        } else {
            listStone = GnuGoConnection.playGTP("list_stones " + HumanPlayer.getColorName()).trim();
        }
        String[] lastvertices;
        if (humanMoved) {
            if (lastCPUStone.length() > 0) {
                lastvertices = lastCPUStone.split(" ");
            } else {
                lastCPUStone = listStone;
                lastvertices = listStone.split(" ");
            }
        } else {
            if (lastHumanStone.length() > 0) {
                lastvertices = lastHumanStone.split(" ");
            } else {
                lastHumanStone = listStone;
                lastvertices = listStone.split(" ");
            }
        }
        String[] vertices = listStone.split(" ");
        // The comparison runs only on a success reply, and the leading "=" token is removed from
        // the set together with the stones that are still present. With the snapshot "= C5 D4" and
        // the current list "= D4", only C5 remains, which counts one capture and empties
        // pieces[2][4].
        if (vertices[0].equalsIgnoreCase("=")) {
            // stones that were on the board before but are gone now were captured
            Set<String> remaining = new HashSet<String>(Arrays.asList(lastvertices));
            for (int i = 0; i < vertices.length; i++) {
                vertices[i] = vertices[i].trim();
                if (remaining.contains(vertices[i])) {
                    remaining.remove(vertices[i]);
                }
            }

            for (String stone : remaining) {
                if (stone.equals("\n\n") || stone.startsWith("=")) {
                    continue;
                }
                if (humanMoved) {
                    HumanEarn++;
                    lblHumanEarnNumber.setText("" + HumanEarn);
                } else {
                    CPUEarn++;
                    lblCPUEarnNumber.setText("" + CPUEarn);
                }
                char col = stone.charAt(0);
                int rowIndex = chars.indexOf(col);
                int colIndex = Integer.parseInt(stone.substring(1)) - 1;
                Debug.log("Vi tri remove: rowIndex = " + rowIndex + " colIndex = " + colIndex);
                if (colIndex >= 0 && rowIndex >= 0) {
                    pieces[rowIndex][colIndex].setState(Board.CellState.None);
                }
            }
        }
        lastCPUStone = GnuGoConnection.playGTP("list_stones " + CPUPlayer.getColorName()).trim();
        lastHumanStone = GnuGoConnection.playGTP("list_stones " + HumanPlayer.getColorName()).trim();
        // Asks about the side now to move, so callers must have flipped isHumanTurn first, as
        // onClickCell does before its call.
        if (!hasAnyMove()) {
            isGameOver = true;
            checkEnd();
        }
    }

    /**
     * Treats a reply shorter than the stored snapshot as stones having left the board. Unlike
     * syncBoard, it stores its snapshot with the "=" removed.
     */
    void removeCPUStone() {
        String currentStone = GnuGoConnection.playGTP("list_stones white").replace("=", "").trim();
        if (currentStone.length() < lastCPUStone.length()) {
            Debug.log("currentWhiteStone: " + currentStone + "\r\nlastWhiteStone:" + lastCPUStone);
            String[] tmp = currentStone.split(" ");
            for (String stone : tmp) {
                lastCPUStone.replace(" " + stone.trim(), "").trim();
            }
            Debug.log("remove whitestone: " + lastCPUStone);
            tmp = lastCPUStone.split(" ");
            for (String stone : tmp) {
                if (stone.equals("\n\n") || stone.startsWith("=") || stone.equals("")) {
                    continue;
                }
                char col = stone.charAt(0);
                int rowIndex = chars.indexOf(col);
                int colIndex = Integer.parseInt(stone.substring(1)) - 1;
                Debug.log("Vi tri remove: rowIndex = " + rowIndex + " colIndex = " + colIndex);
                if (colIndex >= 0 && rowIndex >= 0) {
                    pieces[rowIndex][colIndex].setState(Board.CellState.None);
                }
            }
            lastCPUStone = GnuGoConnection.playGTP("list_stones " + CPUPlayer.getColorName()).replace("=", "").trim();
        } else {
            lastCPUStone = currentStone;
        }
    }

    /**
     * Works like removeCPUStone for the human's colour: a shorter reply than the snapshot is taken
     * as removed stones, and the snapshot is stored with the "=" removed.
     */
    void removeHumanStone() {
        String currentStone = GnuGoConnection.playGTP("list_stones " + HumanPlayer.getColorName()).replace("=", "").trim();

        if (currentStone.length() < lastHumanStone.length()) {
            String[] tmp = currentStone.split(" ");

            Debug.log("currentBlackStone: " + currentStone + "\r\nlastBlackStone:" + lastHumanStone);
            for (String stone : tmp) {
                lastHumanStone.replace(" " + stone.trim(), "").trim();
            }
            Debug.log("remove blackstone: " + lastHumanStone);
            tmp = lastHumanStone.split(" ");
            for (String stone : tmp) {
                if (stone.equals("\n\n") || stone.startsWith("=") || stone.equals("")) {
                    continue;
                }
                char col = stone.charAt(0);
                int rowIndex = chars.indexOf(col);
                int colIndex = Integer.parseInt(stone.substring(1)) - 1;
                Debug.log("Vi tri remove: rowIndex = " + rowIndex + " colIndex = " + colIndex);
                if (colIndex >= 0 && rowIndex >= 0) {
                    pieces[rowIndex][colIndex].setState(Board.CellState.None);
                }
            }
            lastHumanStone = GnuGoConnection.playGTP("list_stones " + HumanPlayer.getColorName()).replace("=", "").trim();
        } else {
            lastHumanStone = currentStone;
        }
    }

    /**
     * Asks all_legal for the side chosen by isHumanTurn. Once the "=" is stripped, an empty list
     * means no legal move, which also sets isGameOver.
     */
    private boolean hasAnyMove() {
        String legalMoves = GnuGoConnection.playGTP("all_legal " + ((isHumanTurn) ? HumanPlayer.getColorName() : CPUPlayer.getColorName())).replace("=", "").trim();
        if (legalMoves.length() > 0) {
            return true;
        } else {
            isGameOver = true;
            return false;
        }
    }

    /**
     * Scores the finished game. Every intersection is sent to final_status, and only "=
     * white_territory" and "= black_territory" count. Each adds a point for that colour, a dot on
     * the board and an entry in the owner's territory list, while any other answer is ignored.
     * Prisoners are then animated into territory, and after 3.5 s onGameOver receives the totals.
     */
    private void checkEnd() {
        isGameOver = true;
        territoriesCPU = new ArrayList();
        territoriesHuman = new ArrayList();
        imgMark = new ArrayList();
        // The answer is only logged. isGameOver is already set above, whatever hasAnyMove returns.
        boolean anyMoveLeft = hasAnyMove();
        Debug.log(" hasanymove " + anyMoveLeft);
        String status;
        String verti;
        for (int i = 0; i < boardsize + 1; i++) {
            char c = chars.charAt(i);
            for (int j = 0; j < boardsize + 1; j++) {
                final PieceView p = pieces[i][j];
                verti = c + "" + (j + 1);
                status = GnuGoConnection.playGTP("final_status " + verti).trim();
                if (status.equals("= white_territory")) {
                    if (HumanPlayer.getFlag() == Board.CellState.White) {
                        territoriesHuman.add(p);
                    } else {
                        territoriesCPU.add(p);
                    }
                    // The score adds to the running value, which resetGame sets back to zero for
                    // each new game.
                    whiteScore++;
                    Image imgmark = new Image(tWhiteMark);
                    // Centres the dot on the stone by offsetting half the stone's size and then
                    // half the dot's size.
                    imgmark.setPosition(p.getX() + p.getWidth() / 2 - imgmark.getWidth() / 2, p.getY() + p.getHeight() / 2 - imgmark.getHeight() / 2);
                    imgMark.add(imgmark);
                    grBoard.addActor(imgmark);

                } else if (status.equals("= black_territory")) {
                    if (HumanPlayer.getFlag() == Board.CellState.Black) {
                        territoriesHuman.add(p);
                    } else {
                        territoriesCPU.add(p);
                    }
                    blackScore++;
                    Image imgmark = new Image(tBlackMark);
                    imgmark.setPosition(p.getX() + p.getWidth() / 2 - imgmark.getWidth() / 2, p.getY() + p.getHeight() / 2 - imgmark.getHeight() / 2);
                    imgMark.add(imgmark);
                    grBoard.addActor(imgmark);
                }
            }
        }
        Debug.log("blackScore: " + blackScore + " whiteScore: " + whiteScore);
        // Copied first because the animation callbacks count CPUEarn down while the final score
        // still needs the original number of prisoners.
        int tempCPUCount = CPUEarn;
        // CPUEarn counts the human stones that the engine captured. Each one flies from imgw1 in
        // the human's colour onto a human territory point over 2.5 s, which then holds a human
        // stone. The animation runs only if there is a point for every prisoner, so 3 prisoners
        // and 5 points fill the first 3; the score counts the prisoners either way.
        if (CPUEarn <= territoriesHuman.size()) {
            for (int i = 0; i < tempCPUCount; i++) {
                final Image img = new Image((HumanPlayer.getFlag() == Board.CellState.Black) ? dBlack : dWhite);
                img.setScale(0.7f);
                stage.addActor(img);
                img.setPosition(imgw1.getX(), imgw1.getY());
                final PieceView tmp = territoriesHuman.get(i);
                // The flying images live on the stage, so each target point is converted from
                // board-group coordinates into stage coordinates.
                Vector2 vt2 = grBoard.localToStageCoordinates(new Vector2(tmp.getX(), tmp.getY()));
                img.addAction(Actions.sequence(Actions.moveTo(vt2.x, vt2.y, 2.5f), Actions.run(new Runnable() {

                     @Override
                     public void run() {
                         img.remove();
                         tmp.setState(HumanPlayer.getFlag());
                         CPUEarn--;
                         lblCPUEarnNumber.setText("" + CPUEarn);
                     }
                 })));
            }
        }
        int tempHumanCount = HumanEarn;
        // Mirrors the block above for the human's prisoners, which fly in the computer's colour
        // from imgb1 onto computer territory over 3.5 s.
        if (HumanEarn <= territoriesCPU.size()) {
            for (int i = 0; i < tempHumanCount; i++) {
                final Image img = new Image((CPUPlayer.getFlag() == Board.CellState.Black) ? dBlack : dWhite);
                img.setScale(0.7f);
                stage.addActor(img);
                img.setPosition(imgb1.getX(), imgb1.getY());
                final PieceView tmp = territoriesCPU.get(i);
                Vector2 vt2 = grBoard.localToStageCoordinates(new Vector2(tmp.getX(), tmp.getY()));
                img.addAction(Actions.sequence(Actions.moveTo(vt2.x, vt2.y, 3.5f), Actions.run(new Runnable() {

                     @Override
                     public void run() {
                         img.remove();
                         tmp.setState(CPUPlayer.getFlag());
                         HumanEarn--;
                         lblHumanEarnNumber.setText("" + HumanEarn);
                     }
                 })));
            }
        }
        // The 3.5 s delay matches the slower of the two animations, so the result dialog opens
        // after the prisoners have landed.
        stage.addAction(Actions.sequence(Actions.delay(3.5f), Actions.run(new Runnable() {

             @Override
             public void run() {
                 // onGameOver expects the human score first; each score is territory plus the
                 // prisoners taken.
                 if (HumanPlayer.getFlag() == Board.CellState.Black) {
                     onGameOver(blackScore + tempHumanCount, whiteScore + tempCPUCount);
                 } else {
                     onGameOver(whiteScore + tempHumanCount, blackScore + tempCPUCount);
                 }
             }
         })));
    }

    /**
     * Saves the current game with both scores set to 0 and the current result value, then returns
     * to the option screen.
     */
    public void onSaveGame() {
        record = new GameRecord();
        record.setN1(0);
        record.setN2(0);
        record.setOpponent(aiLevel.getIndex());
        record.setPlayer1Name(HumanName);
        record.setPlayer2Name(aiLevel.getName());
        record.setPlayTime(playTime);
        record.setResult(result);
        record.setStepDetails(history);
        record.setTime(new Date());
        record.setTimeRemain1(0);
        record.setTimeRemain2(0);
        record.setMode(0);
        record.setSetupTime(-1);
        record.setThemeIndex(themeIndex);
        record.setColor((HumanColor == Board.CellState.Black) ? 1 : 0);
        record.setBoardSize(boardsize);
        game.saveRecord(record);
        game.show(GameScreen.OPTION);
    }

    /**
     * Counts territory for both colours the same way checkEnd does and shows the totals in a toast
     * only, without changing any game state.
     */
    void finalScore() {
        String status;
        String verti;
        int bScore = 0;
        int wScore = 0;
        for (int i = 0; i < boardsize + 1; i++) {
            char c = chars.charAt(i);
            for (int j = 0; j < boardsize + 1; j++) {
                verti = c + "" + (j + 1);
                status = GnuGoConnection.playGTP("final_status " + verti).trim();
                if (status.equals("= white_territory")) {
                    wScore++;
                } else if (status.equals("= black_territory")) {
                    bScore++;
                }
            }
        }
        Debug.log("blackScore: " + bScore + " whiteScore: " + wScore);
        Toast.show(stage, game.skin, "blackScore: " + bScore + " whiteScore: " + wScore);
    }

    /**
     * An Image for one intersection. state is its logical content, and the drawable follows it,
     * sometimes after an animation. x and y are its indices in pieces.
     */
    class PieceView extends Image {

        /**
         * When true and putableVisible is set, the empty point shows the dStep marker.
         */
        public boolean isPutable = false;
        public Board.CellState state = Board.CellState.None;
        public int x;
        public int y;
        
        /**
         * Leaves size zero, state None and no drawable.
         */
        public PieceView() {
        }
  
        /**
         * setState receives the value already stored, so it does nothing here, and the drawable is
         * set to dNone directly. The size is cellWidth by cellHeight with a centred origin, so
         * scale animations grow and squash about the middle.
         */
        public PieceView(final int x, final int y, final Board.CellState state) {
            this.x = x;
            this.y = y;
            this.state = state;
            setSize(cellWidth, cellHeight);
            setOrigin(getWidth() / 2, getHeight() / 2);
            setState(state);
            setDrawable(dNone);
        }

        /**
         * Shows the marker only when both flags are true. Otherwise a point that is still empty
         * goes back to dNone, and a stone is left unchanged.
         */
        public void setPutable(boolean putable) {
            this.isPutable = putable;
            if (putable && putableVisible) {
                setDrawable(dStep);
            } else {
                if (state == Board.CellState.None) {
                    setDrawable(dNone);
                }
            }
        }

        /**
         * Sets state at once and animates the drawable. Empty to stone grows from scale 0 over 0.3
         * s. Stone to empty squashes vertically over 0.5 s and then shows dNone at full scale.
         * Stone to stone swaps the drawable after 0.2 s. Setting the current state again does
         * nothing, and any running animation is cancelled first, so rapid changes show only the
         * latest one.
         */
        public void setState(final Board.CellState state) {
            final Board.CellState previousState = this.state;
            if (previousState != state) {
                // cancel previous action;
                this.clearActions();
                if (previousState == Board.CellState.None) {
                    // None -> stone
                    if (state != Board.CellState.None) {
                        Drawable d = null;
                        if (state == Board.CellState.Black) {
                            d = dBlack;
                        } else if (state == Board.CellState.White) {
                            d = dWhite;
                        } else if (state == Board.CellState.BlackPressed) {
                            d = dBlackPress;
                        } else if (state == Board.CellState.WhitePressed) {
                            d = dWhitePress;
                        }
                        setDrawable(d);
                        setScale(0);
                        addAction(Actions.scaleTo(1, 1, 0.3f));
                    }
                } else {
                    if (state == Board.CellState.None) {
                        // scaleTo(1, 0) flattens only the height. The scale is restored afterwards
                        // so that a later stone on this point draws at full size.
                        addAction(Actions.sequence(Actions.scaleTo(1, 0, 0.5f), Actions.run(new Runnable() {
                             @Override
                             public void run() {
                                 PieceView.this.setScale(1);
                                 PieceView.this.setDrawable(dNone);

                             }
                         })));
                    } else {
                        // scaleTo(1, 1) works as a pause and also restores full scale if a
                        // cancelled animation left the stone partly scaled.
                        addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.2f),
                                Actions.run(new Runnable() {
                                             @Override
                                             public void run() {
                                                 if (state == Board.CellState.Black) {
                                                     setDrawable(dBlack);
                                                 } else if (state == Board.CellState.White) {
                                                     setDrawable(dWhite);
                                                 } else if (state == Board.CellState.BlackPressed) {
                                                     setDrawable(dBlackPress);
                                                 } else if (state == Board.CellState.WhitePressed) {
                                                     setDrawable(dWhitePress);
                                                 }
                                             }
                                         }),
                                Actions.scaleTo(1, 1, 0.2f)));
                    }
                }
                // state is written before the animations finish, so getState and the callers see
                // the new value immediately.
                this.state = state;
            }
        }

        // Like setState, but a new stone appears without the scale-in animation
        public void setStateWithoutGrow(final Board.CellState state) {
            // Matches setState for the other transitions, except that a stone-to-stone change has
            // no trailing scaleTo after the drawable swap.
            final Board.CellState previousState = this.state;
            Debug.log("state: " + state + "previousState: " + previousState);
            if (previousState != state) {
                // cancel previous action;
                this.clearActions();
                if (previousState == Board.CellState.None) {
                    // None -> stone
                    if (state != Board.CellState.None) {
                        Drawable d = null;
                        if (state == Board.CellState.Black) {
                            d = dBlack;
                        } else if (state == Board.CellState.White) {
                            d = dWhite;
                        } else if (state == Board.CellState.BlackPressed) {
                            d = dBlackPress;
                        } else if (state == Board.CellState.WhitePressed) {
                            d = dWhitePress;
                        }
                        setDrawable(d);
                    }
                } else {
                    if (state == Board.CellState.None) {
                        addAction(Actions.sequence(Actions.scaleTo(1, 0, 0.5f), Actions.run(new Runnable() {
                             @Override
                             public void run() {
                                 PieceView.this.setScale(1);
                                 PieceView.this.setDrawable(dNone);

                             }
                         })));
                    } else {
                        addAction(Actions.sequence(Actions.scaleTo(1, 1, 0.2f),
                                Actions.run(new Runnable() {
                                             @Override
                                             public void run() {
                                                 if (state == Board.CellState.Black) {
                                                     setDrawable(dBlack);
                                                 } else if (state == Board.CellState.White) {
                                                     setDrawable(dWhite);
                                                 } else if (state == Board.CellState.BlackPressed) {
                                                     setDrawable(dBlackPress);
                                                 } else if (state == Board.CellState.WhitePressed) {
                                                     setDrawable(dWhitePress);
                                                 }
                                             }
                                         })
                                ));
                    }
                }
                this.state = state;
            }
        }

        public Board.CellState getState() {
            return state;
        }

        /**
         * Resets scale, state and drawable immediately without cancelling running actions.
         * onGameStarting uses it so that later setState(None) calls become no-ops.
         */
        public void reset() {
            setScale(1);
            state = Board.CellState.None;
            isPutable = false;
            setDrawable(dNone);
        }

        /**
         * Re-reads the current theme's drawables after a theme change. An empty point shows dStep
         * when it is putable and otherwise shows no drawable at all.
         */
        public void initDrawable() {
            switch (state) {
                case Black:
                    setDrawable(dBlack);
                    break;
                case White:
                    setDrawable(dWhite);
                    break;
                case None:
                    if (isPutable) {
                        setDrawable(dStep);
                    } else {
                        setDrawable(null);
                    }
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
     * Attached to the stage while theme resources load; its done callback applies pendingTheme.
     */
    private LoadResourceActor loadResourceActor;
    private float anchorX;
    private float anchorY;
    private float borderWidth;
    /**
     * Per-theme drawables filled in the constructor, indexed by theme number.
     */
    private Array<Drawable> arrBgAI;
    private Array<Drawable> arrBlacks;
    private Array<Drawable> arrBlacksPressed;
    private Array<Drawable> arrBackground;
    private Array<Drawable> arrWhites;
    private Array<Drawable> arrWhitesPressed;
    private Array<Drawable> arrBgBtnMenu;
    private Array<Drawable> arrBgTableMenu;
    private Array<Drawable> arrBgButtonPass;
    private Array<Drawable> arrBgCellNormal;
    private Array<Drawable> arrBgCellFull;
    private TextureAtlas uiAtlas;
    private TextureAtlas themeAtlas;
    /**
     * The current theme's stone drawables, which PieceView reads whenever it sets or refreshes a
     * stone.
     */
    private Drawable dNone;
    private Drawable dBlack;
    private Drawable dWhite;
    private Drawable dBlackPress;
    private Drawable dWhitePress;
    /**
     * The size of every PieceView, taken from the black stone drawable's minimum size.
     */
    private float cellWidth;
    private float cellHeight;
    /**
     * The dots that checkEnd places on white and black territory.
     */
    private Drawable tBlackMark;
    private Drawable tWhiteMark;
    private Image imgBackGround;
    private Label lblHumanEarnNumber;
    private Label lblHumanTime;
    private Label lblCPUEarnNumber;
    private Label lblPlayer2Name;
    private Label lblCPUTime;
    private Table tblMenu;
    private Image imgMenu;
    private Image imgPass;
    private Image imgb1;
    private Image imgb2;
    private Image imgb3;
    private Image imgHumanPiece;
    private Image imgHumanXoay;
    private Image imgw1;
    private Image imgw2;
    private Image imgw3;
    private Image imgCPUPiece;
    private Image imgCPUXoay;
    private Image imgAvatarHuman;
    private Image imgAvatarCPU;
}
