/*
 * Checks that DragDropStage, with enableDrag set, moves a named actor by dragging and then prints
 * its position as two dimen resource lines. Natives are loaded and GL and graphics mocked so the
 * stage can be built without a window. System.out is swapped to capture the print and restored in
 * finally.
 */
package vpoint.game.gopro;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class DragDropStageTest {

	@Test
	public void dragPrintsTheNamedActorsDimens() {
		GdxNativesLoader.load();
		Gdx.gl = mock(GL20.class);
		Gdx.graphics = mock(Graphics.class);
		// The screen is as big as the stage, so screen and stage units match one to one.
		when(Gdx.graphics.getWidth()).thenReturn(640);
		when(Gdx.graphics.getHeight()).thenReturn(960);
		DragDropStage stage = new DragDropStage(640, 960, false, mock(SpriteBatch.class));
		stage.enableDrag = true;
		Actor logo = new Actor();
		logo.setName("logo");
		logo.setBounds(100, 100, 50, 50);
		stage.addActor(logo);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			// Screen y runs down: 960 - 835 = 125 on the stage.
			stage.touchDown(120, 835, 0, 0);
			// The pointer ends at stage y 960 - 459 = 501. The actor's corner lands on the pointer
			// (300, 501), not at the 20/25 offset where it was grabbed.
			stage.touchDragged(300, 459, 0);
			stage.touchUp(300, 459, 0, 0);
		} finally {
			System.setOut(out);
		}
		assertEquals(300, logo.getX(), 0.01);
		assertEquals(501, logo.getY(), 0.01);
		// The expected text uses getX() and getY() so the float formatting (300.0) matches, and
		// "\r" is removed so the platform line separator does not matter.
		assertEquals("<dimen name=\"logo_x\" value=\"" + logo.getX() + "\" />\n<dimen name=\"logo_y\" value=\""
				+ logo.getY() + "\" />\n", printed.toString().replace("\r", ""));
	}
}
