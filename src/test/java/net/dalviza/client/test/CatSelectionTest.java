package net.dalviza.client.test;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import net.dalviza.client.utilities.java.XmlUtil;

/**
 * CAT selection after a resume: an item answered before the pause is not offered again, even
 * where an item's resource id differs from its item id, and the item it stopped on comes next.
 * The sample pool adapts to the answers.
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

	@Test
	public void aResumeContinuesAtTheItemItStoppedOn()
	{
		// Fixed form F3, F1, F2, all answered before the pause, which came on F3.
		String f3 = "<item itemId=\"F3\" resourceId=\"RF3\" content=\"A\" a=\"1\" b=\"0\" c=\"0.2\"/>";
		CatEngine engine = new CatEngine(XmlUtil.parse(POOL.replace("<fixedForm>", "<fixedForm>" + f3).replace("</fixedForm>", f3.replace('3', '2') + "</fixedForm>")));
		CatResponseSet answered = new CatResponseSet();
		for (String itemId : new String[] { "F1", "F2", "F3" })
			answered = answered.add(engine.getItem(itemId), true);
		assertEquals("F3", engine.getNextItem(engine.initialize(answered, "F3", false)).getItemId());
	}

	@Test
	public void samplePoolAdaptsToTheFirstAnswer() throws Exception
	{
		String pool = new String(Files.readAllBytes(Paths.get("stubs/data/parts/cat1/cat1.meta")), "UTF-8");
		String[] next = new String[2];
		for (int right = 0; right < 2; right++)
		{
			CatEngine engine = new CatEngine(XmlUtil.parse(pool));
			CatResponseSet answered = engine.initialize(new CatResponseSet().add(engine.getItem("CAT001"), right == 1), null, false);
			next[right] = engine.getNextItem(answered).getItemId();
		}
		assertNotEquals(next[0], next[1]);
	}
}
