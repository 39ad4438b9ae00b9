/*
 * Holds six averaged light readings (red, green and blue before and after) whose ratios calRes
 * uses. The array constructor reads interleaved RGB triples, with the first half of the array as
 * "pre" and the second half as "after". Each channel goes through getLightValue, and -1 marks a
 * reading that is missing or unusable.
 */
package com.renlarex.chl.Exam;

class ExamColorRes {
	private static final int MIN_LIGHT = 0;
	private static final int MAX_LIGHT = 5000;
	/**
	 * Returned by getLightValue when no sample falls in range; the fields also start at this
	 * value.
	 */
	private static final int ERR_LIGHT = -1;
	private int preRed = -1;
	private int preGreen = -1;
	private int preBlue  = -1;
	private int afterRed = -1;
	private int afterGreen = -1;
	private int afterBlue  = -1;

	ExamColorRes(int preRed, int preGreen, int preBlue,
			int afterRed, int afterGreen, int afterBlue) {
		this.preRed = preRed;
		this.preGreen = preGreen;
		this.preBlue = preBlue;
		this.afterRed = afterRed;
		this.afterGreen = afterGreen;
		this.afterBlue = afterBlue;
	}
	
	/**
	 * Example: a length of 12 gives colorLen 2, so preRed reads indexes 0 and 3, preGreen reads 1
	 * and 4, and afterRed reads 6 and 9. A null array leaves every field at -1, and elements
	 * beyond a multiple of 6 are never read.
	 */
	ExamColorRes(int [] light) {
		if (light == null)
			return;
		int colorLen = light.length / 6;
		preRed = getLightValue(light, 0, colorLen);
		preGreen = getLightValue(light, 1, colorLen);
		preBlue = getLightValue(light, 2, colorLen);
		afterRed = getLightValue(light, colorLen * 3, colorLen);
		afterGreen = getLightValue(light, 1 + colorLen * 3, colorLen);
		afterBlue = getLightValue(light, 2 + colorLen * 3, colorLen);
	}
	
	/**
	 * Reads itemLen samples at a stride of 3 and skips values outside 0..5000. With more than two
	 * valid samples it drops one minimum and one maximum and takes the integer mean: 100, 200, 300
	 * and 400 give (1000 - 500) / 2 = 250. One or two valid samples give a plain mean.
	 */
	private int getLightValue(int [] light, int start, int itemLen) {
		int min = MAX_LIGHT;
		int max = MIN_LIGHT;
		int sum = 0;
		int cnt = 0;
		for (int i = 0; i < itemLen; i++) {
			if (light[start] < MIN_LIGHT || light[start] > MAX_LIGHT) {
				start += 3;
				continue;
			}
			if (light[start] < min) {
				min = light[start];
			}
			if (light[start] > max) {
				max = light[start];
			}
			sum += light[start];
			start += 3;
			cnt++;
		}
		if (cnt > 2) {
			return (sum - (min + max)) / (cnt - 2);
		} else if (cnt == 0)
			return ERR_LIGHT;
		else
			return sum / cnt;
	}

	public int getPreRed() {
		return preRed;
	}

	public void setPreRed(int preRed) {
		this.preRed = preRed;
	}

	public int getPreGreen() {
		return preGreen;
	}

	public void setPreGreen(int preGreen) {
		this.preGreen = preGreen;
	}

	public int getPreBlue() {
		return preBlue;
	}

	public void setPreBlue(int preBlue) {
		this.preBlue = preBlue;
	}

	public int getAfterRed() {
		return afterRed;
	}

	public void setAfterRed(int afterRed) {
		this.afterRed = afterRed;
	}

	public int getAfterGreen() {
		return afterGreen;
	}

	public void setAfterGreen(int afterGreen) {
		this.afterGreen = afterGreen;
	}

	public int getAfterBlue() {
		return afterBlue;
	}

	public void setAfterBlue(int afterBlue) {
		this.afterBlue = afterBlue;
	}
}
