package edu.jalvanex.opi.caBIG.caTIES.control.panel;

/**
 * One tab of the control panel. Implementations are Swing components; loadUI builds the tab before
 * it is shown, and the tab hears when it is selected and left.
 */
public interface IControlPanel {

	public String getControlName();

	public void loadUI();

	public void willAppear();

	public void willDisappear();
}
