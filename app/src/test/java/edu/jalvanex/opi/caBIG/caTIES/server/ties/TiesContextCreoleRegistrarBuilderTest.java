/*
 * Builds the CREOLE register from the GATE home in the test resources. It checks that the register
 * holds the ANNIE gazetteer and six CaTIES processing resources, and that each resource can be
 * created and deleted through Factory. It also checks the runtime parameters and defaults that the
 * NobleCoder resource declares.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.ties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gate.CreoleRegister;
import gate.Factory;
import gate.Resource;
import gate.creole.Parameter;
import gate.creole.ResourceData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TiesContextCreoleRegistrarBuilderTest {

	@Test
	public void registersAnnieAndTheSixCaTIESResources() throws Exception {
		TiesContextCreoleRegistrarBuilder builder = new TiesContextCreoleRegistrarBuilder();
		// The GATE home is the folder that holds the test resource gate.xml.
		builder.setGateHome(new File(getClass().getResource("/gate-home/gate.xml").toURI()).getParent());
		// execute must run before getCreoleRegister returns a filled register.
		builder.execute();
		CreoleRegister register = builder.getCreoleRegister();

		assertTrue(register.getPrTypes().contains("gate.creole.gazetteer.DefaultGazetteer"));
		String[] caTIES = { "CaTIES_Resetter", "CaTIES_SynopticDetectorPR", "CaTIES_CodeableChunkFinderPR",
				"CaTIES_NobleCoderPR", "ContextFeatureTagger", "CaTIES_SectionizerPR" };
		for (String name : caTIES) {
			ResourceData data = register.get("edu.jalvanex.opi.caBIG.caTIES.creole." + name);
			assertNotNull(name, data);
			// Creating and then deleting an instance shows that the registered class loads and
			// builds.
			Resource resource = Factory.createResource(data.getClassName());
			assertEquals(name, resource.getClass().getSimpleName());
			Factory.deleteResource(resource);
		}
		List<String> parameters = new ArrayList<String>();
		// Each runtime parameter is a list of alternatives, and only the first of each is read.
		for (List<Parameter> disjunction : register.get("edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_NobleCoderPR")
				.getParameterList().getRuntimeParameters())
			parameters.add(disjunction.get(0).getName() + "=" + disjunction.get(0).getDefaultValueString());
		// Names in declared order with their default values; document and debugging have no
		// default.
		assertEquals("[document=null, terminologyUrl=file:/E:/terminologies/TIES_Pathology, debugging=null]",
				parameters.toString());
	}
}
