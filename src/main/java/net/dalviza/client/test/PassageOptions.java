package net.dalviza.client.test;

import net.dalviza.eselections.eSelectionOptionGroup;

/**
 * Item class for passages in tree model.
 */
public class PassageOptions
{
	/**
	 * eSelectionOptionGroup that contains the passage's text and sub-nodes.
	 */
	private eSelectionOptionGroup passageGroup;
	
	/**
	 * The passage text.
	 */
	private String passageText;
	
	/**
	 * Optional test directions.
	 */
	private String directions;
	
	/**
	 * Flag read from the SinglePageNested attribute.
	 */
	boolean isSinglePageNested;
	
	/**
	 * Constructor.
	 */
	public PassageOptions(eSelectionOptionGroup passageGroup) throws Exception
	{
		this.passageGroup = passageGroup;
		
		this.isSinglePageNested = this.passageGroup.HasAttribute("SinglePageNested")
			&& ((String)this.passageGroup.GetAttribute("SinglePageNested")).equalsIgnoreCase("true");
		
		this.passageText = this.passageGroup.HasAttribute("questionText") ? 
			(String)this.passageGroup.GetAttribute("questionText") : (String)this.passageGroup.GetOption("question").GetAttribute("questionText");
		this.directions = this.passageGroup.HasAttribute("Directions") ? (String)this.passageGroup.GetAttribute("Directions") : null;
	}
	
	/**
	 * @return The eSelectionOptionGroup describing the passage.
	 */
	public eSelectionOptionGroup getOptionGroup()
	{
		return passageGroup;
	}
	
	/**
	 * @return The number of questions associated with this passage.
	 */
	public int getQuestionCount()
	{
		return passageGroup.GetSubgroupCount();
	}
	
	/**
	 * @return The passage's name/id.
	 */
	public String getLabel() throws Exception
	{
		return passageGroup.GetLabel();
	}
	
	/**
	 * @return The passage's name/id.
	 */
	public String getName() throws Exception
	{
		return passageGroup.GetLabel();
	}
	
	/**
	 * @return QuestionOptions for the question at the given index.
	 */
	public QuestionOptions getQuestion(int index) throws Exception
	{
		return new QuestionOptions(passageGroup.GetSubgroup(index));
	}
	
	/**
	 * @return True if this passage is attached to a single question.
	 */
	public boolean isSinglePageNested()
	{
		return isSinglePageNested;
	}
	
	/**
	 * @return The passage's text.
	 */
	public String getPassageText()
	{
		return passageText;
	}
	
	/**
	 * @return The passage's directions.
	 */
	public String getDirections()
	{
		return directions;
	}
}
