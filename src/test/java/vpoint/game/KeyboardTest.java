/*
 * Opens Play now, taps the first text field and checks that DefaultKeyboard is placed on that
 * screen's stage. It then types through on-screen keys found by their labels, covering Shift, the
 * symbol pages, Del and a second finger. Return takes the keyboard off the stage.
 */
package vpoint.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import org.junit.Test;

import vpoint.game.actors.DefaultKeyboard;

public class KeyboardTest extends HeadlessGame {

	private void key(String label) {
		click(keyButton(label));
	}

	/**
	 * Gives the first visible TextButton with exactly that label, in drawing order, or fails.
	 */
	private TextButton keyButton(String label) {
		for (TextButton b : all(TextButton.class))
			if (b.getText().toString().equals(label))
				return b;
		throw new AssertionError("no key " + label);
	}

	@Test
	public void tappingAFieldShowsTheKeyboardThatTypesIntoIt() {
		onGame(() -> {
			click(find("btn_play_now"));
			return null;
		});
		TextField field = onGame(() -> {
			TextField f = all(TextField.class).first();
			// Emptied first so the expected text does not depend on any default name.
			f.setText("");
			click(f);
			return f;
		});
		assertSame(screen().getStage(), DefaultKeyboard.instance.getStage());
		onGame(() -> {
			// Traced: G and o give "Go", space adds " ", the digit page gives "12", Del leaves
			// "1", the next page adds the pound sign and ABC returns to letters for x; the Shift
			// and page keys type nothing themselves.
			key("G");
			key("Shift");
			key("o");
			key("space");
			key(".?123");
			key("1");
			key("2");
			key("Del");
			key("+=");
			key("\u00a3");
			key("ABC");
			key("x");
			// A second finger on w while q is held types nothing; q types on its release.
			touch(keyButton("q"), InputEvent.Type.touchDown, 0);
			touch(keyButton("w"), InputEvent.Type.touchDown, 1);
			touch(keyButton("w"), InputEvent.Type.touchUp, 1);
			touch(keyButton("q"), InputEvent.Type.touchUp, 0);
			return null;
		});
		assertEquals("Go 1\u00a3xq", field.getText());
		onGame(() -> {
			key("return");
			return null;
		});
		// Return removes the keyboard from the stage.
		assertNull(DefaultKeyboard.instance.getStage());
	}
}
