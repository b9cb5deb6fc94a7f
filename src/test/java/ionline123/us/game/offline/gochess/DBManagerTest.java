/*
 * Checks DBManager under a Robolectric Android application by saving GameRecords and reading them
 * back through getRecords. Records are compared by their field dumps. The first test saves three
 * records out of time order and expects them back newest first. The second saves one record,
 * updates it under the same id and expects only the changed version to remain.
 */
package ionline123.us.game.offline.gochess;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.Array;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vpoint.game.gopro.DBManager;
import vpoint.game.obj.GameRecord;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {
	/** A record with a distinct value in every stored field. */
	static GameRecord record(String time, int n) throws Exception {
		// Each field is derived from n so that records differ everywhere: n=1 gives result -1,
		// opponent 0, mode 1, colour 2 and board size 10, while n=3 gives result 1, opponent -1
		// and board size 12; the float offsets .5, .25 and .75 are exact in binary.
		GameRecord r = new GameRecord();
		r.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
		r.setResult(n - 2);
		r.setOpponent(n % 3 - 1);
		r.setPlayer1Name("Ann" + n);
		r.setPlayer2Name("Bob" + n);
		r.setStepDetails("B:D4;W:Q16;" + n);
		r.setPlayTime(61.5f + n);
		r.setTimeRemain1(12.25f + n);
		r.setTimeRemain2(3.75f + n);
		r.setN1(n + 10);
		r.setN2(n + 20);
		r.setSetupTime(n + 30);
		r.setMode(n % 2);
		r.setThemeIndex(n + 1);
		r.setColor(n % 2 + 1);
		r.setBoardSize(9 + n);
		return r;
	}

	/**
	 * The id is part of the dump, so equal dumps also require the saved record's own id to match
	 * the one read back, and the time is compared in milliseconds.
	 */
	static String dump(GameRecord r) {
		return r.getId() + "|" + r.getResult() + "|" + r.getOpponent() + "|" + r.getPlayer1Name() + "|"
				+ r.getPlayer2Name() + "|" + r.getTime().getTime() + "|" + r.getStepDetails() + "|" + r.getPlayTime()
				+ "|" + r.getTimeRemain1() + "|" + r.getTimeRemain2() + "|" + r.getN1() + "|" + r.getN2() + "|"
				+ r.getSetupTime() + "|" + r.getMode() + "|" + r.getThemeIndex() + "|" + r.getColor() + "|"
				+ r.getBoardSize();
	}

	@Test
	public void savedRecordsComeBackInFullNewestFirst() throws Exception {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		GameRecord mid = record("2024-05-02 09:30:15", 1);
		GameRecord newest = record("2024-05-03 18:00:01", 2);
		GameRecord oldest = record("2023-12-31 23:59:59", 3);
		// Saved in the order mid, newest, oldest, which is neither ascending nor descending by
		// time, so the expected order can only come from sorting.
		db.save(mid);
		db.save(newest);
		db.save(oldest);

		Array<GameRecord> all = db.getRecords(0);
		assertEquals(3, all.size);
		assertEquals(dump(newest), dump(all.get(0)));
		assertEquals(dump(mid), dump(all.get(1)));
		assertEquals(dump(oldest), dump(all.get(2)));
		// getRecords(1) is expected to begin with the same newest record.
		assertEquals(dump(newest), dump(db.getRecords(1).first()));
	}

	@Test
	public void updateChangesTheStoredRecord() throws Exception {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		GameRecord r = record("2024-05-02 09:30:15", 1);
		db.save(r);
		GameRecord changed = record("2024-06-01 07:00:00", 4);
		// Taking the saved record's id makes the update replace that row, so the count stays at 1.
		changed.setId(r.getId());
		db.update(changed);

		Array<GameRecord> all = db.getRecords(0);
		assertEquals(1, all.size);
		assertEquals(dump(changed), dump(all.get(0)));
	}
}
