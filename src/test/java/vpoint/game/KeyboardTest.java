package vpoint.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

import org.junit.Test;

import vpoint.game.actors.DefaultKeyboard;

public class KeyboardTest extends HeadlessGame {

	private void key(String label) {
		for (TextButton b : all(TextButton.class))
			if (b.getText().toString().equals(label)) {
				click(b);
				return;
			}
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
			f.setText("");
			click(f);
			return f;
		});
		assertSame(screen().getStage(), DefaultKeyboard.instance.getStage());
		onGame(() -> {
			key("G");
			key("Shift");
			key("o");
			key("space");
			key(".?123");
			key("1");
			key("2");
			key("Del");
			key("ABC");
			key("x");
			return null;
		});
		assertEquals("Go 1x", field.getText());
		onGame(() -> {
			key("return");
			return null;
		});
		assertNull(DefaultKeyboard.instance.getStage());
	}
}
