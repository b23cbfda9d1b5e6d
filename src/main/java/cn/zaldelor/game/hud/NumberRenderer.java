package cn.zaldelor.game.hud;

import cn.zaldelor.anim.AnimationData;
import cn.zaldelor.anim.ScriptGameScreen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public final class NumberRenderer {
	private static final float[] digitSizes = new float[]{16.0F * ScriptGameScreen.scaleX, 24.0F * ScriptGameScreen.scaleX, 40.0F * ScriptGameScreen.scaleX};
	private static final int[] digitFrames = new int[]{40, 50, 60};
	/**
	 * Loaded when the class is initialised; drawNumber reloads it if dispose() has cleared it.
	 */
	private static AnimationData numberAnim = AnimationData.load("I_System.xani");

	public static void dispose() {
		if (numberAnim != null) numberAnim.dispose();
		numberAnim = null;
	}

	// alignment: 1 = right, 2 = centered, anything else = left
	public static void drawNumber(int number, SpriteBatch batch, float x, float y, float size, int alignment) {
		if (numberAnim == null) numberAnim = AnimationData.load("I_System.xani");
		// digits[0] is a blank placeholder that is never drawn, so digits.length is the
		// digit count plus one. There is no minus frame, so a negative number draws its digits only.
		String[] digits = (" " + Math.abs(number)).split("");
		// x is treated as the left edge, with each glyph centred half a cell to the right of its
		// slot. Only the smallest size entry, 16 times the scale, is used whatever the arguments.
		float currentX = digitSizes[0] / 2 * size + x;
		if (alignment == 1) {
			currentX = x - (digits.length - 1.5F) * digitSizes[0] * size;
		} else if (alignment == 2) {
			currentX = (x - ((digits.length - 1) / 2.0F - 0.5F) * digitSizes[0] * size);
		}
		for (int i = 1; i < digits.length; i++) {
			// Digit d is drawn from frame 40 + d, so frames 40 to 49 must be the digits 0 to 9.
			numberAnim.drawFrame(digitFrames[0] + Integer.parseInt(digits[i]), batch, currentX + (i - 1) * digitSizes[0] * size, y, size, size, 0.0F, false, false);
		}
	}
}
