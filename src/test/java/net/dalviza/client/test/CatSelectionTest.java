package net.dalviza.client.test;

import static org.junit.Assert.*;

import org.junit.Test;

import net.dalviza.client.utilities.java.XmlUtil;

/**
 * CAT selection after a resume: an item answered before the pause is not offered again, even
 * where an item's resource id differs from its item id.
 */
public class CatSelectionTest
{
	private static final String POOL = "<catPool><test length=\"5\"><contentBalancing><content id=\"A\" minimumCount=\"5\"/></contentBalancing>"
			+ "<fixedForm><item itemId=\"F1\" resourceId=\"RF1\" content=\"A\" a=\"1\" b=\"0\" c=\"0.2\"/></fixedForm></test>"
			+ "<strata><stratum><item itemId=\"S1\" resourceId=\"RS1\" content=\"A\" a=\"1\" b=\"0.6\" c=\"0.2\"/>"
			+ "<item itemId=\"S2\" resourceId=\"RS2\" content=\"A\" a=\"1\" b=\"-2\" c=\"0.2\"/></stratum>"
			+ "<stratum><item itemId=\"T1\" resourceId=\"RT1\" content=\"A\" a=\"1\" b=\"1\" c=\"0.2\"/>"
			+ "<item itemId=\"T2\" resourceId=\"RT2\" content=\"A\" a=\"1\" b=\"2\" c=\"0.2\"/></stratum></strata></catPool>";

	@Test
	public void resumedAnswersAreNotOfferedAgain()
	{
		CatEngine engine = new CatEngine(XmlUtil.parse(POOL));
		CatResponseSet answered = new CatResponseSet().add(engine.getItem("F1"), true).add(engine.getItem("S1"), true);
		answered = engine.initialize(answered, null, false);
		assertEquals("S2", engine.getNextItem(answered).getItemId());
	}
}
