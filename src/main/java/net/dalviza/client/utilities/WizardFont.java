package net.dalviza.client.utilities;

import java.awt.Font;

/**
 * The test's standard fonts: question text, answers, and subtitles. The Font objects are cached,
 * since components compare fonts by identity. The overwrite flag carries the overwritefonts
 * setting: without it the CSS forms give "" and the author's fonts stay.
 */
public class WizardFont
{
	private static final String FAMILY = "Arial";
	private static final int SIZE = 18;
	/** Subtitles head narrow columns, such as the progress screen's 100-pixel ones. */
	private static final int SUBTITLE_SIZE = 15;

	private static final Font QUESTION_FONT = new Font(FAMILY, Font.PLAIN, SIZE);
	private static final Font ANSWER_FONT = new Font(FAMILY, Font.PLAIN, SIZE);
	private static final Font SUBTITLE_FONT = new Font(FAMILY, Font.BOLD, SUBTITLE_SIZE);

	public static Font subtitleFont()
	{
		return SUBTITLE_FONT;
	}

	public static Font questionFont(boolean overwrite)
	{
		return QUESTION_FONT;
	}

	public static Font answerFont(boolean overwrite)
	{
		return ANSWER_FONT;
	}

	public static String questionFontAsCss(boolean overwrite)
	{
		return overwrite ? asCss(QUESTION_FONT) : "";
	}

	public static String answerFontAsCss(boolean overwrite)
	{
		return overwrite ? asCss(ANSWER_FONT) : "";
	}

	public static String answerFontfamily()
	{
		return ANSWER_FONT.getFamily();
	}

	public static int answerFontSize()
	{
		return ANSWER_FONT.getSize();
	}

	private static String asCss(Font font)
	{
		return "font-family: " + font.getFamily() + "; font-size: " + font.getSize() + "pt;";
	}
}
