package net.dalviza.client.test;

import net.dalviza.client.tools.calculator.CalculatorModes;
import net.dalviza.eselections.eSelectionOption;
import net.dalviza.eselections.eSelectionOptionGroup;

/**
 * Item class for questions in tree model.
 */
public class QuestionOptions
{
	//possible values for the distractorLayout attribute.
	public static final int DISTRACTOR_LAYOUT_Z = 0;
	public static final int DISTRACTOR_LAYOUT_REVERSE_N = 1;
	public static final int DISTRACTOR_LAYOUT_VERTICAL = 2;
	public static final int DISTRACTOR_LAYOUT_HORIZONTAL = 3;

	//possible values for the ansPanelSouth attribute for determining question layout.
	public static final int QUESTION_LAYOUT_EAST_WEST = 0;
	public static final int QUESTION_LAYOUT_NORTH_SOUTH = 1;

	//possible values for the question's response type
	public static final int RESPONSE_TYPE_RADIO = 0;
	public static final int RESPONSE_TYPE_OPEN_ENDED = 1;
	public static final int RESPONSE_TYPE_GRIDIN = 2;
	public static final int RESPONSE_TYPE_GRAPH = 3;
	public static final int RESPONSE_TYPE_SPLIT_OPEN_ENDED = 4;
	public static final int RESPONSE_TYPE_SPLIT_GRIDIN = 5;

	/**
	 * eSelectionOptionGroup that contains the question's settings.
	 */
	private eSelectionOptionGroup questionGroup;

	/**
	 * Flag to keep track of if this question is a sample question.
	 */
	private boolean isSample;

	/**
	 * Constructor.
	 */
	public QuestionOptions(eSelectionOptionGroup questionGroup) throws Exception
	{
		this.questionGroup = questionGroup;

		isSample = getBoolean("IsSample", false);
	}

	/**
	 * @return The eSelectionOptionGroup describing the question.
	 */
	public eSelectionOptionGroup getOptionGroup()
	{
		return questionGroup;
	}

	/**
	 * @return The option at the given index.
	 */
	public eSelectionOption getOption(int index)
	{
		return questionGroup.GetOption(index);
	}

	/**
	 * @return The number of options associated with this question.
	 */
	public int getOptionCount()
	{
		return questionGroup.GetOptionCount();
	}

	/**
	 * @return This question's item id.
	 */
	public String getItemId()
	{
		return questionGroup.GetLabel();
	}

	/**
	 * @return This question's sample question status.
	 */
	public boolean isSample()
	{
		return isSample;
	}

	/**
	 * @return The question's response type.
	 */
	public int getResponseType()
	{
		String type = (String)questionGroup.GetAttribute("type");

		if (type.equals("radiobutton"))
			return RESPONSE_TYPE_RADIO;
		else if (type.equals("textbox"))
			return RESPONSE_TYPE_OPEN_ENDED;
		else if (type.equals("gridin"))
			return RESPONSE_TYPE_GRIDIN;
		else if (type.equals("graph"))
			return RESPONSE_TYPE_GRAPH;
		else if (type.equals("splitoe"))
			return RESPONSE_TYPE_SPLIT_OPEN_ENDED;
		else if (type.equals("splitgi"))
			return RESPONSE_TYPE_SPLIT_GRIDIN;
		else
			throw new RuntimeException(String.format("Uknown response type '%s'.", type));
	}

	/**
	 * @return Index of correct option if it exists. -1 if not.
	 */
	public int getCorrectResponse()
	{
		if (!questionGroup.HasAttribute("key"))
			return -1;;

		return Integer.parseInt((String)questionGroup.GetAttribute("key")) - 1;
	}

	/**
	 * @return True if we should show gridin as bubble grid.
	 */
	public boolean useBubbleGridin()
	{
		return getBoolean("BubbleGridin", false);
	}

	/**
	 * @return Should we show the protractor?
	 */
	public boolean showProtractor()
	{
		return getBoolean("ShowProtractor", false);
	}

	/**
	 * @return Should we show the ruler?
	 */
	public boolean showRuler()
	{
		return getBoolean("ShowRuler", false);
	}

	/**
	 * @return Enabled calculator application modes if applicable.
	 */
	public CalculatorModes getCalculatorModes()
	{
		int showCalc = getInt("ShowCalc", -1);
		if (showCalc >= 0)
		{
			int defaultCalc = getInt("DefaultCalc", -1);
			return new CalculatorModes(showCalc, defaultCalc);
		}
		else
			return new CalculatorModes(0);
	}

	/**
	 * @return An int representing what format the distractors should be laid out in.
	 */
	public int getDistractorLayout()
	{
		if (questionGroup.HasAttribute("distractorLayout"))
		{
			char layout = ((String)questionGroup.GetAttribute("distractorLayout")).charAt(0);
			switch (layout)
			{
			case 'Z':
			case 'z':
				return DISTRACTOR_LAYOUT_Z;
			case 'N':
			case 'n':
				return DISTRACTOR_LAYOUT_REVERSE_N;
			case 'V':
			case 'v':
				return DISTRACTOR_LAYOUT_VERTICAL;
			case 'H':
			case 'h':
				return DISTRACTOR_LAYOUT_HORIZONTAL;
				default:
					throw new RuntimeException(String.format("Unknown distractor layout '%s'", layout));
			}
		}
		return DISTRACTOR_LAYOUT_VERTICAL; //default value
	}

	/**
	 * @return The spacing between distractors going up/down in rows.
	 */
	public int getDistractorRowSpacing()
	{
		String result = getString("vSpacing");
		if (result != null)
		{
			if(result.indexOf("%") > -1)
				result = result.replaceAll("%", "");
			return Integer.valueOf(result);
		}
		return 50; //Not found, return default value
	}

	/**
	 * @return The spacing between distractor columns.
	 */
	public int getDistractorColumnSpacing()
	{
		String result = getString("hSpacing");
		if (result != null)
		{
			if(result.indexOf("%") > -1)
				result = result.replaceAll("%", "");
			return Integer.valueOf(result);
		}
		return 95; //Not found, return default value
	}

	/**
	 * @return True if a divider should be drawn between the stem and the distractors.
	 */
	public boolean showDivider()
	{
		return getBoolean("showDivider", true);
	}

	/**
	 * @return The percentage of the size the stem should take up.
	 */
	public double getStemPercent()
	{
		String result = getString("stemPercent");
		if (result != null)
		{
			if(result.indexOf("%") > -1)
				result = result.replaceAll("%", "");
			return Double.parseDouble(result);
		}
		return .5;
	}

	/**
	 * @return The type of layout the question has.
	 */
	public int getQuestionLayout()
	{
		return getBoolean("ansPanelSouth", false) ? QUESTION_LAYOUT_NORTH_SOUTH : QUESTION_LAYOUT_EAST_WEST;
	}

	/**
	 * @return True if the answers are supposed to be east or west of the stem.
	 */
	public boolean isEastWestLayout()
	{
		return !getBoolean("ansPanelSouth", false);
	}

	/**
	 * @return The name of this question.
	 */
	public String getName()
	{
		return questionGroup.GetLabel();
	}

	/**
	 * @return The question's prompt.
	 */
	public String getPrompt()
	{
		return getString("text");
	}

	public boolean getBoolean(String attributeName, boolean defaultAnswer)
	{
		return questionGroup.HasAttribute(attributeName) ? ((String)questionGroup.GetAttribute(attributeName)).equalsIgnoreCase("true") : defaultAnswer;
	}

	public String getString(String attributeName, String defaultAnswer)
	{
		return questionGroup.HasAttribute(attributeName) ? (String)questionGroup.GetAttribute(attributeName) : defaultAnswer;
	}

	public String getString(String attributeName)
	{
		return questionGroup.HasAttribute(attributeName) ? (String)questionGroup.GetAttribute(attributeName) : null;
	}

	public int getInt(String attributeName, int defaultAnswer)
	{
		return questionGroup.HasAttribute(attributeName) ? Integer.parseInt((String)questionGroup.GetAttribute(attributeName)) : defaultAnswer;
	}

	public long getLong(String attributeName, long defaultAnswer)
	{
		return questionGroup.HasAttribute(attributeName) ? Long.parseLong((String)questionGroup.GetAttribute(attributeName)) : defaultAnswer;
	}

	public double getDouble(String attributeName, double defaultAnswer)
	{
		return questionGroup.HasAttribute(attributeName) ? Double.parseDouble((String)questionGroup.GetAttribute(attributeName)) : defaultAnswer;
	}

	public float getFloat(String attributeName, float defaultAnswer)
	{
		return questionGroup.HasAttribute(attributeName) ? Float.parseFloat((String)questionGroup.GetAttribute(attributeName)) : defaultAnswer;
	}

	/**
	 * Searches for the 'feedback' attribute in the given option by index.
	 * Will return the string value if it exists. If it doesn't, return null.
	 *
	 * @return The feedback for the choice if it exists, else null.
	 */
	public String getFeedback(int index)
	{
		eSelectionOption option = this.getOption(index);
		if(option.HasAttribute("feedback"))
			return option.GetAttribute("feedback");
		return null;
	}

	/**
	 * @return True if this question has feedback for every option, else false.
	 */
	public boolean hasFeedback()
	{
		for(int i = 0; i < getOptionCount(); i++)
			if(getFeedback(i) == null)
				return false;
		return true;
	}
}
