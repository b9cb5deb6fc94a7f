/*
 * Replays a saved game record move by move on a themed board, with buttons to jump to the start,
 * step back, step forward and jump to the end. initGame must run after the constructor: it builds
 * the labels, turn markers and a zoomable board inside a ScrollPane, parses the record's step
 * string into Move objects and resets to the empty position. Each placed stone goes through
 * putStone, which updates its PieceView and sends the move to the GnuGo engine over GTP. syncBoard
 * then compares the engine's stone lists before and after the move to find captured stones, remove
 * them and raise the capture counts. Stepping back has no undo: the engine and board are reset and
 * replayed from the first move, with animations held back through the shared ignoreUpdate flag.
 */
package vpoint.game.screens;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.ligi.gobandroidhd.ai.gnugo.GnuGoConnection;

import vpoint.game.actors.ClickListener;
import vpoint.game.actors.Image;
import vpoint.game.actors.Label;
import vpoint.game.actors.Toast;
import vpoint.game.ai.Board;
import vpoint.game.gopro.Debug;
import vpoint.game.gopro.GameScreen;
import vpoint.game.gopro.Utils;
import vpoint.game.logic.APlayer;
import vpoint.game.logic.IGui;
import vpoint.game.obj.GameRecord;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

/**
 * Also serves as an IGui: updateBoard copies a Board into the piece grid, and the game-over
 * callbacks only show a toast.
 */
public class ReviewScreen extends AbstractScreen implements IGui {
    /**
     * Capture counts shown in the number labels; syncBoard raises them and resetGame sets them
     * back to zero.
     */
    private int Player1Earn = 0;
    private int Player2Earn = 0;
    private GameRecord record;
    private Image imgBackGround, imgPlayer1Piece, imgPlayer2Piece, imgAvatarPlayer1, imgAvatarCPU, imgw1, imgw2, imgw3, imgb1, imgb2, imgb3, imgPlayer1Xoay, imgPlayer2Xoay;
    private ScrollPane scroll;
    /**
     * Index into every theme drawable array, taken from the record in initGame.
     */
    private int themeIndex;
    /**
     * Column letters for engine vertices, with no I, as GTP coordinates skip it. toVertex maps an
     * index to a letter and syncBoard maps a letter back with indexOf. At 25 letters, boardsize +
     * 1 may be at most 25.
     */
    private String chars = "ABCDEFGHJKLMNOPQRSTUVWXYZ";
    /**
     * Formatted into the time label of whichever player is on turn.
     */
    private float timeCount = 0;
    private float anchorX, anchorY, borderWidth;
    /**
     * Current scale of the scroll pane, set only by the pinch handler.
     */
    private float zoom = 1;

    private Board.CellState Player1Color;
    /**
     * bgCells holds boardsize squares per side, while pieces holds boardsize + 1 per side, one per
     * grid intersection.
     */
    private Image bgCells[][];
    private PieceView pieces[][];
    /**
     * Last trimmed list_stones reply for each player's color; empty after a reset. syncBoard
     * compares new replies against these to find captures.
     */
    private String lastPlayer1Stone = "";
    private String lastPlayer2Stone = "";
    private Label lblNumberPlayer1, lblNumberPlayer2, lblTimePlayer1, lblTimePlayer2, lblPlayer1Name, lblPlayer2Name;
    private Drawable dBlack, dWhite, dStep;
    /**
     * Number of cells per side; the piece grid and the engine board use one more.
     */
    private int boardsize = 0;
    private Button btnBack, btnNext, btnPrevious, btnTop, btnBottom;
    private String passToName;
    /**
     * Inside putStone and syncBoard this is true when player 1 made the move just placed; next and
     * back then point it at the owner of the following move. It also picks which time label
     * updates.
     */
    private boolean isPlayer1Turn;
    private Group grBoard;
    /**
     * Moves parsed from the record. stepIndex counts the moves applied, so it is also the index of
     * the next move to play.
     */
    private Array<Move> moves = new Array<Move>();
    private int stepIndex;
    private GameScreen backScreen;
    private float cellWidth, cellHeight;
    /**
     * While true, PieceView state changes swap drawables at once with no scale animation, and
     * setPutable does nothing; back sets it during its silent replay.
     */
    private boolean ignoreUpdate = false;
    private String player1Name;
    /**
     * One drawable per atlas region of each name; themeIndex selects an entry.
     */
    private Array<Drawable>
            arrBgAI,
            arrBlacks,
            arrBackground,
            arrWhites,
            arrBgBtnMenu,
            arrBgTableMenu,
            arrBgButtonPass,
            arrBgCellNormal,
            arrBgCellFull;
    private TextureAtlas uiAtlas, themeAtlas;

    /**
     * Loads every theme variant once; initGame later picks the variants for one record.
     */
    public ReviewScreen() {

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
        // Both atlases must already be loaded in the asset manager, since get only looks them up.
        uiAtlas = game.manager.get("data/graphics/ui.atlas", TextureAtlas.class);
        themeAtlas = game.manager.get("data/graphics/theme.atlas", TextureAtlas.class);
        // findRegions returns every region with that name, so each array ends up with one entry
        // per theme.
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("bg_theme")) {
            arrBackground.add(new TextureRegionDrawable(item));
        }
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("icon_quan1_theme")) {
            arrBlacks.add(new TextureRegionDrawable(item));
        }
        for (TextureAtlas.AtlasRegion item : themeAtlas.findRegions("icon_quan2_theme")) {
            arrWhites.add(new TextureRegionDrawable(item));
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
    }

    /**
     * Resets the per-game state and builds the whole stage for one record; returns this so the
     * call can be chained after construction.
     */
    public ReviewScreen initGame(GameRecord record, GameScreen backScreen) {

        this.backScreen = backScreen;
        this.record = record;
        themeIndex = record.getThemeIndex();
        player1Name = record.getPlayer1Name();
        boardsize = record.getBoardSize();
        // A color of 1 makes player 1 Black. Black moves first, so player 1 starts on turn only in
        // that case.
        Player1Color = record.getColor() == 1 ? Board.CellState.Black : Board.CellState.White;
        if (Player1Color == Board.CellState.Black) {
            isPlayer1Turn = true;
        } else {
            isPlayer1Turn = false;
        }
        Player2Earn = 0;
        Player1Earn = 0;
        stepIndex = 0;
        bgCells = new Image[boardsize][boardsize];
        // One more row and column than bgCells, because stones sit on the intersections around the
        // cells.
        pieces = new PieceView[boardsize + 1][boardsize + 1];
        // init sprites datas
        dBlack = arrBlacks.get(themeIndex);
        dWhite = arrWhites.get(themeIndex);

        // Must run before the PieceViews are created below, because their constructor sizes itself
        // from cellWidth and cellHeight.
        cellWidth = dBlack.getMinWidth();
        cellHeight = dBlack.getMinHeight();
        for (int i = 0; i < boardsize; i++)
            for (int j = 0; j < boardsize; j++)
                bgCells[i][j] = new Image(arrBgCellNormal.get(themeIndex));

        // Shared by every piece and only runs the base click handling, so tapping a stone does not
        // change the replay.
        ClickListener clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);

            }
        };

        for (int i = boardsize; i >= 0; i--)
            for (int j = 0; j <= boardsize; j++) {
                pieces[i][j] = new PieceView(i, j, Board.CellState.None);
                pieces[i][j].addListener(clickListener);
            }

        imgBackGround = new Image(arrBackground.get(themeIndex));
        stage.addActor(imgBackGround);
        imgBackGround.setFillParent(true);

        lblNumberPlayer1 = new Label("0", game.skin);
        lblNumberPlayer1.setName("lbl_number_black");
        setPosition(lblNumberPlayer1);

        stage.addActor(lblNumberPlayer1);
        lblPlayer1Name = new Label(player1Name, game.skin);

        lblPlayer1Name.setName("lbl_black_name");
        setPosition(lblPlayer1Name);
        // Right-aligns the name: its right edge lands on lbl_black_name_x whatever its width.
        lblPlayer1Name.setX(getDimen("lbl_black_name_x") - lblPlayer1Name.getWidth());
        stage.addActor(lblPlayer1Name);

        // Refreshes its text every frame, but only while player 1 is on turn; the player 2 label
        // below does the reverse.
        lblTimePlayer1 = new Label("00:00:00", game.skin) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (isPlayer1Turn) {
                    lblTimePlayer1.setText(Utils.secondsToTimeString(timeCount));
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

        lblPlayer2Name = new Label(record.getPlayer2Name(), game.skin);
        lblPlayer2Name.setName("lbl_white_name");
        setPosition(lblPlayer2Name);

        stage.addActor(lblPlayer2Name);

        lblTimePlayer2 = new Label("00:00:00", game.skin) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (!isPlayer1Turn) {
                    lblTimePlayer2.setText(Utils.secondsToTimeString(timeCount));
                }
            }
        };


        lblTimePlayer2.setName("lbl_time_white");
        setPosition(lblTimePlayer2);
        stage.addActor(lblTimePlayer2);


        btnBack = new Button(game.skin, "btn_back");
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

        btnPrevious = new Button(game.skin, "btn_previous");
        btnPrevious.setName("btn_previous");
        btnPrevious.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                back();
            }
        });
        setPosition(btnPrevious);
        stage.addActor(btnPrevious);

        btnNext = new Button(game.skin, "btn_next");
        btnNext.setName("btn_next");
        btnNext.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                next();
            }
        });
        setPosition(btnNext);

        stage.addActor(btnNext);

        btnTop = new Button(game.skin, "btn_top");
        btnTop.setName("btn_top");
        btnTop.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                top();
            }
        });
        setPosition(btnTop);

        stage.addActor(btnTop);

        btnBottom = new Button(game.skin, "btn_bottom");
        btnBottom.setName("btn_bottom");
        btnBottom.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                bottom();
            }
        });
        setPosition(btnBottom);
        stage.addActor(btnBottom);

        // Three stones of player 2's color at 0.7 scale, placed 155, 105 and 55 units left of
        // player 1's stone.
        imgb1 = new Image(Player1Color == Board.CellState.Black ? dWhite : dBlack);
        imgb1.setPosition(getDimen("img_black_x") - 155, getDimen("img_black_y"));
        imgb1.setScale(0.7f);
        stage.addActor(imgb1);
        imgb2 = new Image(Player1Color == Board.CellState.Black ? dWhite : dBlack);
        imgb2.setPosition(getDimen("img_black_x") - 105, getDimen("img_black_y"));
        imgb2.setScale(0.7f);
        stage.addActor(imgb2);
        imgb3 = new Image(Player1Color == Board.CellState.Black ? dWhite : dBlack);
        imgb3.setPosition(getDimen("img_black_x") - 55, getDimen("img_black_y"));
        imgb3.setScale(0.7f);
        stage.addActor(imgb3);

        imgPlayer1Piece = new Image(Player1Color == Board.CellState.Black ? dBlack : dWhite);
        imgPlayer1Piece.setPosition(getDimen("img_black_x"), getDimen("img_black_y"));
        stage.addActor(imgPlayer1Piece);
        imgPlayer1Xoay = new Image(uiAtlas.findRegion("bg_luotdi"));
        imgPlayer1Xoay.setPosition(getDimen("img_black_x"), getDimen("img_black_y"));
        // rotateBy with no duration finishes at once and forever restarts it each frame, so the
        // marker turns one degree clockwise per frame.
        imgPlayer1Xoay.addAction(sequence(forever(rotateBy(-1))));


        // Mirrors the row above on player 2's side: three stones of player 1's color, to the
        // right.
        imgw1 = new Image(Player1Color == Board.CellState.Black ? dBlack : dWhite);
        imgw1.setPosition(getDimen("img_white_x") + 155, getDimen("img_white_y"));
        imgw1.setScale(0.7f);
        stage.addActor(imgw1);
        imgw2 = new Image(Player1Color == Board.CellState.Black ? dBlack : dWhite);
        imgw2.setPosition(getDimen("img_white_x") + 105, getDimen("img_white_y"));
        imgw2.setScale(0.7f);
        stage.addActor(imgw2);
        imgw3 = new Image(Player1Color == Board.CellState.Black ? dBlack : dWhite);
        imgw3.setPosition(getDimen("img_white_x") + 55, getDimen("img_white_y"));
        imgw3.setScale(0.7f);
        stage.addActor(imgw3);

        imgPlayer2Piece = new Image(Player1Color == Board.CellState.Black ? dWhite : dBlack);
        imgPlayer2Piece.setPosition(getDimen("img_white_x"), getDimen("img_white_y"));
        stage.addActor(imgPlayer2Piece);
        imgPlayer2Xoay = new Image(uiAtlas.findRegion("bg_luotdi"));
        imgPlayer2Xoay.setPosition(getDimen("img_white_x"), getDimen("img_white_y"));
        imgPlayer2Xoay.addAction(sequence(forever(rotateBy(-1))));


        // Only one marker is on the stage at a time; every turn switch removes one and adds the
        // other.
        if (isPlayer1Turn) {
            stage.addActor(imgPlayer1Xoay);
        } else {

            stage.addActor(imgPlayer2Xoay);
        }

        imgAvatarPlayer1 = new Image(uiAtlas.findRegion("avatar_default"));
        imgAvatarPlayer1.setPosition(getDimen("img_avatar_black_x"), getDimen("img_avatar_black_y"));
        stage.addActor(imgAvatarPlayer1);

        // The CPU avatar exists only when the opponent index is zero or more; newGame checks the
        // same condition before using it.
        if (record.getOpponent() >= 0) {
            imgAvatarCPU = new Image(arrBgAI.get(record.getOpponent()));
            imgAvatarCPU.setPosition(getDimen("img_avatar_cpu_x"), getDimen("img_avatar_cpu_y"));
            stage.addActor(imgAvatarCPU);

        }
        grBoard = new Group();
        LoadBoardBG(grBoard);
        scroll = new ScrollPane(grBoard);
        scroll.addListener(new ActorGestureListener() {
            public float initialScale = 1;

            @Override
            public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                super.touchDown(event, x, y, pointer, button);
                // Stores the scale at the start of the gesture so each pinch zooms relative to it.
                initialScale = scroll.getScaleX();
            }

            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);

            }

            @Override
            public void zoom(InputEvent event, float initialDistance, float distance) {
                super.zoom(event, initialDistance, distance);
                // Example with boardsize 18: the group is 20 × 70 = 1400 wide, so the lower bound
                // is 570 / 1400 ≈ 0.407. Pinching from 200 to 300 apart at initialScale 1 gives a
                // ratio of 0.667 and a zoom of 1.5, which is clamped to 1.4.
                float ratio = initialDistance / distance;
                zoom = MathUtils.clamp(initialScale / ratio, 570f / ((boardsize + 2) * 70f), 1.4f);
                grBoard.setBounds(0, 0, (boardsize + 2) * 70, (boardsize + 2) * 70);
                scroll.setScale(zoom);
                // The size is divided by zoom so the scaled pane still covers 605 by 580 on
                // screen; at zoom 0.5 the bounds are 1210 by 1160.
                scroll.setBounds(anchorX, anchorY, 605 / zoom, 580 / zoom);
                scroll.layout();

            }
        });
        // Each side is boardsize + 2 steps of 70, leaving a one-step margin on each side where
        // LoadBoardBG puts the coordinate labels.
        grBoard.setSize((boardsize + 2) * 70, (boardsize + 2) * 70);
        grBoard.setOrigin(grBoard.getWidth() / 2, grBoard.getHeight() / 2);
        scroll.layout();
        scroll.setBounds(anchorX, anchorY, 605, 580);

        stage.addActor(scroll);

        scroll.setSmoothScrolling(true);
        moves.clear();
        String str = record.getStepDetails();
        // Each step in the record is "x|y|c", separated by single spaces; x and y are zero-based
        // indices into pieces, and c is "1" for Black, with any other value meaning White. For
        // example, "3|4|1" places a black stone at pieces[3][4]. A blank record leaves moves empty
        // and skips newGame, so the board stays empty at stepIndex 0.
        if (str.trim().length() > 0) {
            String[] steps = str.trim().split(" ");
            for (int i = 0; i < steps.length; i++) {
                Move m = new Move();

                // split takes a regular expression, so the pipe goes in a character class; a bare
                // "|" would match the empty string and split between every character.
                String[] tmp = steps[i].split("[|]");
                m.x = Integer.parseInt(tmp[0]);
                m.y = Integer.parseInt(tmp[1]);

                m.flag = tmp[2].equals("1") ? Board.CellState.Black : Board.CellState.White;
                moves.add(m);
            }
            // Leaves the board empty with stepIndex at 0, so the first next plays moves[0].
            newGame();
        }
        return this;
    }

    /**
     * Returns to the empty position; newGame resets both the pieces and the engine.
     */
    private void top() {
        newGame();
    }

    /**
     * Rebuilds the position one move earlier by replaying from the start. For example, with
     * stepIndex 5 the target step is 4: moves 0 to 2 are placed silently, move 3 animates, and the
     * marker goes to the owner of moves[4].
     */
    private void back() {
        if (stepIndex != 0) {
            int step = stepIndex - 1;
            // With a target of 0 nothing is replayed, so animations stay on.
            if (step > 0)
                ignoreUpdate = true;
            newGame();
            while (stepIndex < step) {
                // Turns animation back on just before the last replayed move, so only that stone
                // visibly appears.
                if (stepIndex == step - 1)
                    ignoreUpdate = false;
                final Move m = moves.get(stepIndex);
                putStone(m);
                stepIndex++;
            }
            // Here stepIndex equals step, so moves[step] is the next move to play and the marker
            // shows its owner.
            final Move m = moves.get(stepIndex);
            if (m.flag == Player1Color) {
                isPlayer1Turn = true;
                imgPlayer2Xoay.remove();
                stage.addActor(imgPlayer1Xoay);
            } else {
                isPlayer1Turn = false;
                imgPlayer1Xoay.remove();
                stage.addActor(imgPlayer2Xoay);
            }
        } else {
            Toast.show(stage, game.skin, "Game starting");
        }
    }

    /**
     * Applies moves[stepIndex], advances stepIndex, then moves the turn marker to the owner of the
     * move after it.
     */
    private void next() {
        if (stepIndex >= moves.size) {
            Toast.show(stage, game.skin, "Game Over");
        } else {
            final Move m = moves.get(stepIndex);
            // An x of -1 marks a pass; putStone leaves the board as it is, and the turn goes to
            // the other player.
            if (m.x == -1) {
                passToName = m.flag == Player1Color ? record.getPlayer2Name() : player1Name;
                Toast.show(stage, game.skin, "Unable to move. Pass to " + passToName);
            }
            putStone(m);
            stepIndex++;
            // Peeks at the following move. After the last move, moves.get throws
            // IndexOutOfBoundsException; the catch ignores it, leaving the marker as putStone set
            // it.
            try {
                final Move n = moves.get(stepIndex);
                if (n.flag == Player1Color) {
                    isPlayer1Turn = true;
                    imgPlayer2Xoay.remove();
                    stage.addActor(imgPlayer1Xoay);
                } else {
                    isPlayer1Turn = false;
                    imgPlayer1Xoay.remove();
                    stage.addActor(imgPlayer2Xoay);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Plays every remaining move with animations on. stepIndex ends at moves.size, so a later next
     * shows Game Over.
     */
    private void bottom() {

        while (stepIndex < moves.size) {
            final Move m = moves.get(stepIndex);
            putStone(m);
            stepIndex++;
        }
    }

    /**
     * Rebuilds the board group; clear runs first so a repeat call does not stack duplicate actors.
     */
    private void LoadBoardBG(Group gr) {
        gr.clear();

        // Writes boardsize + 1 column letters along the bottom and row numbers along the left, one
        // per intersection, 70 + borderWidth apart.
        for (int i = 0; i < boardsize + 1; i++) {
            Label l = new Label("" + chars.charAt(i), game.skin);
            gr.addActor(l);
            l.setPosition((i + 1) * (70 + borderWidth) - 10, 10);
            Label l1 = new Label("" + (i + 1), game.skin);
            gr.addActor(l1);
            l1.setPosition(10, (i + 1) * (70 + borderWidth) - 18);
        }
        for (int i = 0; i < boardsize; i++) {
            for (int j = 0; j < boardsize; j++) {
                final Image img = bgCells[i][j];
                // Cell (i, j) sits at (i + 1) steps of its own size plus borderWidth, leaving the
                // first step free for the labels.
                img.setPosition((i + 1) * (img.getWidth() + borderWidth), (j + 1) * (img.getHeight() + borderWidth));
                gr.addActor(img);
            }
        }
        // Adds nine marker images only when boardsize is above 17; their positions are fixed and
        // do not scale with the board.
        if (boardsize > 17) {
            final Image m = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m.setPosition(280, 280);
            gr.addActor(m);
            final Image m1 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m1.setPosition(280, 710);
            gr.addActor(m1);
            final Image m2 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m2.setPosition(280, 1145);
            gr.addActor(m2);
            final Image m3 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m3.setPosition(710, 280);
            gr.addActor(m3);
            final Image m4 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m4.setPosition(710, 710);
            gr.addActor(m4);
            final Image m5 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m5.setPosition(710, 1145);
            gr.addActor(m5);
            final Image m6 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m6.setPosition(1145, 280);
            gr.addActor(m6);
            final Image m7 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m7.setPosition(1145, 710);
            gr.addActor(m7);
            final Image m8 = new Image(uiAtlas.findRegion("icon_diemneo_theme"));
            m8.setPosition(1145, 1145);
            gr.addActor(m8);
        }
        for (int i = 0; i <= boardsize; i++) {
            for (int j = 0; j <= boardsize; j++) {
                // Every piece is placed using the size of the first cell, so this needs boardsize
                // of at least 1.
                final Image img = bgCells[0][0];

                final PieceView piece = pieces[i][j];
                piece.setState(Board.CellState.None);
                // Shifts the piece half a cell left and down from the corner point (i + 1) ×
                // (width + borderWidth) of cell i.
                piece.setPosition((i + 1) * (img.getWidth() + borderWidth) - img.getWidth() / 2, (j + 1) * (img.getHeight() + borderWidth) - img.getHeight() / 2);
                gr.addActor(piece);
            }
        }
    }

    /**
     * The order matters: stepIndex goes back to 0, pieces are cleared without animation, then the
     * engine, counts and stone snapshots are reset.
     */
    private void newGame() {
        stepIndex = 0;
        onGameStarting();
        resetGame();
        if (record.getOpponent() >= 0) {
            imgAvatarCPU.setDrawable(arrBgAI.get(record.getOpponent()));
        }
    }

    /**
     * Starts a fresh engine game whose size is boardsize + 1, matching the piece grid, so captures
     * worked out by the engine map onto pieces.
     */
    private void resetGame() {
        final float komi = 8;
        GnuGoConnection.initGTP(komi);
        GnuGoConnection.playGTP("boardsize " + (boardsize + 1));
        GnuGoConnection.playGTP("clear_board");
        GnuGoConnection.playGTP("clear_cache");
        GnuGoConnection.playGTP("level 8");

        if (Player1Color == Board.CellState.Black) {
            isPlayer1Turn = true;
            imgPlayer2Xoay.remove();
            stage.addActor(imgPlayer1Xoay);
        } else {
            isPlayer1Turn = false;
            imgPlayer1Xoay.remove();
            stage.addActor(imgPlayer2Xoay);
        }
        lblNumberPlayer1.setText("0");
        lblNumberPlayer2.setText("0");
        Player1Earn = 0;
        Player2Earn = 0;
        lastPlayer2Stone = "";
        lastPlayer1Stone = "";

        // Also covers the last row and column, which onGameStarting leaves out.
        for (int i = 0; i < boardsize + 1; i++)
            for (int j = 0; j < boardsize + 1; j++)
                pieces[i][j].setState(Board.CellState.None);
    }

    /**
     * Scrolls so that a pane-sized rectangle starting at the move's cell offset is visible. Both
     * axes are scaled by the cell width.
     */
    private void scrollTo(ScrollPane sc, int row, int col) {
        float x = row * bgCells[0][0].getWidth();
        float y = col * bgCells[0][0].getWidth();
        sc.scrollTo(x, y, sc.getWidth(), sc.getHeight());
    }

    /**
     * Turns 1-based indices into a vertex string; toVertex(4, 5) gives "D5". rowIndex must be from
     * 1 to 25.
     */
    private String toVertex(int rowIndex, int colIndex) {
        Debug.log("rowIndex = " + rowIndex + " colIndex = " + colIndex);
        // Return the B42 position
        return chars.charAt(rowIndex - 1) + "" + colIndex;
    }

    /**
     * A pass returns at once, touching neither the board, the engine nor the turn marker.
     */
    public void putStone(Move m) {
        if (m.x == -1)
            return;
        pieces[m.x][m.y].setState(m.flag);
        scrollTo(scroll, m.x, m.y);
        String vertex = toVertex(m.x + 1, m.y + 1);

        Debug.log("put at: " + vertex);
        // The marker is set to the player who just moved before syncBoard runs, because syncBoard
        // reads isPlayer1Turn to decide whose stones may have been captured.
        if (m.flag == Player1Color) {
            isPlayer1Turn = true;
            imgPlayer2Xoay.remove();
            stage.addActor(imgPlayer1Xoay);
        } else {
            isPlayer1Turn = false;

            imgPlayer1Xoay.remove();
            stage.addActor(imgPlayer2Xoay);
        }

        String result;

        // Sends the color word and the vertex, for example "black D5". The reply is only logged.
        if (m.flag == Board.CellState.Black) {
            result = GnuGoConnection.playGTP("black " + vertex);
        } else {
            result = GnuGoConnection.playGTP("white " + vertex);
        }

        Debug.log("result: " + result);
        syncBoard();
    }


    /**
     * Operates a synchronization between Java and GnuGO about number of stone change.
     * <p/>
     * example of result value : "= C5 D4 E2\n\n"
     */
    private void syncBoard() {
        String listStone;
        // Asks the engine for the stones of the color opposite the mover, the only side that can
        // lose stones on this move.
        if (isPlayer1Turn) {
            listStone = GnuGoConnection.playGTP("list_stones " + (Player1Color == Board.CellState.Black ? "white" : "black")).trim();
        } else {
            listStone = GnuGoConnection.playGTP("list_stones " + (Player1Color == Board.CellState.Black ? "black" : "white")).trim();
        }
        String[] lastvertices = null;

        // Takes the baseline from the previous snapshot. Right after a reset the snapshot is
        // empty, so the current list becomes the baseline and nothing counts as captured.
        if (isPlayer1Turn) {
            if (lastPlayer2Stone.length() > 0) {
                lastvertices = lastPlayer2Stone.split(" ");
            } else {
                lastPlayer2Stone = listStone;
                lastvertices = listStone.split(" ");
            }

        } else {

            if (lastPlayer1Stone.length() > 0) {
                lastvertices = lastPlayer1Stone.split(" ");
            } else {
                lastPlayer1Stone = listStone;
                lastvertices = listStone.split(" ");
            }
        }
        /** remove exist list of stone from list of stone */
        String[] vertices = listStone.split(" ");
        // Compares only when the reply starts with the GTP success marker "=".
        if (vertices[0].equalsIgnoreCase("=")) {
            //remove string in list than appear in array vertices!
            Set<String> remaining = new HashSet<String>(Arrays.asList(lastvertices));
            for (int i = 0; i < vertices.length; i++) {
                vertices[i] = vertices[i].trim();
                if (remaining.contains(vertices[i]))
                    remaining.remove(vertices[i]);
            }
            for (String string : remaining) {
                // Skips tokens that are not vertices, such as the leading "=" of the baseline
                // reply.
                if (string.equals("\n\n"))
                    continue;
                if (string.startsWith("="))
                    continue;
                //vi tri roi la vi tri vua bi an o nuoc truoc
                if (isPlayer1Turn) {
                    Player1Earn++;
                    lblNumberPlayer1.setText("" + Player1Earn);
                } else {
                    Player2Earn++;
                    lblNumberPlayer2.setText("" + Player2Earn);
                }
                //remove quan tren ban co
                {
                    // Reverses toVertex: "D4" gives rowIndex 3 and colIndex 3, the same indices
                    // putStone used.
                    char col = string.charAt(0);
                    int rowIndex = chars.indexOf(col);
                    int colIndex = Integer.parseInt(string.substring(1)) - 1;

                    Debug.log("Vi tri remove: rowIndex = " + rowIndex + " colIndex = " + colIndex);
                    // indexOf returns -1 for a letter outside chars, and row number 0 gives -1;
                    // both are skipped instead of indexing pieces.
                    if (colIndex >= 0 && rowIndex >= 0) {
                        pieces[rowIndex][colIndex].setState(Board.CellState.None);
                    }
                }
            }
        }
        // Refreshes both snapshots after every move, so the next comparison starts from this
        // position.
        lastPlayer2Stone = GnuGoConnection.playGTP("list_stones " + (Player1Color == Board.CellState.Black ? "white" : "black")).trim();
        lastPlayer1Stone = GnuGoConnection.playGTP("list_stones " + (Player1Color == Board.CellState.Black ? "black" : "white")).trim();

    }

    @Override
    protected void onBackKeyPress() {
        game.show(backScreen);
        // The argument is 1000 × 60 × 7 = 420,000 ms, seven minutes.
        game.showAdsIfLater(1000L * 60 * 7);
    }

    @Override
    public void hide() {
        game.changeAdmobPosition(false);
        super.hide();
    }

    @Override
    public void show() {
        game.changeAdmobPosition(false);
        super.show();
    }

    @Override
    public void updateBoard(Board board) {
        for (int i = 0; i < boardsize; i++) {
            for (int j = 0; j < boardsize; j++) {
                // Flips the vertical axis: pieces[i][j] takes board cell (i, boardsize - 1 - j);
                // with boardsize 18, j = 0 reads row 17. Only the first boardsize rows and columns
                // of pieces are set.
                pieces[i][j].setState(board.get(i, boardsize - 1 - j));
            }
        }
    }

    /**
     * One replay step: x and y index pieces, an x of -1 marks a pass, and flag is the stone color.
     */
    class Move {
        int x;
        int y;
        Board.CellState flag;
    }

    /**
     * Clears pieces at once, with no animation, but only over the boardsize square.
     */
    @Override
    public void onGameStarting() {
        for (int i = 0; i < boardsize; i++)
            for (int j = 0; j < boardsize; j++)
                pieces[i][j].reset();
    }

    @Override
    public void onGameOver(int number1, int number2) {
        Toast.show(stage, game.skin, "Game Over");
    }

    @Override
    public void logMove(int x, int y, Board.CellState flag) {
    }

    @Override
    public void onTimeOver(APlayer win, float timeRemain) {
        Toast.show(stage, game.skin, "Game Over");
    }

    @Override
    public void onSaveGame() {
    }

    /**
     * One stone at a grid intersection. state holds its color, and the drawable is null while it
     * is empty.
     */
    class PieceView extends Image {
        public boolean isPutable = false;
        public Board.CellState state = Board.CellState.None;
        public int x;
        public int y;

        /**
         * this.state is already equal to state, so setState does nothing here; the drawable is
         * then cleared. The centered origin makes the scale animations pivot around the stone's
         * middle.
         */
        public PieceView(int x, int y, Board.CellState state) {
            this.x = x;
            this.y = y;
            this.state = state;
            setSize(cellWidth, cellHeight);
            setOrigin(getWidth() / 2, getHeight() / 2);
            setState(state);
            setDrawable(null);
        }

        /**
         * Shows the dStep hint on an empty point; while ignoreUpdate is set the flag is stored but
         * the drawable is left alone.
         */
        public void setPutable(boolean putable) {

            isPutable = putable;
            if (!ignoreUpdate) {
                if (putable) {
                    setDrawable(dStep);
                } else if (state == Board.CellState.None) {
                    setDrawable(null);
                }
            }
        }

        public void setState(final Board.CellState state) {
            // Any running animation is cancelled first, so a delayed run from an earlier change
            // cannot overwrite the drawable chosen now.
            final Board.CellState pre = this.state;
            if (pre != state) {
                clearActions();
                // An empty point getting a stone gets its drawable at once and grows from scale 0
                // to 1 over 0.3 s.
                if (pre == Board.CellState.None) {
                    if (state != Board.CellState.None) {
                        setDrawable(state == Board.CellState.Black ? dBlack : dWhite);
                        if (!ignoreUpdate) {
                            setScale(0);
                            addAction(scaleTo(1, 1, 0.3f));
                        }
                    }
                } else {
                    if (state == Board.CellState.None) {
                        if (!ignoreUpdate) {
                            // Shrinks the stone away, then restores scale 1 and clears the
                            // drawable, so the empty point is ready to grow a stone later.
                            addAction(sequence(
                                    scaleTo(0, 0, 0.3f),
                                    run(new Runnable() {
                                        @Override
                                        public void run() {
                                            setScale(1);
                                            setDrawable(null);
                                        }
                                    })
                            ));
                        } else {
                            setDrawable(null);
                        }
                    } else {
                        // A color change squashes the stone horizontally in 0.2 s, swaps the
                        // drawable at zero width, then widens it back in 0.2 s.
                        if (!ignoreUpdate) {
                            addAction(sequence(
                                            scaleTo(0, 1, 0.2f),
                                            run(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setDrawable(state == Board.CellState.Black ? dBlack : dWhite);
                                                }
                                            }),
                                            scaleTo(1, 1, 0.2f)
                                    )
                            );
                        } else {
                            setDrawable(state == Board.CellState.Black ? dBlack : dWhite);
                        }
                    }
                }
                // state changes at once, even while an animation runs, so later calls compare
                // against the new value.
                this.state = state;
            }
        }

        /**
         * Empties the point with no animation; running actions are not cancelled.
         */
        public void reset() {
            setScale(1);
            state = Board.CellState.None;
            isPutable = false;
            setDrawable(null);
        }

        /**
         * Sets the drawable straight from state and the putable flag, with no animation.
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
                default:
                    break;
            }
        }

    }

    /**
     * An image that can spin on its vertical axis by scaling its width.
     */
    class FlipView extends Image {

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            // Keeps the origin centered after every resize, so the width scaling stays symmetric.
            setOrigin(width / 2, height / 2);
        }

        public void flip() {
            clearActions();
            // Repeats narrowing to zero and widening back, 0.6 s per cycle, until stopFlip.
            addAction(
                    forever(
                            sequence(
                                    scaleTo(0, 1, 0.3f),
                                    scaleTo(1, 1, 0.3f)
                            )));
        }

        public void stopFlip() {
            clearActions();
            setScale(1);
        }
    }

}
