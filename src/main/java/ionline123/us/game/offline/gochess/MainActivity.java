package ionline123.us.game.offline.gochess;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import vpoint.game.gopro.GoPro;

/**
 * The launcher: the game view and the banner slot in the layout main, and the platform bridge
 * handed to GoPro before its create runs on the GL thread.
 */
public class MainActivity extends AndroidApplication {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoPro game = GoPro.getInstance();
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.main, null);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// The game view goes in first. The banner that AndroidAction adds later therefore draws
		// above it.
		layout.addView(initializeForView(game, config), new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Set before setContentView, so the action is in place before the view is on screen and
		// GoPro's create runs on the GL thread.
		game.setAction(new AndroidAction(this, layout));
		setContentView(layout);
	}
}
