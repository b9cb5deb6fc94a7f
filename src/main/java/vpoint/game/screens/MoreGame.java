/*
 * Shows a background, a title and a back button, and asks for a popup ad each time the screen is
 * shown. The null callback means nothing runs when the ad closes or when none is ready.
 */
package vpoint.game.screens;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import vpoint.game.actors.ClickListener;
import vpoint.game.actors.Image;
import vpoint.game.actors.Label;
import vpoint.game.gopro.GameScreen;

/**
 * The maker's other games: shown through the popup ads on every show.
 */
public class MoreGame extends AbstractScreen {

	public MoreGame() {
		TextureAtlas uiAtlas = game.manager.get("data/graphics/ui.atlas",
				TextureAtlas.class);
		Image imgBackGround = new Image(uiAtlas.findRegion("bg_moreapp"));
		stage.addActor(imgBackGround);
		imgBackGround.setFillParent(true);
		Button btnBack = new Button(game.skin, "btn_back");
		stage.addActor(btnBack);
		btnBack.setName("btn_back");
		btnBack.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				// The back button and the Back or Escape key share onBackKeyPress, so both return
				// to HOME.
				onBackKeyPress();
			}
		});
		setPosition(btnBack);

		Label lblTitle = new Label("More games", game.skin);
		lblTitle.setName("lbl_title");
		// Named lbl_title so its position comes from lbl_title_x and lbl_title_y.
		setPosition(lblTitle);
		stage.addActor(lblTitle);
	}

	@Override
	protected void onBackKeyPress() {
		game.show(GameScreen.HOME);
	}

	@Override
	public void show() {
		super.show();
		game.showAds(true, null);
	}
}
