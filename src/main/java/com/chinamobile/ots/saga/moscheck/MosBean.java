/*
 * Holds one MOS result as strings and is serializable so that it can be passed around as a value.
 * In the shown code only the tag, the time and the score are ever set: by
 * MosCheckHttpExecute.getMosList from server JSON, and by MosCheckManager.getMos from database
 * rows. Every other field stays null unless a caller sets it.
 */
package com.chinamobile.ots.saga.moscheck;

import java.io.Serializable;

public class MosBean implements Serializable {
	/**
	 * getMosList fills this with the second "-"-separated part of the tag, for example "b" for tag
	 * "a-b-c"; MosCheckManager.getMos fills it from cursor column 0.
	 */
	private String mosTime;
	/**
	 * The tag is the key that Mos_Database uses to select and update a row's score and status.
	 */
	private String mosTag;
	private String mosMode;
	private String mosLevel;
	private String mosSampleRate;
	private String mosLQO;
	private String mosMinDelay;
	private String mosMaxDelay;
	private String mosAvgDelay;
	private String mosJitter;
	private String mosEModelRValue;
	private String mosPitchReference;
	private String mosPitchDegraded;
	private String mosEstimatedSampleRate;
	private String mosReference;
	private String mosDegraded;
	/**
	 * The score is kept as the server's or database's string and is never parsed to a number here.
	 */
	private String mosScore;

	public String getMosMode() {
		return mosMode;
	}

	public String getMosScore() {
		return mosScore;
	}

	public void setMosScore(String mosScore) {
		this.mosScore = mosScore;
	}

	public void setMosMode(String mosMode) {
		this.mosMode = mosMode;
	}

	public String getMosLevel() {
		return mosLevel;
	}

	public void setMosLevel(String mosLevel) {
		this.mosLevel = mosLevel;
	}

	public String getMosSampleRate() {
		return mosSampleRate;
	}

	public void setMosSampleRate(String mosSampleRate) {
		this.mosSampleRate = mosSampleRate;
	}

	public String getMosLQO() {
		return mosLQO;
	}

	public void setMosLQO(String mosLQO) {
		this.mosLQO = mosLQO;
	}

	public String getMosMinDelay() {
		return mosMinDelay;
	}

	public void setMosMinDelay(String mosMinDelay) {
		this.mosMinDelay = mosMinDelay;
	}

	public String getMosMaxDelay() {
		return mosMaxDelay;
	}

	public void setMosMaxDelay(String mosMaxDelay) {
		this.mosMaxDelay = mosMaxDelay;
	}

	public String getMosAvgDelay() {
		return mosAvgDelay;
	}

	public void setMosAvgDelay(String mosAvgDelay) {
		this.mosAvgDelay = mosAvgDelay;
	}

	public String getMosJitter() {
		return mosJitter;
	}

	public void setMosJitter(String mosJitter) {
		this.mosJitter = mosJitter;
	}

	public String getMosEModelRValue() {
		return mosEModelRValue;
	}

	public void setMosEModelRValue(String mosEModelRValue) {
		this.mosEModelRValue = mosEModelRValue;
	}

	public String getMosPitchReference() {
		return mosPitchReference;
	}

	public void setMosPitchReference(String mosPitchReference) {
		this.mosPitchReference = mosPitchReference;
	}

	public String getMosPitchDegraded() {
		return mosPitchDegraded;
	}

	public void setMosPitchDegraded(String mosPitchDegraded) {
		this.mosPitchDegraded = mosPitchDegraded;
	}

	public String getMosEstimatedSampleRate() {
		return mosEstimatedSampleRate;
	}

	public void setMosEstimatedSampleRate(String mosEstimatedSampleRate) {
		this.mosEstimatedSampleRate = mosEstimatedSampleRate;
	}

	/**
	 * The accessor names differ from the field name mosReference; toString uses the same labels,
	 * so callers rely on these names.
	 */
	public String getMosREFRENCE() {
		return mosReference;
	}

	public void setMosREFRENCE(String mosReference) {
		this.mosReference = mosReference;
	}

	/**
	 * Same naming as the reference accessors, backed by the mosDegraded field.
	 */
	public String getMosDEGRADED() {
		return mosDegraded;
	}

	public void setMosDEGRADED(String mosDegraded) {
		this.mosDegraded = mosDegraded;
	}

	public String getMosTime() {
		return mosTime;
	}

	public void setMosTime(String mosTime) {
		this.mosTime = mosTime;
	}

	public String getMosTag() {
		return mosTag;
	}

	public void setMosTag(String mosTag) {
		this.mosTag = mosTag;
	}

	/**
	 * Lists every field in declaration order, and unset fields print as "null".
	 */
	@Override
	public String toString() {
		return "MosBean [mosTime=" + mosTime + ", mosTag=" + mosTag
				+ ", mosMode=" + mosMode + ", mosLevel=" + mosLevel
				+ ", mosSampleRate=" + mosSampleRate + ", mosLQO=" + mosLQO
				+ ", mosMinDelay=" + mosMinDelay + ", mosMaxDelay="
				+ mosMaxDelay + ", mosAvgDelay=" + mosAvgDelay + ", mosJitter="
				+ mosJitter + ", mosEModelRValue=" + mosEModelRValue
				+ ", mosPitchReference=" + mosPitchReference
				+ ", mosPitchDegraded=" + mosPitchDegraded
				+ ", mosEstimatedSampleRate=" + mosEstimatedSampleRate
				+ ", mosREFRENCE=" + mosReference + ", mosDEGRADED="
				+ mosDegraded + ", mosScore=" + mosScore + "]";
	}

}
