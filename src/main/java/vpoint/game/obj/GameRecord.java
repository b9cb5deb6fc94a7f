/*
 * Carries one game's stored fields as plain properties with getters and setters and no checks.
 * Only getResultString derives anything from them, turning the sign of result into a word.
 */
package vpoint.game.obj;

import java.util.Date;

/**
 * One finished game as DBManager stores it and the statistics and review screens read it.
 */
public class GameRecord {
	/**
	 * 0 until set; nothing here assigns it.
	 */
	private long id;
	/**
	 * Only the sign counts for getResultString: any positive value is a win, any negative value a
	 * loss, and zero a draw.
	 */
	private int result;
	private int opponent;
	private String player1Name;
	private String player2Name;
	/**
	 * getTime and setTime pass the same Date object with no copy, so changing that Date elsewhere
	 * changes the record.
	 */
	private Date time;
	private String stepDetails;
	private float playTime;
	private float timeRemain1;
	private float timeRemain2;
	private int n1;
	private int n2;
	private int setupTime;
	private int mode;
	private int themeIndex;
	private int color;
	private int boardSize;

	/**
	 * result 3 gives "Win", -1 gives "Lose" and 0 gives "Draw".
	 */
	public String getResultString() {
		if (result > 0)
			return "Win";
		if (result < 0)
			return "Lose";
		return "Draw";
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getOpponent() {
		return opponent;
	}

	public void setOpponent(int opponent) {
		this.opponent = opponent;
	}

	public String getPlayer1Name() {
		return player1Name;
	}

	public void setPlayer1Name(String player1Name) {
		this.player1Name = player1Name;
	}

	public String getPlayer2Name() {
		return player2Name;
	}

	public void setPlayer2Name(String player2Name) {
		this.player2Name = player2Name;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getStepDetails() {
		return stepDetails;
	}

	public void setStepDetails(String stepDetails) {
		this.stepDetails = stepDetails;
	}

	public float getPlayTime() {
		return playTime;
	}

	public void setPlayTime(float playTime) {
		this.playTime = playTime;
	}

	public float getTimeRemain1() {
		return timeRemain1;
	}

	public void setTimeRemain1(float timeRemain1) {
		this.timeRemain1 = timeRemain1;
	}

	public float getTimeRemain2() {
		return timeRemain2;
	}

	public void setTimeRemain2(float timeRemain2) {
		this.timeRemain2 = timeRemain2;
	}

	public int getN1() {
		return n1;
	}

	public void setN1(int n1) {
		this.n1 = n1;
	}

	public int getN2() {
		return n2;
	}

	public void setN2(int n2) {
		this.n2 = n2;
	}

	public int getSetupTime() {
		return setupTime;
	}

	public void setSetupTime(int setupTime) {
		this.setupTime = setupTime;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getThemeIndex() {
		return themeIndex;
	}

	public void setThemeIndex(int themeIndex) {
		this.themeIndex = themeIndex;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getBoardSize() {
		return boardSize;
	}

	public void setBoardSize(int boardSize) {
		this.boardSize = boardSize;
	}
}
