package vpoint.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import vpoint.game.gopro.DragDropStage;
import vpoint.game.gopro.GoPro;

/**
 * A screen with its own stage on the game's assumed size; positions and sizes come from the
 * dimension file named after the screen's class.
 */
public abstract class AbstractScreen implements Screen {
	protected GoPro game;
	protected DragDropStage stage;

	public AbstractScreen() {
		this(true);
	}

	public AbstractScreen(boolean extend) {
		game = GoPro.getInstance();
		stage = new DragDropStage(game.assumeWidth, game.assumeHeight, extend,
				game.batch);
	}

	public Stage getStage() {
		return stage;
	}

	public float getDimen(String name) {
		// Dimens are looked up by the screen's simple class name, so renaming the class changes
		// every key it reads.
		return game.getDimen(getClass().getSimpleName(), name);
	}

	/**
	 * Places the actor at the dimens <name>_x and <name>_y of its name.
	 */
	public void setPosition(Actor actor) {
		// The actor must have a name: "btn_back" reads the dimens btn_back_x and btn_back_y.
		actor.setPosition(getDimen(actor.getName() + "_x"),
				getDimen(actor.getName() + "_y"));
	}

	/**
	 * Sizes the actor to the dimens <name>_width and <name>_height of its name.
	 */
	public void setSize(Actor actor) {
		actor.setSize(getDimen(actor.getName() + "_width"),
				getDimen(actor.getName() + "_height"));
	}

	/**
	 * Called on Back or Escape when nothing on the stage handled the key.
	 */
	protected void onBackKeyPress() {
	}

	@Override
	public void show() {
		// The stage comes first, so its actors, an open dialog among them, see a key before the
		// Back handler does.
		Gdx.input.setInputProcessor(new InputMultiplexer(stage, new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
					onBackKeyPress();
					return true;
				}
				return false;
			}
		}));
		// Catching Back stops Android from closing the activity on it, so onBackKeyPress decides
		// instead.
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.act(delta);
		stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// true centres the camera on the stage, so it stays aligned after a resize.
		stage.getViewport().update(width, height, true);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		stage.dispose();
	}
}
