/*
 * Joins one passage model and its view: the constructor links both to each other and to this
 * controller, page display goes to the model, and show and hide calls go to the view.
 */
package net.dalviza.client.test.ui.passage;

import net.dalviza.client.test.Page;
import net.dalviza.client.test.ui.response.ResponseItemModel;
import net.dalviza.client.test.ui.response.ResponsePanelView;

public class PassageController {
	private PassageModel model;
	private PassageView view;

	public PassageController(PassageModel model, PassageView view) {
		super();
		this.model = model;
		this.view = view;
		model.setController(this);
		model.setView(view);
		view.setController(this);
		view.setModel(model);
	}

	public PassageModel getModel() {
		return model;
	}

	public PassageView getView() {
		return view;
	}

	/**
	 * Adding to both lists in one call keeps position i naming the same item in model and view.
	 */
	public void addItem(ResponseItemModel itemModel, ResponsePanelView itemView) {
		model.addItem(itemModel);
		view.addItem(itemView);
	}

	public void display(Page page) {
		model.display(page);
	}

	/**
	 * Call this when the entire passage is displayed.
	 */
	public void displaying() {
		view.displaying();
	}

	public void hiding() {
		view.hiding();
	}
}
