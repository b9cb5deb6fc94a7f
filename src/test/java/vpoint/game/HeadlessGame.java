package vpoint.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.mockito.ArgumentCaptor;
import org.mockito.stubbing.Answer;

import vpoint.game.gopro.GoPro;
import vpoint.game.screens.AbstractScreen;
import vpoint.game.screens.HomeScreen;

/**
 * Runs GoPro on the headless backend with a mocked GL20 from its start through the splash to
 * Home; tests then act on the game's own thread.
 */
public abstract class HeadlessGame {
	protected GoPro game;
	private App app;
	private File prefs;
	private static volatile Throwable failure;

	@Before
	public void startGame() {
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		Answer<Void> status = inv -> {
			int name = inv.getArgument(1);
			((IntBuffer) inv.getArgument(2)).put(0,
					name == GL20.GL_COMPILE_STATUS || name == GL20.GL_LINK_STATUS ? 1 : 0);
			return null;
		};
		doAnswer(status).when(gl).glGetShaderiv(anyInt(), anyInt(), any(IntBuffer.class));
		doAnswer(status).when(gl).glGetProgramiv(anyInt(), anyInt(), any(IntBuffer.class));
		Gdx.gl = Gdx.gl20 = gl;
		failure = null;
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failure = e);
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.preferencesDirectory = ".prefs/gotest-" + System.nanoTime() + "/";
		prefs = new File(System.getProperty("user.home"), config.preferencesDirectory);
		game = GoPro.getInstance();
		app = new App(game, config);
		waitFor(() -> game.getScreen() instanceof HomeScreen);
	}

	@After
	public void stopGame() {
		if (app.running())
			onGame(() -> {
				game.exit();
				return null;
			});
		for (File f : prefs.listFiles() == null ? new File[0] : prefs.listFiles())
			f.delete();
		prefs.delete();
		assertNull(failure);
	}

	/**
	 * Whether the game leaves its loop within two seconds (GoPro.exit ends it).
	 */
	protected boolean exited() {
		for (int i = 0; i < 100 && app.running(); i++)
			sleep(20);
		return !app.running();
	}

	private static class App extends HeadlessApplication {
		App(GoPro game, HeadlessApplicationConfiguration config) {
			super(game, config);
		}

		boolean running() {
			return running && mainLoopThread.isAlive();
		}
	}

	/**
	 * Runs the call on the game's thread between two frames and returns its result.
	 */
	protected <T> T onGame(Callable<T> call) {
		Object[] result = new Object[1];
		CountDownLatch done = new CountDownLatch(1);
		app.postRunnable(() -> {
			try {
				result[0] = call.call();
			} catch (Throwable e) {
				failure = e;
			} finally {
				done.countDown();
			}
		});
		try {
			if (!done.await(30, TimeUnit.SECONDS))
				fail("the game thread did not answer");
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (failure != null)
			throw new AssertionError(failure);
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!onGame(condition::getAsBoolean)) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			sleep(20);
		}
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected AbstractScreen screen() {
		return (AbstractScreen) game.getScreen();
	}

	/**
	 * The named actor on the current screen's stage; fails when there is none.
	 */
	protected <T extends Actor> T find(String name) {
		T actor = screen().getStage().getRoot().findActor(name);
		assertNotNull(name, actor);
		return actor;
	}

	/**
	 * Every visible actor of the type on the current stage, in drawing order.
	 */
	protected <T extends Actor> Array<T> all(Class<T> type) {
		Array<T> found = new Array<T>();
		collect(screen().getStage().getRoot(), type, found);
		return found;
	}

	private static <T extends Actor> void collect(Group group, Class<T> type, Array<T> found) {
		for (Actor a : group.getChildren()) {
			if (!a.isVisible())
				continue;
			if (type.isInstance(a))
				found.add(type.cast(a));
			if (a instanceof Group)
				collect((Group) a, type, found);
		}
	}

	/**
	 * Whether a label with the text (a toast among them) stands on the stage.
	 */
	protected boolean shows(String text) {
		for (Label l : all(Label.class))
			if (l.getText().toString().equals(text))
				return true;
		return false;
	}

	/**
	 * The index-th visible button of the skin's style on the current stage.
	 */
	protected Button styled(String style, int index) {
		Array<Button> found = new Array<Button>();
		for (Button b : all(Button.class))
			if (b.getStyle() == game.skin.get(style, Button.ButtonStyle.class))
				found.add(b);
		return found.get(index);
	}

	/**
	 * A field of the object that the program keeps to itself, read as it stands.
	 */
	protected static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Presses Back as the platform delivers it: to the input processor that the screen's show
	 * sets.
	 */
	protected boolean pressBack() {
		return onGame(() -> {
			Input input = Gdx.input;
			Gdx.input = mock(Input.class);
			screen().show();
			ArgumentCaptor<InputProcessor> processor = ArgumentCaptor.forClass(InputProcessor.class);
			verify(Gdx.input).setInputProcessor(processor.capture());
			Gdx.input = input;
			return processor.getValue().keyDown(Input.Keys.BACK);
		});
	}

	/**
	 * A tap in the middle of the actor, delivered as the stage would: to the topmost actor there,
	 * touch down, then touch up.
	 */
	protected static void click(Actor actor) {
		touch(actor, InputEvent.Type.touchDown, 0);
		touch(actor, InputEvent.Type.touchUp, 0);
	}

	/**
	 * One touch event by the given finger in the middle of the actor, delivered to the topmost
	 * actor there.
	 */
	protected static void touch(Actor actor, InputEvent.Type type, int pointer) {
		Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		InputEvent event = new InputEvent();
		event.setType(type);
		event.setStage(actor.getStage());
		event.setStageX(v.x);
		event.setStageY(v.y);
		event.setPointer(pointer);
		actor.getStage().hit(v.x, v.y, true).fire(event);
	}
}
