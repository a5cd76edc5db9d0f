/*
 * Hosts the graph plotter inside a response panel and moves the answer between the plotter and the
 * model. initialize restores a stored string into the plotter, saveResponse copies the plotter's
 * current string into the model, and clearResponse empties the plotter. setModel must come before
 * initialize, which reads the model's options and response.
 */
package net.dalviza.client.test.ui.response.graphItem;

import java.awt.BorderLayout;
import java.awt.Dimension;

import net.dalviza.client.test.TestEngine;
import net.dalviza.client.test.TestInitializationComponents;
import net.dalviza.client.test.TestInitializationProperties;
import net.dalviza.client.test.TestUiComponents;
import net.dalviza.client.test.ui.passage.PassageView;
import net.dalviza.client.test.ui.response.ResponsePanelView;
import net.dalviza.client.utilities.io.eJarFile;
import net.dalviza.graphics.GraphItem;

/**
 * Response panel for a graph item: the graphics package's GraphItem, fed and read through the
 * model's response string.
 */
public class GraphResponseView extends ResponsePanelView {
	private static final long serialVersionUID = 1L;

	private GraphResponseModel model;
	private GraphItem graphItem;

	public GraphResponseModel getModel() {
		return model;
	}

	public void setModel(GraphResponseModel model) {
		this.model = model;
	}

	public void initialize(TestEngine engine, PassageView view, TestInitializationProperties testInitializationProperties,
			TestUiComponents testUiComponents, TestInitializationComponents testInitializationComponents, eJarFile jarFile,
			Dimension passageSize) throws Exception {
		super.initialize(engine, view, testInitializationProperties, testUiComponents, testInitializationComponents, jarFile, passageSize);
		setOpaque(false);
		setLayout(new BorderLayout());
		// The plotter gets the passage area less the panel's four borders.
		graphItem = new GraphItem(passageSize.width - border_left - border_right, passageSize.height - border_top - border_bottom);
		// The plotter reports paint errors through the controller
		graphItem.setController(testUiComponents.getWizardController());
		graphItem.initializePlotter(model.getQuestionOptions().getOptionGroup());
		add(graphItem, BorderLayout.CENTER);
		// An empty stored response leaves the fresh plotter as it is, with nothing to parse.
		if (!model.getResponse().isEmpty())
			graphItem.getPlotter().getGraphResult().processResponse(model.getResponse());
	}

	public void saveResponse() {
		model.setResponse(graphItem.getPlotter().getGraphResult().getResponse());
	}

	/**
	 * Only the plotter and its buttons change here. The model learns of the change when
	 * saveResponse runs next, as the model's clearResponse does right after.
	 */
	public void clearResponse() {
		graphItem.getPlotter().clear();
		graphItem.updateButtons();
	}
}
