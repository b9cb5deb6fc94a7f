/*
 * Builds the home stage from the ui atlas: a full-screen background and four buttons that open the
 * option, rules and more-games screens or the share dialog. Each button's name doubles as its skin
 * style and as the key of its position dimens. The share dialog maps each of its buttons to an
 * index, and result turns that index into the matching game call.
 */
package vpoint.game.screens;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import vpoint.game.actors.ClickListener;
import vpoint.game.actors.CommonDialog;
import vpoint.game.actors.Image;
import vpoint.game.gopro.GameScreen;
import vpoint.game.gopro.SoundManager;

/**
 * The screen after the splash: play, rules, more games and the share dialog.
 */
public class HomeScreen extends AbstractScreen {
	/**
	 * The order must match the switch in result: the entry at index i becomes button object i, so
	 * Facebook is 0 and Rate is 5.
	 */
	private static final String[] SHARES = { "Facebook", "Twitter", "Email",
			"SMS", "Feedback", "Rate" };

	private CommonDialog dlgInfo;

	public HomeScreen() {
		TextureAtlas uiAtlas = game.manager.get("data/graphics/ui.atlas",
				TextureAtlas.class);
		Image imgBackGround = new Image(uiAtlas.findRegion("bg_home"));
		stage.addActor(imgBackGround);
		imgBackGround.setFillParent(true);

		// Positions come from the dimens btn_play_now_x and btn_play_now_y, and the same for each
		// name, in HomeScreen's dimension file.
		addButton("btn_play_now", new Runnable() {
			@Override
			public void run() {
				game.show(GameScreen.OPTION);
			}
		});
		addButton("btn_help", new Runnable() {
			@Override
			public void run() {
				game.show(GameScreen.RULES);
			}
		});
		addButton("btn_more_app", new Runnable() {
			@Override
			public void run() {
				game.moreApp();
				game.show(GameScreen.MOREAPP);
			}
		});
		addButton("btn_info", new Runnable() {
			@Override
			public void run() {
				// dlgInfo is assigned further down the constructor; this runs only on a click,
				// after the constructor has finished.
				dlgInfo.show(stage);
			}
		});

		dlgInfo = new CommonDialog(game.skin) {
			@Override
			protected void onBackKeyPressed() {
				hide();
			}

			@Override
			protected void result(Object object) {
				// The close button's -1 matches no case, so it triggers no game call.
				switch ((Integer) object) {
				case 0:
					game.face();
					break;
				case 1:
					game.twit();
					break;
				case 2:
					game.email();
					break;
				case 3:
					game.sms();
					break;
				case 4:
					game.feed();
					break;
				case 5:
					game.rate();
					break;
				}
			}
		};
		dlgInfo.getTable().add("Share", "black").pad(5);
		for (int i = 0; i < SHARES.length; i++) {
			TextButton btn = new TextButton(SHARES[i], game.skin);
			btn.addListener(ClickListener.listener);
			dlgInfo.getButtonTable().add(btn).fillX().pad(5).row();
			// Ties the button to its index, which result receives as an Integer when the button is
			// pressed.
			dlgInfo.setObject(btn, i);
		}
		Button btnClose = new Button(game.skin, "btn_close");
		btnClose.addListener(ClickListener.listener);
		dlgInfo.button(btnClose, -1);
	}

	private void addButton(String name, final Runnable action) {
		Button btn = new Button(game.skin, name);
		btn.setName(name);
		btn.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The parent clicked plays the click sound before the action runs.
				super.clicked(event, x, y);
				action.run();
			}
		});
		setPosition(btn);
		stage.addActor(btn);
	}

	@Override
	protected void onBackKeyPress() {
		// Back on the home screen asks the game about exiting instead of going to another screen.
		game.wantToExit(this);
	}

	@Override
	public void show() {
		super.show();
		// Music starts on each show; the SoundManager call sets it to loop.
		game.sound.play(SoundManager.GameMusic.Background);
	}
}
