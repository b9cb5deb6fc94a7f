/*
 * Shows a rules screen with a background, a "Rules" title and a back button that returns home.
 * Each time it is shown it starts the background music, and ads are requested on the first show
 * only.
 */
package vpoint.game.screens;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import vpoint.game.actors.ClickListener;
import vpoint.game.actors.Image;
import vpoint.game.actors.Label;
import vpoint.game.gopro.GameScreen;
import vpoint.game.gopro.GoPro;
import vpoint.game.gopro.SoundManager;

public class Rules extends AbstractScreen {

	/**
	 * Set on the first show, so showAds is called once for the life of this screen object.
	 */
	private boolean adsShown = false;
	GoPro game;
	public Rules() {
		game = GoPro.getInstance();
		TextureAtlas uiAtlas = game.manager.get("data/graphics/ui.atlas",
				TextureAtlas.class);
		Image imgBackGround = new Image(uiAtlas.findRegion("bg_rules1"));
		stage.addActor(imgBackGround);
		imgBackGround.setFillParent(true);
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

		Label lblTitle = new Label("Rules", game.skin);
		lblTitle.setName("lbl_title");
		setPosition(lblTitle);
		stage.addActor(lblTitle);
	}

	@Override
	protected void onBackKeyPress() {
		game.show(GameScreen.HOME);
	}

	@Override
	public void show() {
		// The base show runs before the music starts and ads are requested.
		super.show();
		game.sound.play(SoundManager.GameMusic.Background);
		if (!adsShown) {
			game.showAds(false, null);
			adsShown = true;
		}
	}
}
