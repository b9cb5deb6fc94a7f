/*
 * Lists the app's screens, each constant building its own screen through getInstance.
 */
package vpoint.game.gopro;

import vpoint.game.screens.AbstractScreen;
import vpoint.game.screens.HomeScreen;
import vpoint.game.screens.MoreGame;
import vpoint.game.screens.OnePlayer;
import vpoint.game.screens.OptionScreen;
import vpoint.game.screens.ReviewScreen;
import vpoint.game.screens.Rules;
import vpoint.game.screens.SplashScreen;
import vpoint.game.screens.StatisticScreen;
import vpoint.game.screens.TwoPlayer;

public enum GameScreen {

	SPLASH {
		@Override
		public AbstractScreen getInstance() {
			return new SplashScreen();
		}

	},

	HOME {
		@Override
		public AbstractScreen getInstance() {
			return new HomeScreen();
		}

	},

	OPTION {
		@Override
		public AbstractScreen getInstance() {
			return new OptionScreen();
		}

	},

	ONE_PLAYER {
		@Override
		public AbstractScreen getInstance() {
			return new OnePlayer();
		}

	},

	TWO_PLAYER {
		@Override
		public AbstractScreen getInstance() {
			return new TwoPlayer();
		}

	},

	REVIEW {
		@Override
		public AbstractScreen getInstance() {
			return new ReviewScreen();
		}

	},

	MOREAPP {
		@Override
		public AbstractScreen getInstance() {
			return new MoreGame();
		}

	},

	RULES {
		@Override
		public AbstractScreen getInstance() {
			return new Rules();
		}
		
	},
        
    STATISTIC {
		@Override
		public AbstractScreen getInstance() {
			return new StatisticScreen();
		}
		
	};

	/**
	 * Every call constructs a fresh screen object rather than returning a cached one, so callers
	 * get a new instance each time; adding a screen means adding a constant that overrides this
	 * method.
	 */
	public abstract AbstractScreen getInstance();

}
